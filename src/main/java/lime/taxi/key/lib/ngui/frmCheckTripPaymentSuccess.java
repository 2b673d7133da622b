package lime.taxi.key.lib.ngui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lime.taxi.key.id88.R;

/**
 * Shown once the card payment went through: a success note above the rating of frmCheckTrip.
 */
public class frmCheckTripPaymentSuccess extends frmCheckTrip {

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.frmchecktrippaymentsuccess, container, false);
	}

	@Override
	public String getTitle() {
		return getString(R.string.frmchecktrippaymentsuccess_title);
	}
}
