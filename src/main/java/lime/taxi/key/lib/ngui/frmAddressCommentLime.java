/*
 * Comment-entry screen for the address held by the settings' AddressProvider. It names CityAddress
 * and CustomAddress entries in its info line and clears a CityAddress on back. Submission comes
 * from the OK button, the keyboard's Done action or a released Enter key, and goes through
 * onClickBtnOk. That method rejects a blank comment unless the address is a CustomAddress. Saving
 * passes the trimmed comment to the provider and pops back to the query's return tag through the
 * activity.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.CityAddress;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;

public class frmAddressCommentLime extends BaseFragment {

	public static frmAddressCommentLime newInstance() {
		return new frmAddressCommentLime();
	}
	
	@BindView(R.id.edComment) EditText edComment;
    @BindView(R.id.tvInfo) TextView tvInfo;
    @BindView(R.id.tvAddress) TextView tvAddress;
	
	private AddressProvider addressProvider;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frmaddresscomment, container, false);
                ButterKnife.bind(this, view);
		
		edComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Done on the soft keyboard submits the same way as the OK button.
		edComment.setOnEditorActionListener(((v, actionId, event) -> { if (actionId == EditorInfo.IME_ACTION_DONE) {
			onClickBtnOk();
			return true;
		}
		return false; }));
		edComment.setOnKeyListener(((v, keyCode, event) -> {
			if (keyCode== KeyEvent.KEYCODE_ENTER) {
				// the key-down is taken too, and only the key-up submits
				if (event.getAction() == KeyEvent.ACTION_UP)
					onClickBtnOk();
				return true;
			}
			return false;
		}));	

		// Read once per view; onClickBtnOk, saveComment and onBackPressed2 all use this same
		// provider.
		addressProvider = getService().getSettings().getAddressProvider();
		tvAddress.setText(addressProvider.getAddress().toAddressDisplay().getFirstLine());
		// When the address is of neither type, tvInfo keeps the text from the layout.
		if (addressProvider.getAddress() instanceof CityAddress){
			tvInfo.setText(R.string.frmaddresscomment_descr_city);
		}
		if (addressProvider.getAddress() instanceof CustomAddress){
			tvInfo.setText(R.string.frmaddresscomment_descr_map_adr);
		}
		
		return view;
	}
	
	@Override
	public String getTitle() {
		// Reads the provider from settings directly, since the field is set only in onCreateView.
		return getService().getSettings().getAddressProvider().getQuery().getFrmTitle();
	}

	@Override
	public void onResume() {
		super.onResume();
		showKeyboard(edComment);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(edComment);
	}

	@OnClick(R.id.btnOK)
	public void onClickBtnOk(){
		// Whitespace counts as empty: "  " trims to "" and gets the need-comment snackbar unless
		// the address is a CustomAddress.
		if (TextUtils.isEmpty(edComment.getText().toString().trim())){
			if (!(addressProvider.getAddress() instanceof CustomAddress)){
				SnackbarHelper.showSnackbarRes(getView(), R.string.addr_need_comment);
			} else {
				((CustomAddress) addressProvider.getAddress()).setUseDefaultName(true);
				saveComment();
			}
		} else {
			saveComment();
		}
	}

	@Override
	public boolean onBackPressed2() {
		// Backing out with a CityAddress removes it from the provider; other address types stay
		// set.
		if (addressProvider.getAddress() instanceof CityAddress)
			addressProvider.setAddress(null);
        // Returns the base result, false, in every case.
        return super.onBackPressed2();
    }

	private void saveComment(){
		addressProvider.withComment(edComment.getText().toString().trim());

		// The cast needs getActivity() to return a frmRedirect. Anything else throws ClassCastException.
		frmRedirect redirect = (frmRedirect) getActivity();
		redirect.popToTag(addressProvider.getQuery().getReturnTag());
	}
}
