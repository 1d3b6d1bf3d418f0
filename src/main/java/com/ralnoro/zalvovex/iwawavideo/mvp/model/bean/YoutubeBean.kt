/*
 * Serializable song record; the id is mutable, the other string fields are fixed.
 */
package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

import java.io.Serializable

data class YoutubeBean (
        var id: String,
        val url: String,
        val songName: String,
        val duration: String) :
        Serializable {}
