package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

/**
 * The playlists of one category, as the video API answers them.
 */
data class PlaylistListResponse(
    var items: MutableList<VideoItem>
)
