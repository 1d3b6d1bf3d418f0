package adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnoro.iwawahome2.beans.KidInstantRecently;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

import recycler.ItemAdapter;

/**
 * The kid's recently played instant games: icon and name.
 */
public class RecentlyAdapter extends ItemAdapter<KidInstantRecently> {

    public RecentlyAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(View itemView, KidInstantRecently item) {
        ((TextView) itemView.findViewById(R.id.tv_game_name)).setText(item.getName());
        ImageView icon = itemView.findViewById(R.id.iv_game_icon);
        Glide.with(icon).load(item.getThumbnailsUrl()).placeholder(R.drawable.ic_instant_game).into(icon);
    }
}
