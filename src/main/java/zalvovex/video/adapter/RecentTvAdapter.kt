/*
 * Shows recently watched KidTVRecently entries with a name, a count and a thumbnail. It reuses the
 * category row layout, and VideoListAdapter drives binding and click handling.
 */
package zalvovex.video.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.ralnoro.zalvovex.iwawahome.R

import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.iwawahome2.beans.KidTVRecently

import viewholder.IwawaViewHolder

class RecentTvAdapter(
    activity: ZalvovexVideoBaseActivity,
    list: MutableList<KidTVRecently>
) : VideoListAdapter<KidTVRecently>(activity, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Falls back to a bare View when no inflater is available.
        val item = inflater?.inflate(R.layout.iwawavideo_category_item_song, parent, false) ?: View(parent.context)
        return IwawaViewHolder(item)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun bindItem(holder: IwawaViewHolder, item: KidTVRecently, position: Int) {

        // Reads the row from items by position. A null entry leaves the recycled row showing its
        // previous content.
        val model: KidTVRecently? = items[position]
        if (model != null) {
            holder.setText(R.id.tv_song_name, "" + model.name)
            // Prefixing "" makes the count text, so a null count still binds.
            holder.setText(R.id.tv_song_num, "" + model.nums)

            // Loads the thumbnail from its URL, with the default picture shown until it arrives.
            Glide.with(activity).load(model.thumbnailsUrl)
                .placeholder(R.drawable.thumbnail_default_picture)
                .into(holder.getView(R.id.iv_song_picture) as ImageView)
        }

    }
}
