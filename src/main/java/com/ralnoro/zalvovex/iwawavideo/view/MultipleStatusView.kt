package com.ralnoro.zalvovex.iwawavideo.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ralnoro.zalvovex.iwawahome.R

/**
 * Shows one state in place of a list: a spinner while loading, or a message for empty, error and no network.
 * showContent clears it.
 */
class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val loadingView = ProgressBar(context)
    val messageView = TextView(context)

    init {
        messageView.gravity = Gravity.CENTER
        messageView.textSize = 18f
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showContent()
    }

    fun showLoading() = show(true, 0)

    fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    fun showEmpty() = show(false, R.string.tv_status_empty)

    fun showError() = show(false, R.string.tv_status_error)

    fun showNoNetwork() = show(false, R.string.tv_status_no_network)

    fun showContent() = show(false, 0)

    private fun show(loading: Boolean, message: Int) {
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        messageView.visibility = if (message != 0) View.VISIBLE else View.GONE
        if (message != 0) messageView.setText(message)
    }
}
