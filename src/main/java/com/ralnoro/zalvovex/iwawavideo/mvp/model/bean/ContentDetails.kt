package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

/**
 * itemCount is the number of videos in the playlist.
 */
data class ContentDetails(
    var itemCount: Int
)
