package com.ralnoro.zalvovex.iwawavideo.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.OnItemClickCallback
import com.google.android.youtube.player.YouTubePlayerView
import com.ralnoro.iwawahome2.ui.BackClickHandler
import com.ralnoro.iwawahome2.ui.ButtonClickHandler
import com.ralnoro.zalvovex.iwawahome.R
import com.ralnoro.zalvovex.iwawavideo.base.ZalvovexVideoBaseActivity
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubeBean
import zalvovex.video.adapter.YoutubePlayerAdapter

/**
 * Plays the videos of a playlist: extra "youtube_playlist_data" is the list, "youtube_playlist_position" the one
 * to start with. The queue beside the player marks the playing video; a tap plays another one.
 */
class YouTubePlayerActivity : ZalvovexVideoBaseActivity(), OnItemClickCallback {
    /** Read by ButtonClickHandler kind 2, which toggles the sound. */
    @JvmField
    var soundOn = true
    private var playerView: YouTubePlayerView? = null
    private var adapter: YoutubePlayerAdapter? = null

    override fun inflateView(): View = layoutInflater.inflate(R.layout.activity_youtube_player, null, false)

    override fun initViews() {
        @Suppress("UNCHECKED_CAST")
        val videos = intent.getSerializableExtra("youtube_playlist_data") as? ArrayList<YoutubeBean>
        if (videos.isNullOrEmpty()) {
            finish()
            return
        }
        playerView = findViewById(R.id.mYoutubePlayerView)
        requireViewById<View>(R.id.button).setOnClickListener(BackClickHandler(this, 3))
        requireViewById<View>(R.id.mSound).setOnClickListener(ButtonClickHandler(this, 2))
        adapter = YoutubePlayerAdapter(this, videos).apply { attachedActivity = this@YouTubePlayerActivity }
        val queue = requireViewById<RecyclerView>(R.id.mYoutubePlayerRecyclerView)
        queue.layoutManager = LinearLayoutManager(this)
        queue.adapter = adapter
        play(intent.getIntExtra("youtube_playlist_position", 0).coerceIn(0, videos.size - 1))
    }

    fun play(index: Int) {
        val queue = adapter ?: return
        queue.selectedIndex = index
        queue.notifyDataSetChanged()
        playerView?.loadVideo(queue.items[index].id)
    }

    fun setVolume(volume: Float) {
        playerView?.setVolume(volume)
        soundOn = volume > 0f
        requireViewById<View>(R.id.mSound).isSelected = !soundOn
    }

    override fun onItemClick(itemposition: Int, itemObject: Any?) {
        play(itemposition)
    }
}
