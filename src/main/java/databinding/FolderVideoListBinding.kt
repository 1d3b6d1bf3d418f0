package databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.zalvovex.iwawavideo.view.MultipleStatusView

/**
 * The views of layout folder_video_list (the videos of one playlist).
 */
class FolderVideoListBinding(
    val root: LinearLayout,
    val searchBack: ImageView,
    val mVideoListTitle: TextView,
    val mFolderRecyclerview: RecyclerView,
    val videolistStatusView: MultipleStatusView,
    val swipeRefreshLayout: SwipeRefreshLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FolderVideoListBinding {
            val root = inflater.inflate(R.layout.folder_video_list, null, false) as LinearLayout
            return FolderVideoListBinding(
                root,
                root.requireViewById(R.id.searchBack),
                root.requireViewById(R.id.mVideoListTitle),
                root.requireViewById(R.id.mFolderRecyclerview),
                root.requireViewById(R.id.videolistStatusView),
                root.requireViewById(R.id.swipeRefreshLayout)
            )
        }
    }
}
