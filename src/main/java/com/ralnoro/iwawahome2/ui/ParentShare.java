/*
 * Shows a grid of installed apps in three modes: market rating (0), market update (2) and sharing
 * an invite (any other value). On inflate it asks the package manager which activities handle this
 * app's market-details link and keeps those whose package is on one of two resource lists. It also
 * collects mail handlers plus plain-text send handlers from a third list, and builds one adapter
 * per list. setAction swaps adapters on the grid. A tap notifies the listener and then passes the
 * item's component to launchComponent, which uses the mode to choose between the shared market and
 * share intents.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParentShare extends LinearLayout {
    PackageManager packageManager;
    LayoutInflater layoutInflater;
    private GridView appsGrid;
    /**
     * Raw lists of ResolveInfo. The two market lists stay null when nothing handles the market
     * link.
     */
    private List marketApps;
    private List updateMarketApps;
    private List shareApps;
    private ShareAppAdapter marketAdapter;
    private ShareAppAdapter updateAdapter;
    private ShareAppAdapter shareAdapter;
    private Intent marketIntent;
    private Intent shareIntent;
    ShareListener shareListener;
    /**
     * 0 selects the market list, 2 the update list, and every other value the share list.
     */
    int currentMode = 0;
    private Context context;
    private String language;

    public ParentShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.layoutInflater = LayoutInflater.from(context);
     
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(!isInEditMode()) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> aList = packageManager.queryIntentActivities(marketIntent, 0);
            // One resolved activity can land in both market lists when its package is on both
            // resource arrays.
            if (aList != null && aList.size() > 0) {
                marketApps = new ArrayList();
                updateMarketApps = new ArrayList();
                String[] marketAppArray = getResources().getStringArray(R.array.macket_app_packages);
                String[] updateMarketAppArray = getResources().getStringArray(R.array.update_macket_app_packages);
                List landMarketApps = Arrays.asList(marketAppArray);
                List updateLandMarketApps = Arrays.asList(updateMarketAppArray);
                
                for (ResolveInfo info : aList) {
                    
                    if(landMarketApps.contains(info.activityInfo.packageName)) {
                        marketApps.add(info);
                    }
                    
                    if(updateLandMarketApps.contains(info.activityInfo.packageName)) {
                        updateMarketApps.add(info);
                    }
    
                }
            }
    
            // The subject and the body are both formatted with the app's own label, read through
            // labelRes.
            String shareText = getResources().getString(R.string.setup_invite_a_friend_header,
                    getResources().getString(context.getApplicationInfo().labelRes));
            String part = getResources().getString(R.string.setup_invite_a_friend_body,
                    getResources().getString(context.getApplicationInfo().labelRes));
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
            shareIntent.putExtra(Intent.EXTRA_TEXT, part);
            shareIntent.setType("text/plain");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
            shareApps = new ArrayList();
            List<ResolveInfo> dataList;
    
            // Mail handlers are added first and unfiltered, so they come before the listed share
            // apps. An app matching both queries appears once for each query it matches.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:support@company.example"));
            dataList = packageManager.queryIntentActivities(emailIntent, 0);
            if (dataList != null && dataList.size() > 0) {
                for (ResolveInfo info : dataList) {
                    shareApps.add(info);
                }
            }
            
            dataList = packageManager.queryIntentActivities(shareIntent, 0);
            if (dataList != null && dataList.size() > 0) {
                String[] shareAppArray = getResources().getStringArray(R.array.share_app_packages);
                List landShareApps = Arrays.asList(shareAppArray);
                for (ResolveInfo info : dataList) {
                    if (landShareApps.contains(info.activityInfo.packageName)) {
                        shareApps.add(info);
                    }
                }
            }  
    
            // The adapters are built once here. A market adapter gets null when no market handler
            // was found.
            marketAdapter = new ShareAppAdapter(this, marketApps);
            updateAdapter = new ShareAppAdapter(this, updateMarketApps);
            shareAdapter = new ShareAppAdapter(this, shareApps);
    
            appsGrid = (GridView) findViewById(R.id.grdv_apps);
            // The grid starts on the market list, to match the initial currentMode of 0.
            appsGrid.setAdapter(marketAdapter);
            appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (shareListener != null) {
                        shareListener.onAppClicked();
                    }
                    // In update mode a tag with no component goes to onNoUpdateComponent instead
                    // of launching. Without a listener, the launch goes ahead with a null
                    // component, which leaves the intent without an explicit target.
                    AppTag tag = (AppTag) view.getTag();
                    if (currentMode == 2 && tag.component == null && shareListener != null) {
                        shareListener.onNoUpdateComponent();
                    } else {
                        launchComponent(tag.component);
                    }
                }
    
            });
        }
    }
    
    public void setAction(int action) {
        // Repeating the current mode does nothing. Modes 1 and 3 differ as values, so moving
        // between them still reattaches the same share adapter.
        if(action != currentMode) {
            currentMode = action;
            if (currentMode == 0) {
                appsGrid.setAdapter(marketAdapter);
            } else if (currentMode == 2) {
                appsGrid.setAdapter(updateAdapter);
            } else {
                appsGrid.setAdapter(shareAdapter);
            }
        }
        
        
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
    
    /**
     * Answers for the mode currently shown. A list that was never built counts as empty.
     */
    public boolean hasShareTargets() {
        boolean has = false;
        if (currentMode == 0) {
            has = marketApps != null && marketApps.size() > 0;
        } else if(currentMode == 2){
            has = updateMarketApps != null && updateMarketApps.size() > 0;
        } else {
            has = shareApps != null && shareApps.size() > 0;
        }
        return has;
    }
    
    public void setOnShareListener(ShareListener listener) {
        shareListener = listener;
    }
    
    public void launchComponent(ComponentName componentName) {
        if(currentMode == 0 || currentMode == 2) {
            // The component is set on the shared marketIntent itself, so it stays on that intent
            // until the next launch overwrites it.
            marketIntent.setComponent(componentName);
            try{
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    // When no store app handles the intent, the web store page is opened for this
                    // package, with the language from setLanguage as the page language.
                    String link = "http://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=" + language;
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            shareIntent.setComponent(componentName);  
            try{
                String description = getResources().getString(R.string.setup_invite_a_friend_app);
                // The chosen component is still wrapped in a chooser titled with the invite
                // string. Any failure is only printed.
                context.startActivity(Intent.createChooser(shareIntent, description));
            } catch (Exception e) { 
                e.printStackTrace();
            }
        }
    
    }

}
