/*
 * Touch listener that returns false for every event, so the view still handles each touch.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.view.MotionEvent
import android.view.View

internal object NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return false
    }
}
