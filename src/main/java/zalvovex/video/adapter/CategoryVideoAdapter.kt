/*
 * Shows VideoItem entries as rows with a title, an item count and a thumbnail. VideoListAdapter's
 * onBindViewHolder calls bindItem for each row and adds click handling when an activity is
 * attached.
 */
package zalvovex.video.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.ralnoro.zalvovex.iwawahome.R

import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.VideoItem

import viewholder.IwawaViewHolder

class CategoryVideoAdapter(
    activity: ZalvovexVideoBaseActivity,
    list: MutableList<VideoItem>
) :
    VideoListAdapter<VideoItem>(activity, list) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Falls back to a bare View when no inflater is available.
        val item = inflater?.inflate(R.layout.iwawavideo_category_item_song, parent, false) ?: View(parent.context)
        return IwawaViewHolder(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun bindItem(holder: IwawaViewHolder, item: VideoItem, position: Int) {

        // Reads the row from items by position instead of using the item parameter. Nothing is
        // drawn when that entry is null.
        val model: VideoItem? = items[position]
        if (model != null) {
            holder.setText(R.id.tv_song_name, "" + model.snippet.title)
            // Concatenating onto "" turns a numeric or null count into text for setText.
            holder.setText(R.id.tv_song_num, "" + model.contentDetails.itemCount)

            // The placeholder shows until the medium-size thumbnail has loaded into the picture
            // view.
            Glide.with(activity).load(model.snippet.thumbnails.medium.url)
                    .placeholder(R.drawable.thumbnail_default_picture)
                    .into(holder.getView(R.id.iv_song_picture) as ImageView)
        }
    }
}
