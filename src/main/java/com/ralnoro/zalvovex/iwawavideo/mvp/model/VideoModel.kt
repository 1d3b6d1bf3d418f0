package com.ralnoro.zalvovex.iwawavideo.mvp.model

import android.os.Handler
import android.os.Looper
import app.net.ApiHosts
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.PlaylistListResponse
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.Executor

/**
 * The Kids TV web API: the playlists of a category and the videos of a playlist, page by page. Each request runs
 * on an I/O thread and its result or error is delivered on the main thread. Each map entry becomes one query
 * parameter; null values are left out.
 */
class VideoModel {

    fun requestHomeData(params: Map<String, String?>): Observable<PlaylistListResponse> =
        request("iwawavideo/v0/playlists", params, PlaylistListResponse::class.java)

    fun requestYoutubeData(params: Map<String, String?>): Observable<YoutubePlayListBean> =
        request("iwawavideo/v0/playlistItems", params, YoutubePlayListBean::class.java)

    private fun <T : Any> request(path: String, params: Map<String, String?>, type: Class<T>): Observable<T> =
        Observable.fromCallable {
            val url = ApiHosts.url(baseUrl + path).toHttpUrl().newBuilder()
            params.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value) }
            client.newCall(Request.Builder().url(url.build()).build()).execute().use { response ->
                if (!response.isSuccessful) throw ServerException(response.code)
                gson.fromJson(response.body!!.string(), type) ?: throw JsonParseException("empty answer")
            }
        }.subscribeOn(Schedulers.io()).observeOn(mainThread)

    /** A non-2xx answer of the server. */
    class ServerException(val code: Int) : IOException("HTTP $code")

    companion object {
        /** Where the API is served; the api.server setting (ApiHosts) points it at another server. */
        @JvmStatic
        var baseUrl = "https://api.company.example/"

        const val UNKNOWN_ERROR = 1002
        const val SERVER_ERROR = 1003
        const val NETWORK_ERROR = 1004

        private val client = OkHttpClient()
        private val gson = Gson()
        private val mainHandler = Handler(Looper.getMainLooper())
        private val mainThread = Schedulers.from(Executor { mainHandler.post(it) })

        /** The error code the screens tell apart: 1004 is no network. */
        @JvmStatic
        fun errorCode(error: Throwable): Int = when (error) {
            is ServerException, is JsonParseException -> SERVER_ERROR
            is IOException -> NETWORK_ERROR
            else -> UNKNOWN_ERROR
        }
    }
}
