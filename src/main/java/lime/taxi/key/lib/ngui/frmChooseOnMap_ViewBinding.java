/*
 * Binds the fragment's annotated view fields by resource id and attaches its two click handlers.
 * The constructor fills the fields and listeners. `unbind` clears them and forgets the target, and
 * a second call throws `IllegalStateException`. The clicked views are kept so their listeners can
 * be removed later.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mapbox.mapboxsdk.maps.MapView;

import lime.taxi.key.id88.R;

public class frmChooseOnMap_ViewBinding implements Unbinder {
	private frmChooseOnMap target;

	private View currentLocationView;
	private View okView;

	public frmChooseOnMap_ViewBinding(final frmChooseOnMap target, View source) {
		this.target = target;

		View view;
		target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
		target.tvFirstLine = Utils.findRequiredViewAsType(source, R.id.tvFirstLine, "field 'tvFirstLine'", TextView.class);
		target.tvSecondLine = Utils.findRequiredViewAsType(source, R.id.tvSecondLine, "field 'tvSecondLine'", TextView.class);
		target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
		target.ivCurrent = Utils.findRequiredViewAsType(source, R.id.ivCurrent, "field 'ivCurrent'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.fbCurrentLocation, "method 'onCurrentLocationClick'");
		currentLocationView = view;
		// The debouncing listeners drop rapid repeat clicks, so a double tap on either button, OK
		// included, does not act twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCurrentLocationClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.btnOK, "method 'onOkClick'");
		okView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOkClick();
			}
		});
	}

	@Override
	public void unbind() {
		frmChooseOnMap target = this.target;
		// A null target means the bindings were already cleared, so a second unbind fails here
		// instead of running again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mapView = null;
		target.tvFirstLine = null;
		target.tvSecondLine = null;
		target.ivIcon = null;
		target.ivCurrent = null;

		// Removing the listeners keeps the buttons from calling into the fragment after its view
		// has been destroyed.
		currentLocationView.setOnClickListener(null);
		currentLocationView = null;
		okView.setOnClickListener(null);
		okView = null;
	}
}
