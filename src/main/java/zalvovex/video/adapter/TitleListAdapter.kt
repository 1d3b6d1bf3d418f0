/*
 * Shows category titles with icons and marks one row as selected. The selected state is set on
 * both the icon and the title view. After selectedIndex changes, rows must be rebound before the
 * highlight moves.
 */
package zalvovex.video.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralnoro.zalvovex.iwawahome.R

import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.TitleItem

import viewholder.IwawaViewHolder

class TitleListAdapter(activity: ZalvovexVideoBaseActivity, list: MutableList<TitleItem>) :
    VideoListAdapter<TitleItem>(activity, list) {
    /**
     * Starts at 0, so the first row is highlighted until this is changed.
     */
    var selectedIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = inflater?.inflate(R.layout.iwawavideo_item_song_title, parent, false) ?: View(parent.context)
        return IwawaViewHolder(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun bindItem(holder: IwawaViewHolder, item: TitleItem, position: Int) {
        val model: TitleItem? = items[position]
        if (model != null) {
            holder.setText(R.id.tv_song_title, model.name)
            (holder.getView(R.id.iv_category_icon) as ImageView).setImageResource(model.icon)
            // Writes the selected index and the row's position to standard output on every bind.
            println("chooseIndex:$selectedIndex,${holder.layoutPosition}")
            // Compares against the holder's layout position, not the position argument. With
            // selectedIndex 2, only the row laid out at position 2 is marked selected.
            val selected = selectedIndex == holder.layoutPosition
            (holder.getView(R.id.iv_category_icon) as ImageView).setSelected(selected)
            (holder.getView(R.id.tv_song_title) as TextView).setSelected(selected)
        }

    }
}
