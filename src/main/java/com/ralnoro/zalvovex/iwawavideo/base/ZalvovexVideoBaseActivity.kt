package com.ralnoro.zalvovex.iwawavideo.base

import android.os.Bundle
import android.view.View
import app.data.HomeDataStore
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2
import com.ralnoro.zalvovex.iwawavideo.view.MultipleStatusView
import java.util.Locale

/**
 * Base of the Kids TV screens: onCreate shows inflateView() (or createContentView()) and then runs initViews()
 * (or initData()). statusView (also named mStatusView) shows loading, empty and error states.
 */
open class ZalvovexVideoBaseActivity : HomeBaseActivity2() {
    var statusView: MultipleStatusView? = null
    var mStatusView: MultipleStatusView?
        get() = statusView
        set(value) {
            statusView = value
        }

    /** A view a screen shows while a further page loads; none unless the screen sets one. */
    var loadingView: View? = null

    val database: HomeDataStore
        get() = dataManager

    fun homeDataStore(): HomeDataStore = dataManager

    /** The language code sent to the video API, from the device locale (e.g. "en"). */
    fun getLanguage(): String = Locale.getDefault().language

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateView())
        initViews()
    }

    open fun inflateView(): View? = createContentView()

    open fun createContentView(): View? = null

    open fun initViews() {
        initData()
    }

    open fun initData() {
    }
}
