package lime.taxi.key.lib.ngui;

import android.os.Bundle;

import butterknife.ButterKnife;

import lime.taxi.key.id88.R;

/**
 * Shown in the stopped state: the server refused the app's protocol version. OK and back both
 * leave that state through onStart, which ends the app's run.
 */
public class WrongApiVersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmwrongapiversion);
        ButterKnife.bind(this);
    }

    void onOkButtonClick() {
        getServiceManager().getOrderState().onStart();
    }

    @Override
    public void onBackPressed() {
        onOkButtonClick();
    }
}
