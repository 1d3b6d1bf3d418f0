package app.instant.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.iwawahome2.ui.TitleBar;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.bean.AppBean;
import com.ralnoro.zalvovex.iwawainstant.bean.ApplistBean;
import com.ralnoro.zalvovex.iwawainstant.bean.ChannelSectionsBean;
import com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannelCategoryActivity;
import com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannelRecentlyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import adapters.ApplistAdapter;
import app.family.FamilyUtils;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.net.ApiRequestHolder;
import app.util2.AppUtils;
import callback.RequestCallback;
import recycler.ItemAdapter;
import retrofit2.Call;

/**
 * The home page of one instant-game channel: its header picture, then each category of the
 * channel's home page from the instant API with its first games. "More" opens the category's
 * paged list, "Recent" the kid's recent games of this channel. A subclass gives only the
 * channel's id, header picture and title colour.
 */
public abstract class MontessoriChannelActivity extends KidBaseActivity implements TitleBar.OnBackClickListener,
        ItemAdapter.OnItemChildClickListener, ItemAdapter.OnItemClickListener, ApiCallback {

    public TitleBar titleBar;
    public LinearLayout sectionsLayout;
    public ApiRequestHolder presenter;

    public abstract String getChannelId();

    public abstract int getHeadImageRes();

    public abstract int getTitleBgColor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_montessori_channel);
        initNumberLogin();
        channelId = getChannelId();
        // The same language tag as the category screen: "en-US", or "en" without a country.
        sourceId = Locale.getDefault().getLanguage() + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry());

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getAppName(getIntent().getStringExtra("app_name")));
        titleBar.setBackgroundColor(getResources().getColor(getTitleBgColor()));
        titleBar.setOnBackClickListener(this);
        ((ImageView) findViewById(R.id.iv_channel_head)).setImageResource(getHeadImageRes());
        sectionsLayout = findViewById(R.id.ll_channel_sections);
        findViewById(R.id.tv_recent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MontessoriChannelActivity.this, ZalvoVexInstantChannelRecentlyActivity.class);
                intent.putExtra("iwawainstantchanne_title_bg", getTitleBgColor());
                intent.putExtra("iwawainstantchanne_channel_id", channelId);
                startActivity(intent);
            }
        });

        presenter = new ApiRequestHolder(new FamilyUtils(12), this);
        Map<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("language", sourceId);
        Call<ChannelSectionsBean> call = ApiClient.getInstance().getApiService().fetchHomepage(params);
        presenter.call = call;
        call.enqueue(new RequestCallback(presenter, 1));
    }

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }

    @Override
    public final void onSuccess(Object data) {
        ChannelSectionsBean page = (ChannelSectionsBean) data;
        if (page == null || page.getSections() == null || isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final ApplistBean section : page.getSections()) {
            View sectionView = inflater.inflate(R.layout.item_montessori_section, sectionsLayout, false);
            ((TextView) sectionView.findViewById(R.id.tv_section_title)).setText(section.getTitle());
            sectionView.findViewById(R.id.tv_section_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(section);
                }
            });
            RecyclerView games = sectionView.findViewById(R.id.rv_section_games);
            games.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ApplistAdapter adapter = new ApplistAdapter(R.layout.item_iwawainstantchannel_category_content,
                    section.getApplistItems() == null ? new ArrayList<AppBean>() : section.getApplistItems());
            adapter.onItemChildClickListener = this;
            adapter.onItemClickListener = this;
            games.setAdapter(adapter);
            sectionsLayout.addView(sectionView);
        }
    }

    @Override
    public final void onError(String message) {
        Toast.makeText(this, R.string.instant_channel_load_failed, Toast.LENGTH_SHORT).show();
    }

    public final void openCategory(ApplistBean section) {
        Intent intent = new Intent(this, ZalvoVexInstantChannelCategoryActivity.class);
        intent.putExtra("iwawainstantchanne_category_data", section);
        intent.putExtra("iwawainstantchanne_title_bg", getTitleBgColor());
        intent.putExtra("iwawainstantchanne_app_list_id", section.getId());
        intent.putExtra("iwawainstantchanne_channel_id", channelId);
        intent.putExtra("isAdmobSuccessful", adReady);
        startActivity(intent);
    }

    /**
     * The same rule as the category screen: low storage stops here, a game the account tier does
     * not allow shows the upsell, any other opens.
     */
    @Override
    public final void onItemChildClick(ItemAdapter adapter, View view, int position) {
        if (view.getId() == R.id.rl_game) {
            app = (AppBean) adapter.data.get(position);
            if (isStorageLow(app.getPackageName())) {
                return;
            }
            if (AppUtils.canUseFeature(app.getAccountAuth())) {
                showSeniorAccount();
            } else {
                openStore();
            }
        }
    }

    @Override
    public final void onItemClick(ItemAdapter adapter, View view, int position) {
        app = (AppBean) adapter.data.get(position);
        showOptionMenu(app.getPackageName(), app.getAccountAuth(), view);
    }
}
