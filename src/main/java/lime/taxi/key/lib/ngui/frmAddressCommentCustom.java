/*
 * Screen where the user types a comment for the address held by the settings' AddressProvider,
 * with that address's first line shown above the field. The OK button, the keyboard's Done action
 * and a released Enter key all lead to onClickBtnOk. It demands a non-blank comment unless the
 * address is a CustomAddress. Saving hands the trimmed text to the provider and pops the activity
 * back to the tag named by the provider's query. The keyboard is shown on resume and hidden on
 * pause.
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
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;

public class frmAddressCommentCustom extends BaseFragment {

	public static frmAddressCommentCustom newInstance() {
		return new frmAddressCommentCustom();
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

		// Read once per view; onClickBtnOk and saveComment use this same provider.
		addressProvider = getService().getSettings().getAddressProvider();
		tvAddress.setText(addressProvider.getAddress().toAddressDisplay().getFirstLine());
		if (addressProvider.getAddress() instanceof CustomAddress){
			tvInfo.setText(R.string.frmaddresscomment_descr_map_adr);
		}
		
		return view;
	}
	
	@Override
	public String getTitle() {
		// Reads the provider from settings directly rather than from the field, which is set only
		// once the view exists.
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
		// Whitespace counts as empty: "  " trims to "" and is rejected with a snackbar unless the
		// address is a CustomAddress.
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

	private void saveComment(){
		addressProvider.withComment(edComment.getText().toString().trim());

		// The cast needs getActivity() to return a frmRedirect. Anything else throws ClassCastException.
		frmRedirect redirect = (frmRedirect) getActivity();
		redirect.popToTag(addressProvider.getQuery().getReturnTag());
	}
}
