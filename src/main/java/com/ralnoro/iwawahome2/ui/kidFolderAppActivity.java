/*
 * Shows the apps of one home-screen folder as swipeable pages. It finds the folder in
 * ZalvovexHomeApplication.pendingItems by the "index" extra, copies each FolderAppInfo into a
 * KidHomeAppInfo, and sets the folder title. The pager is sized to a square two thirds of the
 * screen height. The apps are then cut into GridView pages of up to pageSize items in columnCount
 * columns, handed to a FolderPagerAdapter and linked to an IconPageIndicator.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.viewpagerindicator.IconPageIndicator;

import app.adapter.FolderAppAdapter;
import app.adapter.FolderPagerAdapter;
import app.config.xml.ZalvovexHomeApplication;

import java.util.ArrayList;
import java.util.List;

public class kidFolderAppActivity extends BaseActivity implements View.OnClickListener{
    public ViewPager pager;
    public ArrayList apps;
    public int screenHeight;
    public ArrayList <View> pages;
    /**
     * Rebuilt for each page, so after onCreate it holds the adapter of the last page.
     */
    public FolderAppAdapter adapter;
    public Kid kid;
    public TextView folderNameView;
    /**
     * Nine apps per page fill a 3 by 3 grid with columnCount 3.
     */
    public final int pageSize = 9;
    public final int columnCount = 3;
    public IconPageIndicator pageIndicator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_folder_apps);
        kid = getDataManager().getActiveKid();
        pager = findViewById(R.id.vp_folder_apps);
        folderNameView = findViewById(R.id.tv_folder_name);
        pageIndicator = findViewById(R.id.kid_folder_indicator);
        // The "index" extra must point at a KidHomeAppInfo entry in
        // ZalvovexHomeApplication.pendingItems; that entry supplies both the app list and the folder
        // name.
        int i = getIntent().getIntExtra("index",-1);
        List<FolderAppInfo> folderApps = ((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(i)).getData().getInfoList();
        ArrayList<KidHomeAppInfo> folderApp = new ArrayList<KidHomeAppInfo>();
        for(FolderAppInfo info : folderApps){
            // Only the icon, icon URL, name, package and main class are copied. Other
            // KidHomeAppInfo fields keep their defaults.
            KidHomeAppInfo kidHomeAppInfo = new KidHomeAppInfo();
            kidHomeAppInfo.setAppIcon(info.getAppIcon());
            kidHomeAppInfo.setAppIconUrl(info.getAppIconUrl());
            kidHomeAppInfo.setAppName(info.getAppName());
            kidHomeAppInfo.setAppPackageName(info.getAppPackageName());
            kidHomeAppInfo.setAppMainClassName(info.getAppMainClassName());
            folderApp.add(kidHomeAppInfo);
        }
        apps = folderApp;
        String folderName = ((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(i)).getAppFolderName();
        // Both a null name and an empty name show the untitled_folder string.
        if("".equals(folderName) || folderName == null){
            folderNameView.setText(getString(R.string.untitled_folder));
        }else {
            folderNameView.setText(folderName);
        }
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenHeight = screenSize.y;
        // Integer division happens first. Example: a height of 1920 gives 640 * 2 = 1280 pixels,
        // and 1000 gives 333 * 2 = 666.
        int width = screenHeight/3*2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pager.setLayoutParams(params);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)folderNameView.getLayoutParams();
        // Sets the title's bottom margin to a twelfth of the screen height, for example 160 pixels
        // at 1920.
        textParams.setMargins(0,0,0,screenHeight/12);

        // Split the folder's apps into grid pages of pageSize apps each
        pages = new ArrayList<View>();
        int pageCurrent = 0;
        boolean hasNext = true;
        // Trace for 20 apps: full pages 0-8 and 9-17, then pageEnd 27 exceeds 20, so the second
        // branch adds apps 18-19 and stops, giving 3 pages. With 18 apps the second full page ends
        // at exactly 18 and the loop stops with 2 pages. With 0 apps, 9 - 0 <= 9 still adds one
        // empty page.
        while (hasNext){
            View page;
            int pageEnd = pageCurrent+pageSize;
            // The full-page branch requires pendingItems to be non-empty and at least pageSize
            // apps left from pageCurrent.
            if(ZalvovexHomeApplication.pendingItems.size() != 0 && pageEnd <= apps.size()){
                GridView grid = new GridView(this);
                int width2 = screenHeight/3*2;
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width2,width2);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                grid.setLayoutParams(params2);
                grid.setNumColumns(columnCount);
                ArrayList<KidHomeAppInfo> gridApps = new ArrayList<>();
                for(;pageCurrent < pageEnd; pageCurrent++){
                    KidHomeAppInfo app = (KidHomeAppInfo)apps.get(pageCurrent);
                    gridApps.add(app);
                }
                adapter = new FolderAppAdapter(gridApps, this, kid);
                int itemGap = getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing);
                grid.setVerticalSpacing(itemGap);
                grid.setAdapter(adapter);
                page = grid;
                pages.add(page);
                // Ends the loop when a full page used up the last app exactly, so no empty
                // trailing page is added.
                if (pageCurrent == apps.size()) {
                    hasNext = false;
                }
            }else if(pageEnd-apps.size() <= pageSize){
                ArrayList<KidHomeAppInfo> gridApps = new ArrayList<>();
                for(;pageCurrent < apps.size(); pageCurrent++){
                    KidHomeAppInfo app = (KidHomeAppInfo)apps.get(pageCurrent);
                    gridApps.add(app);
                }
                GridView grid = new GridView(this);
                int width2 = screenHeight/3*2;
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width2,width2);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                grid.setLayoutParams(params2);
                grid.setNumColumns(columnCount);
                adapter = new FolderAppAdapter(gridApps, this, kid);
                int itemGap = getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing);
                grid.setVerticalSpacing(itemGap);
                grid.setAdapter(adapter);
                pageCurrent = ZalvovexHomeApplication.pendingItems.size()-1;
                page = grid;
                pages.add(page);
                hasNext = false;
            }else {
                hasNext = false;
            }
        }

        FolderPagerAdapter pagerAdapter = new FolderPagerAdapter();
        // The adapter gets the page list itself, in the order the pages were built.
        pagerAdapter.pages = pages;
        pager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, and notifyDataSetChanged makes it
        // draw one icon per page.
        pageIndicator.setViewPager(pager);
        pageIndicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
