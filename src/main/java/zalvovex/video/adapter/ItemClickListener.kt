/*
 * Forwards a row click to the adapter's attached activity, which must be non-null and implement
 * OnItemClickCallback. It passes along the row's position and item.
 */
package zalvovex.video.adapter

import android.view.View

import callback.OnItemClickCallback

class ItemClickListener(
    val adapter: VideoListAdapter<*>,
    val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        (adapter.attachedActivity!! as OnItemClickCallback).onItemClick(
            position,
            adapter.items[position]
        )
    }

}
