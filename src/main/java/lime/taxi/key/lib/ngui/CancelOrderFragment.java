/*
 * Shows why the current order was cancelled, taking the reason from the service's order state. The
 * OK button and the back key both call onNewOrder(false) on that state.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lime.taxi.key.id88.R;

public class CancelOrderFragment extends BaseFragment {
    TextView reasonView;
    TextView commentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmcancelorder, container, false);

        reasonView = (TextView) view.findViewById(R.id.tvReason);
        commentView=  (TextView) view.findViewById(R.id.tvComment);

        // INVISIBLE hides the comment but keeps its space in the layout, which GONE would not.
        commentView.setVisibility(View.INVISIBLE);

        reasonView.setText(getService().getOrderState().getOrderInfo().getCancel_reason());
        Button btnOk = (Button) view.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getService().getOrderState().onNewOrder(false);
            }
        });

		return view;
	}


    @Override
    public boolean onBackPressed2() {
        getService().getOrderState().onNewOrder(false);
        // Returns true after resetting the order state, so the back press counts as handled.
        return true;
    }
}
