/*
 * Shows the full app list in a grid. The list is filled from a JSON cache file read on a
 * background task and also from a network response, which replaces the list and rewrites the
 * cache. The network callback cancels any cache task still pending, and either path hides the
 * loading spinner. Install, delete, download-failure and install-start events rebuild local state
 * or just redraw the grid. Deletions also set an activity result carrying the removed package
 * name. Rotation re-applies the top margin, background image and column count.
 */
package com.ralnoro.zalvovex.babycenter.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.ralnoro.zalvovex.babycenter.adapter.BabyCenterAllAppAdapter;
import com.ralnoro.zalvovex.babycenter.base.BabyCenterBaseActivity;
import com.ralnoro.zalvovex.babycenter.entity.BabycenterAllBean;
import com.ralnoro.zalvovex.babycenter.entity.StartInstallEvent;
import com.ralnoro.zalvovex.babycenter.library.base.BaseRecyclerAdapter;
import com.ralnoro.zalvovex.babycenter.utils.DownloadInfoCache;
import com.ralnoro.zalvovex.iwawagames.event.DownloadFailedEvent;
import com.ralnoro.zalvovex.iwawagames.event.FileInvalidEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameDeletedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.event.GamesChangedEvent;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawagames.game.GameInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyCenterAllAppActivity extends BabyCenterBaseActivity {
    @BindView(R.id.iv_game_all_app_back)
    TextView ivGameAllAppBack;
    @BindView(R.id.rv_game_all_app)
    RecyclerView rvGameAllApp;
    @BindView(R.id.ll_game_category)
    RelativeLayout llGameCategory;
    @BindView(R.id.progress_container)
    View mProgressContainer;
    @BindView(R.id.iv_babycenter)
    ImageView mIvBabycenter;

    private GridLayoutManager layoutManager;
    private BabyCenterAllAppAdapter adapter;
    private List<DownloadInfo> installingInfos = new ArrayList<>();
    private List<DownloadInfo> categoryInfos = new ArrayList<>();
    private List<DownloadInfo> allAppInfos = new ArrayList<>();

    /**
     * Gates long presses; when false the listener returns false without calling the base handler.
     */
    private boolean longClickEnabled = true;
    /**
     * Starts as the intent extra and is replaced by a fresh list whenever loadInstalledGames runs.
     */
    private ArrayList<String> installedGamePackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before super.onCreate, so these fields are already set when
        // base-class setup runs.
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babycenter_all_app);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reacts when the orientation really changed. Updating currentOrientation afterwards
        // makes repeated changes with the same orientation do nothing.
        if (currentOrientation != newConfig.orientation){
            applyTopMargin();
            // Re-read because the integer resource may resolve to a different value per
            // orientation.
            columnCount = getResources().getInteger(R.integer.babycenter_often_columns);
            if (rvGameAllApp != null){
                updateSpanCount(columnCount);
            }
            currentOrientation = newConfig.orientation;
        }
    }

    /**
     * Changing the span count alone leaves current item views as they are, so the adapter is told
     * to rebind everything.
     */
    private void updateSpanCount(final int columns){
        layoutManager.setSpanCount(columns);
        refreshAdapter();
    }

    private void createLayoutManager(final int columns) {
        layoutManager = new GridLayoutManager(this, columns);
    }
    private void initView() {
        // The layout manager and adapter are set up before loadAllApps, so both load callbacks
        // find an adapter to feed.
        applyTopMargin();
        columnCount = getResources().getInteger(R.integer.babycenter_often_columns);
        createLayoutManager(columnCount);
        rvGameAllApp.setLayoutManager(layoutManager);
        adapter = new BabyCenterAllAppAdapter(R.layout.item_babycenter,allAppInfos);
        adapter.setActivity(this);
        adapter.setIsDownLoad(true);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseRecyclerAdapter adapter1, final View view, final int position) {
                // The allAppInfos field is read at click time, so the handler sees whichever list
                // the last load installed. The Runnable lets the base handler trigger a redraw
                // once its action is done.
                onAdapterItemClickEvent(view, position, allAppInfos, new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
                setResult(1062);
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseRecyclerAdapter adapter1, final View view, final int position) {
                // The && short-circuits, so the base long-press handler is skipped entirely while
                // disabled.
                return longClickEnabled && onAdapterItemLongClickEvent(view, position, allAppInfos);
            }
        });
        rvGameAllApp.setAdapter(adapter);
        loadAllApps();
    }


    private void applyTopMargin() {
        // The cast requires llGameCategory to sit in a RelativeLayout; any other parent would
        // throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llGameCategory.getLayoutParams();
        int marginTop;
        // Portrait and landscape each take their own top-margin dimension and background drawable.
        if (isPortrait()) {
            marginTop = getResources().getDimensionPixelSize(R.dimen.babycenter_all_height_margintop_port);
            mIvBabycenter.setImageResource(R.drawable.babycenter_port_bg);
        } else {
            marginTop = getResources().getDimensionPixelSize(R.dimen.babycenter_all_height_margintop);
            mIvBabycenter.setImageResource(R.drawable.babycenter_bg);
        }
        params.setMargins(0, marginTop, 0, 0);
    }

    private void loadAllApps() {
        // Starts two loads at once. The network sync reports to onFinisheds, and the cache task
        // reports to loadOnPostExecute.
        showLoading(true);
        syncDownloadInfos("https://api.kidsapps.example/home/2babycenter/v0/all");
        loadDownloadInfosTask = new LoadDownloadInfosTask();
        loadDownloadInfosTask.execute();

    }

    /**
     * Does nothing when no task exists. Otherwise it cancels the task, interrupting it if running,
     * and drops the reference.
     */
    public void loadDownloadInfosTaskCancel(){
        if (loadDownloadInfosTask != null){
            loadDownloadInfosTask.cancel(true);
            loadDownloadInfosTask = null;
        }
    }

    @Override
    public Object loadDoInBackground() {
        // Runs on the task's worker thread. It returns the cached bean, and loadOnPostExecute
        // handles a null result.
        return DownloadInfoCache.getCachedDownloadInfos(this,BabycenterAllBean.class,"babycenter_all_cache.json");
    }

    @Override
    public void loadOnPostExecute(Object result) {
        showLoading(false);
        // A null result leaves the current list in place, but the spinner is hidden regardless.
        BabycenterAllBean downloadInfos = (BabycenterAllBean)result;
        if(downloadInfos != null){
            allAppInfos = downloadInfos.getAllApps().getApps();
            adapter.setData(allAppInfos);
        }
        // Clearing the reference makes a later loadDownloadInfosTaskCancel a no-op.
        loadDownloadInfosTask = null;
    }

    @OnClick(R.id.iv_game_all_app_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_game_all_app_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinisheds(boolean failed, String json){
        // On failure, a null body or a null parse result, the list and the cache file are left
        // unchanged; only the spinner is hidden.
        if (!failed){
          if (json != null){
              BabycenterAllBean downloadInfos = JSON.parseObject(json,BabycenterAllBean.class);
              if (downloadInfos != null){
                  allAppInfos = downloadInfos.getAllApps().getApps();
                  // Cancels any cache task still pending before the fresh list is shown.
                  loadDownloadInfosTaskCancel();
                  adapter.setData(allAppInfos);
                  // The raw response text is stored, so the next cache read parses exactly what
                  // the server sent.
                  DownloadInfoCache.saveDownloadInfosToCache(this,json,"babycenter_all_cache.json");
              }
          }
        }
        showLoading(false);
    }

    @Override
    public void onEventMainThread(GameInstalledEvent event) {
        LogUtil.d("onEvent: GameInstalledEvent");
        // The download manager is told first. If the game manager has no record of the package,
        // the local state is not rebuilt.
        downloadManager.gameInstalled(event.packageName);
        if (gameManager.getGameInfo(event.packageName) == null) {
            return;
        }
        loadInstalledGames();
    }

    @Override
    public void onEventMainThread(GamesChangedEvent event) {
         loadInstalledGames();
    }

    @Override
    public void onEventMainThread(final GameDeletedEvent event) {
        // Clears the package from the download tasks, the game manager, the local map and the
        // package list, then redraws. The result intent carries the package name under
        // "gamepackage" for the launching activity.
        removeDownloadTask(downloadTaskMap.get(event.packageName));
        gameManager.removeGame(event.packageName);
        
        gameInfoMap.remove(event.packageName);
        installedGamePackages.remove(event.packageName);
        refreshOnPackageRemoved(event.packageName);
        refreshAdapter();
        Intent intent = new Intent();
        intent.putExtra("gamepackage",event.packageName);
        setResult(1061,intent);
    }

    @Override
    public void onEventMainThread(DownloadFailedEvent event) {
        super.onEventMainThread(event);
        refreshAdapter();
    }

    @Override
    public void onEventMainThread(FileInvalidEvent event) {
        super.onEventMainThread(event);
        refreshAdapter();
    }

    @Override
    public void onEventMainThread(StartInstallEvent event) {
        System.out.println("2baby-StartInstallEvent");
        refreshAdapter();
    }

    private void refreshOnPackageRemoved(final String pkgName) {
        refreshAdapter();
    }

    private void loadInstalledGames(){
       // Replaces both the map and the package list with new objects built from the game manager.
       // For example, games a and b give the map {a, b} and the list [a, b]. The spinner is hidden
       // only when at least one game is found, but the grid is always redrawn.
       gameInfoMap = new HashMap<>();
        installedGamePackages = new ArrayList<>();
        final List<GameInfo> games = gameManager.getInstalledGames();
        if (games != null && !games.isEmpty()) {
            for(final GameInfo gameInfo : games){
                gameInfoMap.put(gameInfo.getPackageName(),gameInfo);
                installedGamePackages.add(gameInfo.getPackageName());
            }
            showLoading(false);
        }
        refreshAdapter();
    }

    private void showLoading(boolean visible) {
        // The spinner and the grid are always shown one at a time, never together.
        if (visible) {
            mProgressContainer.setVisibility(View.VISIBLE);
            rvGameAllApp.setVisibility(View.GONE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            rvGameAllApp.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAdapter() {
        // Guards calls that arrive before initView has created the adapter.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void getIntentData(){
        installedGamePackages = getIntent().getStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_GAMEPACKAGES");
        // The printed size requires the package-list extra to be present.
        System.out.println("mInstalledGamePackages:"+installedGamePackages.size());
        allSkus = getIntent().getStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_ALL_SKU");
        // Each map is unwrapped from the first element of the first element of a parcelable list
        // extra. The raw casts are unchecked.
        gameInfoMap = (Map) ((ArrayList) getIntent().getParcelableArrayListExtra("senca.babycenter.intent.extra..BABYCENTER_DOWNLOADTASKMAP").get(0)).get(0);
        downloadTaskMap = (Map) ((ArrayList) getIntent().getParcelableArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_GAMEMAP").get(0)).get(0);
    }
}
