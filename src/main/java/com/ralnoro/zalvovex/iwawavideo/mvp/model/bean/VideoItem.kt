/*
 * Data holder pairing a video id with its content details and snippet.
 */
package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

data class VideoItem(
    var contentDetails: ContentDetails,
    var id: String,
    var snippet: Snippet
)
