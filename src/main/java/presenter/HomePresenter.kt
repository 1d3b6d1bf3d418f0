package presenter

import com.ralnoro.zalvovex.iwawavideo.mvp.model.VideoModel
import contract.VideoView

/**
 * Loads the playlists of one category for the Kids TV home screen. An answer without playlists shows as empty.
 */
class HomePresenter : BasePresenter<VideoView>() {
    val homeModel = VideoModel()

    fun requestHomeData(params: Map<String, String?>, isRefresh: Boolean) {
        checkViewAttached()
        disposables.add(homeModel.requestHomeData(params).subscribe({ homeBean ->
            if (homeBean.items.isNullOrEmpty()) rootView?.showEmpty() else rootView?.showHomeData(homeBean)
        }, { error ->
            rootView?.onError(VideoModel.errorCode(error), error.toString())
        }))
    }
}
