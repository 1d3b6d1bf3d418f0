package presenter

import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean
import io.reactivex.rxjava3.functions.Consumer
import presenters.PlaylistPresenter

/**
 * A further page of a playlist arrived for the request made with params: it is appended to the shown list.
 */
class LoadYoutubeAction(val presenter: PlaylistPresenter, val params: Map<String, String?>) : Consumer<YoutubePlayListBean> {
    override fun accept(result: YoutubePlayListBean) {
        presenter.rootView?.onPlaylistAppended(result)
    }
}
