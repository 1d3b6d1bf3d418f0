package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

/**
 * A playlist's title and thumbnails.
 */
data class Snippet(
    var title: String,
    var thumbnails: Thumbnails
)

/**
 * Only the medium size is shown.
 */
data class Thumbnails(
    var medium: Thumbnail
)

data class Thumbnail(
    var url: String
)
