package contract

import com.ralnoro.iwawahome2.beans.KidTVRecently

/**
 * What the recently watched screen is shown through.
 */
interface RecentView {
    fun showRecentlyData(recentlyBean: ArrayList<KidTVRecently>)
    fun onError(errorCode: Int, msg: String?)
}
