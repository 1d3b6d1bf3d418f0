/*
 * Shows the active kid's recently watched playlists in a three-column grid. The list is read
 * straight from the local database, not through a network request. The activity registers with
 * EventBus in initViews and unregisters in onDestroy; each RecentlyChangedEvent reloads the list
 * on the main thread. As in the main screen, binding is set only in inflateView, which must run
 * before initViews. Tapping an entry opens FolderVideoListActivity with the playlist bean and the
 * tapped position.
 */
package com.ralnoro.zalvovex.iwawavideo.ui

import zalvovex.video.adapter.RecentTvAdapter
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubeBean
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean
import com.ralnoro.zalvovex.iwawavideo.view.MultipleStatusView
import com.ralnoro.iwawahome2.beans.KidTVRecently
import com.ralnoro.iwawahome2.ui.BackClickHandler
import contract.RecentView
import databinding.ActivityIwawavideoRecentlyBinding
import event.RecentlyChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.RecentlyPresenter
import recycler.ItemClickListener
import recycler.SpaceItemDecoration

class ZalvoVexVideoRecentlyActivity : ZalvovexVideoBaseActivity(), RecentView, ItemClickListener {

    private var recentlyAdapter: RecentTvAdapter? = null
    lateinit var binding: ActivityIwawavideoRecentlyBinding

    /**
     * Only reveals the status view. The error code and message do not change what is shown.
     */
    override fun onError(errorCode: Int, msg: String?) {
        statusView?.visibility = View.VISIBLE
    }
    override fun initViews() {
        // Registering here is paired with the unregister in onDestroy. onMessageEvent receives
        // events only while the activity is registered.
        EventBus.getDefault().register(this)
        statusView = binding.multipleStatusView
        presenter.rootView = this
        loadRecently()
        binding.button.setOnClickListener(BackClickHandler(this, 2))
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    /**
     * Uses the same fail-fast lookup by ID as the main screen. The binding takes the root, the
     * back button, the recycler and the status view in that order, and the title view is only
     * checked for presence.
     */
    override fun inflateView(): View {
        val root = layoutInflater.inflate(R.layout.activity_iwawavideo_recently, null, false)
        val backButton = ViewBindings.findChildViewById<ImageView>(root, R.id.button) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(root.resources.getResourceName(R.id.button))
        )

        val recentlyTitle = ViewBindings.findChildViewById<TextView>(root, R.id.mRecently) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.mRecently)
            )
        )
        val recentlyRecyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.mRecentlyRecyclerView)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.mRecentlyRecyclerView)
                )
            )
        val statusView =
            ViewBindings.findChildViewById<MultipleStatusView>(root, R.id.multipleStatusView) ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.multipleStatusView)
                )
            )
        val binding = ActivityIwawavideoRecentlyBinding(
            root as LinearLayout,
            backButton,
            recentlyRecyclerView,
            statusView,
        )
        return binding.root.apply {
            this@ZalvoVexVideoRecentlyActivity.binding = binding
        }
    }

    private val presenter: RecentlyPresenter by lazy {
        RecentlyPresenter()
    }
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(this, 3)
    }

    /**
     * Creates the adapter, grid and decoration on the first call. Later calls, such as reloads
     * triggered by events, only replace the items, so the spacing decoration is added once.
     */
    override fun showRecentlyData(recentlyBean: ArrayList<KidTVRecently>) {
        statusView?.visibility = View.GONE
        binding.mRecentlyRecyclerView.visibility = View.VISIBLE
        statusView?.showContent()
        recentlyAdapter?.let {
            it.items = recentlyBean
            it.notifyDataSetChanged()
            println("setNewItemData")
        } ?: let {
            recentlyAdapter = RecentTvAdapter(this, recentlyBean)
            println("setRecentlyData")
            recentlyAdapter?.attachedActivity = this
            binding.mRecentlyRecyclerView.adapter = recentlyAdapter
            binding.mRecentlyRecyclerView.layoutManager = gridLayoutManager
            binding.mRecentlyRecyclerView.addItemDecoration(SpaceItemDecoration())
        }
    }

    /**
     * Reads synchronously on the calling thread while holding the database object's lock. The cast
     * requires the DAO to return an ArrayList or null. A null result is reported through onError
     * with code 0. Both callbacks go through presenter.rootView, which initViews sets just before
     * the first call.
     */
    fun loadRecently() {
        statusView?.visibility = View.VISIBLE
        binding.mRecentlyRecyclerView.visibility = View.GONE
        val db = database
        val kidId = database.activeKidId
        presenter.checkViewAttached()
        val list = synchronized(db) {
            db.kidDragDao.getRecent(kidId) as ArrayList<KidTVRecently>?
        }
        list?.let {
            presenter.rootView?.showRecentlyData(it)
        } ?: presenter.rootView?.onError(0, "数据为空")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery makes the reload touch the views on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RecentlyChangedEvent) {
        loadRecently()
    }

    /**
     * Any item that is not a KidTVRecently, including null, makes the cast throw. The bean is
     * rebuilt from the stored list id, name, thumbnail URL and count, with an empty video list.
     */
    override fun onItemClick(itemposition: Int, itemObject: Any?) {
        println("onItemClick")
        val kidTV: KidTVRecently = itemObject as KidTVRecently
        val intent = Intent(this, FolderVideoListActivity::class.java)
        val youtubePlayListBean = YoutubePlayListBean(
            ArrayList<YoutubeBean>(),
            kidTV.listId,
            kidTV.name,
            kidTV.thumbnailsUrl,
            kidTV.nums,
            null
        )
        intent.putExtra("youtube_playlist", youtubePlayListBean)
        intent.putExtra("position", itemposition)
        startActivity(intent)
    }

}
