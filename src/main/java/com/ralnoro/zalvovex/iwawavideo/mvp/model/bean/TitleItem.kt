package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

/**
 * One category button: category is the key sent to the API, name its label, icon a drawable id.
 */
data class TitleItem(
    var category: String,
    var name: String,
    var icon: Int
)
