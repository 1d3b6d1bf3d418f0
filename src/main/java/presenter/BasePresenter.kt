package presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A presenter reports to its rootView, which the screen sets before the first request; disposables holds the
 * requests in flight.
 */
open class BasePresenter<V> {
    var rootView: V? = null
    val disposables = CompositeDisposable()

    fun checkViewAttached() {
        if (rootView == null) throw IllegalStateException("Call presenter.rootView = view before requesting data")
    }
}
