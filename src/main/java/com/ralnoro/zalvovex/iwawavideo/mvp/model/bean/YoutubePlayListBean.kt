/*
 * Serializable playlist page holding its songs, identity fields and a nullable next-page token, so
 * it fits in Intent extras.
 */
package com.ralnoro.zalvovex.iwawavideo.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

data class YoutubePlayListBean(
    var youtubeBean: ArrayList<YoutubeBean>,
    var playlistId: String?,
    var playlistName: String,
    var playlistUrl: String,
    var playlistNums: Int,
    var nextPageToken: String?) : Serializable {
}
