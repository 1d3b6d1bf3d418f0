package presenters

import com.ralnoro.zalvovex.iwawavideo.mvp.model.VideoModel
import contract.PlaylistView
import presenter.BasePresenter
import presenter.YoutubeErrorAction

/**
 * Loads the first page of a playlist (or reloads it on a refresh); further pages go through LoadYoutubeAction.
 */
class PlaylistPresenter : BasePresenter<PlaylistView>() {
    val homeModel = VideoModel()

    fun loadPlaylist(params: Map<String, String?>, isRefresh: Boolean) {
        checkViewAttached()
        if (!isRefresh) rootView?.showLoading()
        disposables.add(homeModel.requestYoutubeData(params).subscribe({ result ->
            rootView?.onPlaylistResult(result, isRefresh)
        }, YoutubeErrorAction(this)))
    }
}
