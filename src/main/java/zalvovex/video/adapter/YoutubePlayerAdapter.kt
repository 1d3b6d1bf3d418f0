/*
 * Shows the player's song list with a name and a thumbnail. An indicator marks the row at
 * selectedIndex.
 */
package zalvovex.video.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.ralnoro.zalvovex.iwawahome.R

import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubeBean

import viewholder.IwawaViewHolder

class YoutubePlayerAdapter(activity: ZalvovexVideoBaseActivity, list: MutableList<YoutubeBean>) :
    VideoListAdapter<YoutubeBean>(activity, list) {
    /**
     * Defaults to 0, so the first row shows the indicator.
     */
    var selectedIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = inflater?.inflate(R.layout.iwawavideo_item_youtube_player, parent, false) ?: View(parent.context)
        return IwawaViewHolder(item)
    }


    override fun bindItem(holder: IwawaViewHolder, item: YoutubeBean, position: Int) {
        // Reads by position; a null entry binds nothing.
        val model: YoutubeBean? = items[position]
        if (model != null) {
            holder.setText(R.id.mYoutubePlayerName, model.songName)
            // The indicator is made visible for the matching row and hidden for every other, so a
            // recycled view does not keep it. With selectedIndex 3, only the row laid out at
            // position 3 shows it.
            Glide.with(activity).load(model.url).placeholder(R.drawable.thumbnail_default_picture)
                .into(holder.getView(R.id.mYoutubePlayerIcon) as ImageView)
            (holder.getView(R.id.mSelected) as ImageView).visibility =
                if (selectedIndex == holder.layoutPosition) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
