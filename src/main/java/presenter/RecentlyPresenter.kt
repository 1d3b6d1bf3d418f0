package presenter

import contract.RecentView

/**
 * The recently watched screen reads the database itself and reports through this presenter's rootView.
 */
class RecentlyPresenter : BasePresenter<RecentView>()
