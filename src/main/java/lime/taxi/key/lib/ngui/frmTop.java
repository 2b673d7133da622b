/*
 * Shows the frmtop layout. When this activity is the task root, it waits one second, asks the
 * order state to restore itself, and then finishes. If other activities lie below it in the task,
 * it finishes at once.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.os.Handler;

import lime.taxi.key.id88.R;

public class frmTop extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmtop);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not being the task root means an existing task lies below, so this activity closes
        // without restoring the order state.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                getServiceManager().getOrderState().onRestoreState();
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delayed start is posted again on the next resume.
        handler.removeCallbacksAndMessages(null);
    }
}
