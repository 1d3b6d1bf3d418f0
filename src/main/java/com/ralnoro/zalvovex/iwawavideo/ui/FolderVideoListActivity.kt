/*
 * Shows the songs of one playlist in a two-column grid and opens the player on a tap. The playlist
 * arrives as an Intent extra; initData points the presenter back at this view and asks it to load.
 * The presenter answers through onPlaylistResult, onPlaylistAppended, onLoadError and showLoading.
 * The first good result builds the adapter once; later results either replace its items (refresh)
 * or append to them. A failed load shows the status page only while no list exists, otherwise just
 * a toast.
 */
package com.ralnoro.zalvovex.iwawavideo.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean
import com.ralnoro.iwawahome2.beans.KidTVRecently
import contract.PlaylistView
import databinding.FolderVideoListBinding
import event.PlaylistChangedEvent
import zalvovex.video.adapter.SongListAdapter
import java.util.Date
import recycler.SpaceItemDecoration as GridSpacingDecoration
import callback.OnItemClickCallback as PlaylistListener
import presenters.PlaylistPresenter

class FolderVideoListActivity : ZalvovexVideoBaseActivity(),
    PlaylistView, PlaylistListener {
    /**
     * Stays null until the first non-null result; handleFailedLoad uses that to choose between the
     * error page and a toast.
     */
    private var adapter: SongListAdapter? = null
    /**
     * Null when the extra is missing or is not a playlist, in which case the screen finishes.
     */
    private var playlist: YoutubePlayListBean? = null
    val presenter by lazy { PlaylistPresenter() }
    private val gridLayoutManager by lazy { GridLayoutManager(this, 2) }
    var playlistId: String? = null
    /**
     * Replaced by every result and copied into the adapter, so it always holds the latest page's
     * token.
     */
    private var nextPageToken: String? = null
    lateinit var binding:FolderVideoListBinding

    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun createContentView(): View? {
        binding = FolderVideoListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initData() {
        val intent = intent
        // A safe cast, so a missing or wrongly typed extra gives null instead of throwing.
        playlist = intent.getSerializableExtra("youtube_playlist") as? YoutubePlayListBean
        val position = intent.getIntExtra("position", -1)
        if (playlist != null) {

            binding.mVideoListTitle.text = playlist?.playlistName
            playlistId = playlist?.playlistId
            nextPageToken = playlist?.nextPageToken

            val params = mapOf("playlistId" to playlistId, "lang" to "en")

            // Hands the layout's status view to the inherited field used by every status call
            // below.
            binding.videolistStatusView?.let {
                mStatusView = it
            }
            // The list stays hidden until handlePlaylistResult gets a non-null result and shows
            // it.
            binding.swipeRefreshLayout?.visibility = View.GONE
            // Set before the first load so the presenter's callbacks reach this screen.
            presenter.rootView = this
            presenter!!.loadPlaylist(params, false)

        } else {
            finish()
        }

        binding.searchBack.setOnClickListener { finish() }

        // Pull-to-refresh reloads with isRefresh true, so the result replaces the shown items
        // instead of adding to them.
        binding.swipeRefreshLayout?.setOnRefreshListener {
            presenter?.loadPlaylist(mapOf("playlistId" to playlistId, "lang" to "en"), true)
        }
    }

    override fun onPlaylistResult(result: YoutubePlayListBean?, isRefresh: Boolean) {
        handlePlaylistResult(result, isRefresh)
    }

    override fun onPlaylistAppended(result: YoutubePlayListBean?) {
        handlePlaylistResult(result, false)
    }

    override fun onLoadError(errorCode: Int, msg: String) {
        // Stops the refresh spinner before any early return.
        binding.swipeRefreshLayout.isRefreshing = false
        if (handleFailedLoad()) {
            return
        }
        // 1004 gets its own status page, every other code the generic error page
        if (errorCode == 1004) {
            mStatusView?.showNoNetwork()
        } else {
            mStatusView?.showError()
        }
    }

    override fun showLoading() {
        mStatusView?.showLoading()
    }

    /**
     * A null result counts as a failed load, handled like onLoadError except that it always shows
     * the generic error page.
     */
    private fun handlePlaylistResult(result: YoutubePlayListBean?, isRefresh: Boolean) {
        binding.swipeRefreshLayout!!.isRefreshing = false
        if (result == null) {
            println("handleGetPlaylistResult==null")
            if (handleFailedLoad()) {
                return
            }
            mStatusView?.showError()
            return
        }
        binding.swipeRefreshLayout!!.visibility = View.VISIBLE
        mStatusView?.visibility = View.GONE
        mStatusView?.hideLoading()

        // Updated before the adapter is built, so a new adapter starts with this page's token.
        this.nextPageToken = result.nextPageToken
        println("nextPageToken-----------:${nextPageToken}")
        // Adapter, layout manager and spacing decoration are set up only once; a second decoration
        // would add its spacing again.
        if (adapter == null) {

            val song = result.youtubeBean
            adapter = zalvovex.video.adapter.SongListAdapter(this, song).apply {
                songs = song
                folderActivity = this@FolderVideoListActivity
                attachedActivity = this@FolderVideoListActivity
                nextPageToken = this@FolderVideoListActivity.nextPageToken
            }
            binding.mFolderRecyclerview!!.adapter = adapter
            binding.mFolderRecyclerview!!.layoutManager = gridLayoutManager
            val spacingDecoration = GridSpacingDecoration()
            binding.mFolderRecyclerview!!.addItemDecoration(spacingDecoration)
        } else {
            adapter!!.nextPageToken = nextPageToken

            // Refresh swaps in the new list; otherwise the page is added at the end, e.g. 20 shown
            // plus 20 new gives 40.
            if (isRefresh) {
                adapter!!.items = result.youtubeBean
                adapter!!.notifyDataSetChanged()
            } else {
                adapter!!.items.addAll(result.youtubeBean)
                adapter!!.notifyDataSetChanged()
            }

        }

    }

    // Returns true when a list is already shown, so a failed load only shows a toast
    private fun handleFailedLoad(): Boolean {
        // With no adapter, the list is hidden and the error page shown; returning false lets the
        // caller choose the final page.
        if (adapter != null) {
            if (adapter!!.songs != null) {
                mStatusView?.visibility = View.GONE
                mStatusView?.hideLoading()
                mStatusView?.let {
                    Toast.makeText(it.context, R.string.brvah_load_failed, Toast.LENGTH_LONG).show()
                }
                return true
            }
        } else {
            mStatusView?.visibility = View.VISIBLE
            mStatusView?.showError()
            binding.swipeRefreshLayout.visibility = View.GONE
        }
        return false
    }

    override fun onItemClick(index: Int, clickedObject: Any?) {
        if (playlist != null) {
            // Current time in epoch milliseconds, stored as text.
            val created = Date().time.toString()
            val record = KidTVRecently()
            record.setKidId(homeDataStore().activeKidId)
            record.setListId(playlist!!.playlistId)
            record.setNums(playlist!!.playlistNums)
            record.setThumbnailsUrl(playlist!!.playlistUrl)
            record.setName(playlist!!.playlistName)
            record.setTime(created)
            val dataStore = homeDataStore()
            // Inserts while holding the data store's monitor, so they do not overlap with other
            // code locking that same object.
            synchronized(dataStore) {
                val kidDragDao = dataStore.kidDragDao
                kidDragDao.insert(record)
            }
            // Posted after the insert, so listeners already see the new record.
            org.greenrobot.eventbus.EventBus.getDefault().post(PlaylistChangedEvent())
        }


        // Assigns the activity's own intent property, not a local variable.
        intent = Intent(this, YouTubePlayerActivity::class.java)
        intent.putExtra("youtube_playlist_id", playlistId)
        intent.putExtra("youtube_playlist_position", index)
        // Copies the shown items into an ArrayList for the extra; the index points into this copy.
        intent.putExtra("youtube_playlist_data", ArrayList(adapter?.items));
        println("mFolderVideoListAdapter?.data------:" + adapter?.items?.size)

        startActivity(intent);
    }
}
