package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralnoro.zalvovex.iwawavideo.view.MultipleStatusView

/**
 * The views of layout activity_iwawavideo_recently that the recently watched screen uses.
 */
class ActivityIwawavideoRecentlyBinding(
    val root: LinearLayout,
    val button: ImageView,
    val mRecentlyRecyclerView: RecyclerView,
    val multipleStatusView: MultipleStatusView
)
