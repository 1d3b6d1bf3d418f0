package presenter

import com.ralnoro.zalvovex.iwawavideo.mvp.model.VideoModel
import io.reactivex.rxjava3.functions.Consumer
import presenters.PlaylistPresenter

/**
 * A playlist request failed: the screen gets the error code (1004: no network) and the message.
 */
class YoutubeErrorAction(val presenter: PlaylistPresenter) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        presenter.rootView?.onLoadError(VideoModel.errorCode(error), error.toString())
    }
}
