/*
 * Shows one category's apps in a grid titled with the category name. The items arrive whole as an
 * intent extra, so there is no network or cache load. Item clicks and long presses go to the
 * base-class handlers with categoryItems. Install, delete, download-failure and install-start
 * events update state or just redraw. Deletions set a result carrying the package name. Rotation
 * re-applies the top margin, background image and column count.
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

import com.ralnoro.zalvovex.babycenter.adapter.BabyCenterDetailedAdapter;
import com.ralnoro.zalvovex.babycenter.base.BabyCenterBaseActivity;
import com.ralnoro.zalvovex.babycenter.entity.StartInstallEvent;
import com.ralnoro.zalvovex.babycenter.library.base.BaseRecyclerAdapter;
import com.ralnoro.zalvovex.iwawagames.event.DownloadFailedEvent;
import com.ralnoro.zalvovex.iwawagames.event.FileInvalidEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameDeletedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawagames.game.GameInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyCenterDetailedActivity extends BabyCenterBaseActivity {
    @BindView(R.id.btn_game_detailed_back)
    TextView mBtnDetailedBack;
    @BindView(R.id.rv_game_detailed)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_babycenter)
    ImageView mIvBabycenter;
    @BindView(R.id.rl_detailed)
    RelativeLayout mRlDetailed;

    private GridLayoutManager layoutManager;
    private BabyCenterDetailedAdapter adapter;
    /**
     * Read once from the intent. The adapter is built on this same list, and the click handlers
     * pass it to the base class.
     */
    private List<DownloadInfo> categoryItems;
    private String categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the all-apps screen, super.onCreate runs first, and the extras are read later
        // inside initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babycenter_detailed);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentOrientation != newConfig.orientation) {
            applyTopMargin();
            columnCount = getResources().getInteger(R.integer.babycenter_often_columns);
            if (mRecyclerView != null) {
                updateSpanCount(columnCount);
            }
            currentOrientation = newConfig.orientation;
        }
    }

    private void updateSpanCount(final int columns) {
        layoutManager.setSpanCount(columns);
        adapter.notifyDataSetChanged();
    }

    private void createLayoutManager(final int columns) {
        layoutManager = new GridLayoutManager(this, columns);
    }

    private void initView() {
        // Extras must be read before anything else here, because the title and the adapter both
        // depend on them.
        getIntentData();
        applyTopMargin();
        // The back button doubles as the title and shows the category name.
        mBtnDetailedBack.setText(categoryName);
        columnCount = getResources().getInteger(R.integer.babycenter_often_columns);
        createLayoutManager(columnCount);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new BabyCenterDetailedAdapter(R.layout.item_babycenter, categoryItems);
        adapter.setActivity(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseRecyclerAdapter adapter, final View view, final int position) {
                // The Runnable redraws through the outer adapter field, because the parameter
                // named adapter shadows it inside this callback.
                onAdapterItemClickEvent(view, position, categoryItems, new Runnable() {
                    @Override
                    public void run() {
                        BabyCenterDetailedActivity.this.adapter.notifyDataSetChanged();
                    }
                });
                setResult(1062);
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseRecyclerAdapter adapter, final View view, final int position) {
                // There is no enable flag here, so long presses always reach the base handler.
                return onAdapterItemLongClickEvent(view, position, categoryItems);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void applyTopMargin() {
        // The cast requires mRlDetailed to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlDetailed.getLayoutParams();
        int marginTop;
        if (isPortrait()){
            marginTop = getResources().getDimensionPixelSize(R.dimen.babycenter_detailed_height_margintop_port);
            mIvBabycenter.setImageResource(R.drawable.babycenter_port_bg);
        }else {
            marginTop = getResources().getDimensionPixelSize(R.dimen.babycenter_detailed_height_margintop);
            mIvBabycenter.setImageResource(R.drawable.babycenter_bg);
        }
        params.setMargins(0, marginTop, 0, 0);
    }

    @OnClick(R.id.btn_game_detailed_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_game_detailed_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(GameInstalledEvent event) {
        LogUtil.d("onEvent: GameInstalledEvent");
        downloadManager.gameInstalled(event.packageName);
        // The installed state is rebuilt only for packages the game manager knows about. The grid
        // is redrawn either way.
        if (gameManager.getGameInfo(event.packageName) != null) {
            loadInstalledGames();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(final GameDeletedEvent event) {
        // Removes the package from every local store before redrawing, then reports it in the
        // result under "gamepackage".
        removeDownloadTask(downloadTaskMap.get(event.packageName));
        gameManager.removeGame(event.packageName);
        gameInfoMap.remove(event.packageName);
        installedPackages.remove(event.packageName);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra("gamepackage",event.packageName);
        setResult(1061,intent);
    }

    @Override
    public void onEventMainThread(DownloadFailedEvent event) {
        super.onEventMainThread(event);
        updateGameView();
    }

    @Override
    public void onEventMainThread(FileInvalidEvent event) {
        super.onEventMainThread(event);
        updateGameView();
    }

    @Override
    public void onEventMainThread(StartInstallEvent event) {
        System.out.println("2baby-StartInstallEvent");
        updateGameView();
    }

    public void updateGameView() {
        // Null-guarded so events arriving before initView do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadInstalledGames() {
        // Rebuilds the map and the list as new objects but does not redraw; the caller does. For
        // example, games a and b give the map {a, b} and the list [a, b].
        gameInfoMap = new HashMap<>();
        installedPackages = new ArrayList<>();
        final List<GameInfo> games = gameManager.getInstalledGames();
        if (games != null && !games.isEmpty()) {
            for (final GameInfo gameInfo : games) {
                gameInfoMap.put(gameInfo.getPackageName(), gameInfo);
                installedPackages.add(gameInfo.getPackageName());
            }
        }
    }

    public void getIntentData(){
        // An unchecked cast, so the extra must hold a serialized List of DownloadInfo.
        categoryItems = (List<DownloadInfo>) getIntent().getSerializableExtra("senca.babycenter.intent.extra.BABYCENTER_CATEGORY");
        allSkus = getIntent().getStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_ALL_SKU");
        installedPackages = getIntent().getStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_GAMEPACKAGES");
        categoryName = getIntent().getStringExtra("senca.babycenter.intent.extra.BABYCENTER_CATEGORY_NAME");
        // Each map is unwrapped from the first element of the first element of a parcelable list
        // extra, the same way as on the all-apps screen.
        gameInfoMap = (Map) ((ArrayList) getIntent().getParcelableArrayListExtra("senca.babycenter.intent.extra..BABYCENTER_DOWNLOADTASKMAP").get(0)).get(0);
        downloadTaskMap = (Map) ((ArrayList) getIntent().getParcelableArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_GAMEMAP").get(0)).get(0);
    }
}
