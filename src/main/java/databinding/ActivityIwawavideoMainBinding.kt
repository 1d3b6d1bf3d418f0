package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralnoro.zalvovex.iwawavideo.view.MultipleStatusView

/**
 * The views of layout activity_iwawavideo_main that the Kids TV home screen uses.
 */
class ActivityIwawavideoMainBinding(
    val root: LinearLayout,
    val button: ImageView,
    val mRecently: ImageView,
    val mRecyclerView: RecyclerView,
    val mTitleRecyclerView: RecyclerView,
    val multipleStatusView: MultipleStatusView,
    val swipeRefreshLayout: SwipeRefreshLayout
)
