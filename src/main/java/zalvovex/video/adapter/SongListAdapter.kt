/*
 * Lists YoutubeBean songs with a name, a duration and a thumbnail, and pages through a playlist.
 * Paging happens only when a folder activity is set and a next-page token exists. When the last
 * row is bound, the adapter asks the folder's presenter for the page named by the current token.
 * requestedToken records which token was sent, so the same page is not requested twice. The
 * nextPageToken setter, the error callback and the exception handler each clear requestedToken,
 * which lets a later bind send the request again.
 */
package zalvovex.video.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.ralnoro.zalvovex.iwawahome.R

import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubeBean
import com.ralnoro.zalvovex.iwawavideo.ui.FolderVideoListActivity

import presenter.LoadYoutubeAction
import presenter.YoutubeErrorAction

import viewholder.IwawaViewHolder

class SongListAdapter(activity: ZalvovexVideoBaseActivity, list: MutableList<YoutubeBean>) :
    VideoListAdapter<YoutubeBean>(activity, list) {


    var nextPageToken: String? = null
        set(value) {
            // Every answer, a further page or a refresh, sets the token; its page may be asked for again.
            field = value
            requestedToken = null
        }

    // Token of the page request already sent, so the same page is requested once.
    private var requestedToken: String? = null

    var songs: ArrayList<YoutubeBean>? = null
    /**
     * Paging is off while this is null; rows still bind normally.
     */
    var folderActivity: FolderVideoListActivity? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = inflater?.inflate(R.layout.iwawavideo_item_song, parent, false) ?: View(parent.context)
        return IwawaViewHolder(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun bindItem(holder: IwawaViewHolder, item: YoutubeBean, position: Int) {
        val model: YoutubeBean? = items[position]
        if (model != null) {
            holder.setText(R.id.tv_song_name, model.songName)
            holder.setText(R.id.video_dutation_text, "" + model.duration)
            Glide.with(activity).load(model.url).placeholder(R.drawable.thumbnail_default_picture).into(holder.getView(R.id.iv_song_picture) as ImageView)
            val folder = folderActivity
            // Paging needs three things at once: a non-empty token, a token that differs from the
            // one already sent, and the last row being bound. With 20 items that row is 19.
            if (folder != null) {
                // reaching the last item requests the next page of the playlist
                if (!TextUtils.isEmpty(nextPageToken) && nextPageToken != requestedToken && holder.layoutPosition == items.size - 1) {
                    holder.layoutPosition
                    val token = nextPageToken
                    // The token is marked as sent before the request goes out. Binding row 19
                    // again while the request is in flight then sends nothing.
                    requestedToken = token
                    folder.loadingView?.visibility = View.VISIBLE
                    // The request parameters are the folder's playlist id, a fixed "en" language
                    // and the page token. A linked map keeps them in that order.
                    val map = linkedMapOf(
                        "playlistId" to folder.playlistId,
                        "lang" to "en",
                        "nextPage" to token
                    )
                    val presenter = folder.presenter
                    try {
                        // This call is inside the try, so if it throws, the catch clears
                        // requestedToken and the page can be asked for again.
                        presenter.checkViewAttached()
                        presenter.rootView?.showLoading()
                        val observable = presenter.homeModel.requestYoutubeData(map)
                        val onNext = LoadYoutubeAction(presenter, map)
                        val onError = YoutubeErrorAction(presenter)
                        // On failure, requestedToken is cleared before the presenter's error
                        // action runs, so the next bind of the last row retries the request.
                        val observer = observable.subscribe(onNext) { requestedToken = null; onError.accept(it) }
                        // The subscription is kept in the presenter's disposables.
                        presenter.disposables.add(observer)
                    } catch (e: Exception) {
                        requestedToken = null
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
