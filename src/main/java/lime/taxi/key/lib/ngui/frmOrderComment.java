/*
 * Edits the comment of the order being composed. The field starts with the order's current
 * comment, with the cursor at the end. The keyboard's Done action, the Enter key and the OK button
 * all lead to saveComment. saveComment writes the trimmed text back and leaves the screen. The
 * keyboard is shown on resume and hidden on pause.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import lime.taxi.key.id88.R;

public class frmOrderComment extends BaseFragment {

	@BindView(R.id.edComment)
	EditText edComment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.frmordercomment, container, false);
		ButterKnife.bind(this, result);
		edComment.setText(getService().getOrderState().composing.getData().getComment());
		edComment.setSelection(edComment.getText().length());
		edComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveComment();
					return true;
				}
				return false;
			}
		});
		edComment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					saveComment();
					// Returning true swallows Enter, so it saves instead of adding a new line.
					return true;
				}
				return false;
			}
		});
		View btnOK = result.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveComment();
			}
		});
		return result;
	}

	@Override
	public String getTitle() {
		return getString(R.string.frmordercomment_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		showKeyboard(edComment);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hiding the keyboard on pause keeps it from staying open over the screen shown after
		// popBackStack.
		hideKeyboard(edComment);
	}

	private void saveComment() {
		// Trimming turns "  near gate  " into "near gate", and a comment of only spaces into an
		// empty string. The change is stored before popBackStack leaves the fragment.
		getService().getOrderState().composing.getData().setCommentRaw(edComment.getText().toString().trim());
		popBackStack();
	}

}
