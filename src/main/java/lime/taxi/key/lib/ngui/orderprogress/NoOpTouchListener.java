package lime.taxi.key.lib.ngui.orderprogress;

import android.view.MotionEvent;
import android.view.View;

// Never consumes touch events
final class NoOpTouchListener implements View.OnTouchListener
{
    /**
     * The listener is stateless, so one shared instance serves every view.
     */
    public static final NoOpTouchListener INSTANCE;
    
    static {
        INSTANCE = new NoOpTouchListener();
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return false;
    }
}
