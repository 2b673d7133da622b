package lime.taxi.key.lib.ngui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lime.taxi.key.id88.R;

/**
 * Base of the screens shown once the trip is over. They share the frmchecktrip layout; each shows
 * its own part of it.
 */
public abstract class frmCheckTripBase extends BaseFragment {

	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.frmchecktrip, container, false);
	}

	/**
	 * Called on every resume, after the view is bound.
	 */
	protected void refreshView() {
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
	}
}
