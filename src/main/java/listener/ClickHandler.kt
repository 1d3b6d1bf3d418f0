package listener

import android.app.Activity
import android.view.View

/**
 * Click listener of the Kids TV home screen; kind 0 is its back button, which closes the screen.
 */
class ClickHandler(val target: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> target.finish()
        }
    }
}
