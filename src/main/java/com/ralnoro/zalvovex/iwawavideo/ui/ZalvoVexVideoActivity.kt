/*
 * Shows a horizontal strip of video categories above a two-column grid of playlists for the chosen
 * category. Choosing a category, the first load and pull-to-refresh all go through loadCategory,
 * which asks the presenter for data. The presenter answers through showHomeData, showEmpty or
 * onError, which switch between the status view and the swipe layout. binding is lateinit and is
 * set only in inflateView, so initViews and every callback depend on inflateView having run first.
 * Tapping a playlist opens FolderVideoListActivity with a YoutubePlayListBean extra built from
 * that item.
 */
package com.ralnoro.zalvovex.iwawavideo.ui

import zalvovex.video.adapter.CategoryVideoAdapter
import zalvovex.video.adapter.TitleListAdapter
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.PlaylistListResponse
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.TitleItem
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.VideoItem
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean
import com.ralnoro.zalvovex.iwawavideo.view.MultipleStatusView
import com.ralnoro.iwawahome2.ui.ButtonClickHandler
import contract.VideoView
import databinding.ActivityIwawavideoMainBinding
import listener.ClickHandler
import presenter.HomePresenter
import recycler.ItemClickListener
import recycler.SpaceItemDecoration

class ZalvoVexVideoActivity : ZalvovexVideoBaseActivity(), VideoView,
    ItemClickListener {

    private var videoAdapter: CategoryVideoAdapter? = null
    private var titleAdapter: TitleListAdapter? = null
    /**
     * Holds the last loaded response. onItemClick opens a playlist only once this is non-null,
     * which means after at least one successful load.
     */
    private var playlistResponse: PlaylistListResponse? = null
    lateinit var binding: ActivityIwawavideoMainBinding
    /**
     * Remembers the last requested key, so pull-to-refresh reloads the current category. It starts
     * at "shows", which is the first entry of categoryKeys.
     */
    private var category: String = "shows"
    /**
     * Stops the refresh spinner and shows the status view. Error code 1004 shows the no-network
     * state and any other code shows the generic error. The swipe layout was already hidden by
     * loadCategory.
     */
    override fun onError(errorCode: Int, msg: String) {
        binding.swipeRefreshLayout.isRefreshing = false
        statusView?.visibility = View.VISIBLE
        when (errorCode) {
            1004 -> {
                statusView?.showNoNetwork()
            }
            else -> {
                statusView?.showError()
            }
        }
    }

    /**
     * The first call creates the adapter and attaches the grid manager and the spacing decoration.
     * Later calls only swap the items and notify the adapter, so the decoration is added once
     * rather than stacking extra spacing on each reload.
     */
    override fun showHomeData(homeBean: PlaylistListResponse) {
        println("setHomeData------:$homeBean")
        binding.swipeRefreshLayout.isRefreshing = false
        statusView?.visibility = View.GONE
        binding.swipeRefreshLayout.visibility = View.VISIBLE
        this.playlistResponse = homeBean
        statusView?.showContent()
        videoAdapter?.apply {
            items = homeBean.items
            notifyDataSetChanged()
        } ?: let {
            videoAdapter = CategoryVideoAdapter(this, homeBean.items)
            videoAdapter?.attachedActivity = this
            binding.mRecyclerView.adapter = videoAdapter
            binding.mRecyclerView.layoutManager = gridLayoutManager
            binding.mRecyclerView.addItemDecoration(SpaceItemDecoration())
        }
    }

    override fun showEmpty() {
        statusView?.showEmpty()
    }

    /**
     * presenter.rootView must be set before loadCategory, or the presenter has no view to report
     * the result to.
     */
    override fun initViews() {
        statusView = binding.multipleStatusView
        // The three lists are matched by index. The loop runs over drawable.indices, so categoryKeys and
        // categoryLabels must be at least as long as drawable. categoryKeys holds the keys sent as "category";
        // categoryLabels holds the localized labels.
        val categoryKeys = listOf("shows", "learning", "music", "stories", "karaoke")
        val drawable = listOf<Int>(
            R.drawable.btn_category_shows, R.drawable.btn_category_learning,
            R.drawable.btn_category_music, R.drawable.btn_category_stories,
            R.drawable.btn_category_karaoke)
        val categoryLabels = listOf(getString(R.string.tv_category_shows),
             getString(R.string.tv_category_learning),
            getString(R.string.tv_category_music),
            getString(R.string.tv_category_stories),
            getString(R.string.tv_category_karaoke))

        // For example, index 0 yields TitleItem("shows", the shows label, btn_category_shows).
        val titleList = ArrayList<TitleItem>()
        for (i: Int in drawable.indices) {
            titleList.add(TitleItem(categoryKeys[i], categoryLabels[i], drawable[i]))
        }
        titleAdapter = TitleListAdapter(this, titleList)
        titleAdapter!!.attachedActivity = this
        binding.mTitleRecyclerView.adapter = titleAdapter
        binding.mTitleRecyclerView.layoutManager = linearLayoutManager
        binding.mTitleRecyclerView.itemAnimator = DefaultItemAnimator()
        presenter.rootView = this
        loadCategory(category)
        binding.button.setOnClickListener(ClickHandler(this, 0))
        binding.mRecently.setOnClickListener(ButtonClickHandler(this, 1))
        // Reloads the stored category rather than the default, so refreshing keeps the user's
        // current tab.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadCategory(category)
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }


    /**
     * Each view is looked up by ID and a NullPointerException naming the missing resource is
     * thrown, so a layout mismatch fails at inflation. Every lookup must succeed, even for views
     * that the binding does not hold.
     */
    override fun inflateView(): View {
        val root = layoutInflater.inflate(R.layout.activity_iwawavideo_main, null, false)
        val languageButton = ViewBindings.findChildViewById<Button>(root, R.id.btn_language) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(root.resources.getResourceName(R.id.btn_language))
        )
        val refreshButton = ViewBindings.findChildViewById<Button>(root, R.id.btn_refresh) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.btn_refresh)
            )
        )
        val backButton = ViewBindings.findChildViewById<ImageView>(root, R.id.button) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(root.resources.getResourceName(R.id.button))
        )
        val searchIcon = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_search) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.iv_search)
            )
        )
        val settingIcon = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_setting) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.iv_setting)
            )
        )
        val songsTypeLayout = ViewBindings.findChildViewById<RelativeLayout>(root, R.id.ll_type_songs) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.ll_type_songs)
            )
        )
        val categoryLayout = ViewBindings.findChildViewById<RelativeLayout>(root, R.id.lr_category) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.lr_category)
            )
        )
        val recentlyIcon = ViewBindings.findChildViewById<ImageView>(root, R.id.mRecently) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.mRecently)
            )
        )
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.mRecyclerView) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.mRecyclerView)
            )
        )
        val titleRecyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.mTitleRecyclerView)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.mTitleRecyclerView)
                )
            )
        val statusView =
            ViewBindings.findChildViewById<MultipleStatusView>(root, R.id.multipleStatusView) ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.multipleStatusView)
                )
            )
        val gameCenterLayout = ViewBindings.findChildViewById<LinearLayout>(root, R.id.rl_gamecenter) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.rl_gamecenter)
            )
        )
        val swipeRefreshLayout = ViewBindings.findChildViewById<SwipeRefreshLayout>(root, R.id.swipeRefreshLayout) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(R.id.swipeRefreshLayout)
            )
        )
        // The arguments are positional and must follow the binding's constructor order. The cast
        // throws ClassCastException if the layout root is not a LinearLayout.
        val binding = ActivityIwawavideoMainBinding(
            root as LinearLayout,
            backButton,
            recentlyIcon,
            recyclerView,
            titleRecyclerView,
            statusView,
            swipeRefreshLayout
        )
        // The field is assigned before the view is returned, so binding is ready by the time
        // initViews runs.
        return binding.root.apply {
            this@ZalvoVexVideoActivity.binding = binding
        }
    }

    /**
     * The presenter is created on first use, in initViews, and the same instance serves every
     * later request.
     */
    private val presenter: HomePresenter by lazy {
        HomePresenter()
    }
    /**
     * Two columns. The manager is created only when the first data arrives in showHomeData.
     */
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(this, 2)
    }
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Shows the status view and hides the content while the request is pending. The linked map
     * keeps the query order lang, category, version. showHomeData or onError later reverses the
     * visibility.
     */
    fun loadCategory(category: String) {
        statusView?.visibility = View.VISIBLE
        binding.swipeRefreshLayout.visibility = View.GONE
        this.category = category
        val map = linkedMapOf<String, String>(
            "lang" to getLanguage(),
            "category" to category,
            "version" to "2"
        )
        presenter.requestHomeData(map, false)
    }

    /**
     * A TitleItem moves the highlight and reloads that category. A VideoItem is turned into a
     * YoutubePlayListBean that carries the playlist id, the title, the medium thumbnail URL and
     * the item count, with an empty video list and a null last argument. Any other type is
     * ignored.
     */
    override fun onItemClick(itemposition: Int, itemObject: Any?) {
        if (itemObject is TitleItem) {
            titleAdapter?.let {
                // A full notify lets both the previously selected and the newly selected title
                // redraw.
                it.selectedIndex = itemposition
                it.notifyDataSetChanged()
            }
            loadCategory(itemObject.category)
        }else if (itemObject is VideoItem) {
            val intent = Intent(this, FolderVideoListActivity::class.java)
            playlistResponse?.apply {
                val item = itemObject
                val youtubePlayListBean = YoutubePlayListBean(
                    ArrayList(),
                    item.id,
                    item.snippet.title,
                    item.snippet.thumbnails.medium.url,
                    item.contentDetails.itemCount,
                    null
                )
                intent.putExtra("youtube_playlist", youtubePlayListBean)
                startActivity(intent)
            }
        }
    }

}
