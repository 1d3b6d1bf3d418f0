package contract

import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.PlaylistListResponse

/**
 * What HomePresenter reports to the Kids TV home screen.
 */
interface VideoView {
    fun showHomeData(homeBean: PlaylistListResponse)
    fun showEmpty()
    fun onError(errorCode: Int, msg: String)
}
