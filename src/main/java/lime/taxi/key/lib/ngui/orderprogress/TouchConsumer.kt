package lime.taxi.key.lib.ngui.orderprogress

import android.view.MotionEvent
import android.view.View

// Swallows every touch so the map cannot be moved by the user.
internal object TouchConsumer : View.OnTouchListener {

    /**
     * Returning true marks every event handled, including the initial down.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
