package contract

import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean

/**
 * What PlaylistPresenter reports to the playlist screen: a first page or a refresh, a further page, an error.
 */
interface PlaylistView {
    fun onPlaylistResult(result: YoutubePlayListBean?, isRefresh: Boolean)
    fun onPlaylistAppended(result: YoutubePlayListBean?)
    fun onLoadError(errorCode: Int, msg: String)
    fun showLoading()
}
