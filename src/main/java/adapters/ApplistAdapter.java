package adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.bean.AppBean;

import java.util.List;

import recycler.ItemAdapter;

/**
 * The games of an app list: icon and title.
 */
public class ApplistAdapter extends ItemAdapter<AppBean> {

    public ApplistAdapter(int layoutResId, List<AppBean> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(View itemView, AppBean item) {
        ((TextView) itemView.findViewById(R.id.tv_game_name)).setText(item.getTitle());
        ImageView icon = itemView.findViewById(R.id.iv_game_icon);
        Glide.with(icon).load(item.getIcon()).placeholder(R.drawable.ic_instant_game).into(icon);
    }
}
