package viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of the video adapters: looks views up by id.
 */
class IwawaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun getView(id: Int): View? = itemView.findViewById(id)

    fun setText(id: Int, text: String?) {
        (getView(id) as TextView).text = text
    }
}
