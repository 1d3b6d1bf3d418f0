/*
 * Base adapter that holds a mutable item list and an inflater built from the activity.
 * onBindViewHolder casts each holder to IwawaViewHolder and hands the item at that position to the
 * subclass's bindItem. When attachedActivity is set, it also gives the row a click listener.
 */
package zalvovex.video.adapter

import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity

import viewholder.IwawaViewHolder

abstract class VideoListAdapter<T>(
    val activity: ZalvovexVideoBaseActivity,
    mData: MutableList<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater? = LayoutInflater.from(activity)
    /**
     * Rows get click listeners only while this is non-null. ItemClickListener casts it to
     * OnItemClickCallback.
     */
    var attachedActivity: ZalvovexVideoBaseActivity? = null
    var items = mData

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Subclasses must create IwawaViewHolder instances, or this cast throws.
        val zalvovexViewHolder = holder as IwawaViewHolder
        val item = items[position]
        bindItem(zalvovexViewHolder, item, position)

        if (attachedActivity != null) {
            // The listener keeps the position from bind time and reads that index from items when
            // clicked.
            zalvovexViewHolder.itemView.setOnClickListener(
                ItemClickListener(
                    this,
                    position
                )
            )
        }
    }

    abstract fun bindItem(holder: IwawaViewHolder, item: T, position: Int)
}
