/*
 * Shows the user's inviter code and lets them share it. Tapping the code copies the full invite
 * text to the clipboard and shows a snackbar. The invite button opens the system share chooser
 * with the same text. buildInviteText builds that text from the bonus template in the config held
 * by this activity, filling in the inviter code. Opening the form is reported to analytics only on
 * a fresh start.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

public class frmInviteFriends extends BaseActivity {

	@BindView(R.id.tvInfoInvite)
	TextView tvInfoInvite;

	@BindView(R.id.tvPromoCode)
	TextView tvPromoCode;

	@BindView(R.id.llInviteTitle)
	LinearLayout llInviteTitle;

	@BindView(R.id.btnCancel)
	Button btnCancel;

	@BindView(R.id.btnInvite)
	Button btnInvite;

	OrderController orderController = OrderController.getInstance();
	/**
	 * This is read once, when the activity object is built, and buildInviteText and onCreate use
	 * it later. The share listener instead reads the config at click time for the subject.
	 */
	ParamRespConfig config = orderController.getSettings().getCurrentConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frminvitefriends);
		ButterKnife.bind(this);

		// Both the bonus info and its inviter text must be non-null, or the view keeps its layout
		// text.
		if (config.getBonusInfoRef() != null && config.getBonusInfoRef().getRefBonusInviterInfo() != null) {
			tvInfoInvite.setText(Html.fromHtml(config.getBonusInfoRef().getRefBonusInviterInfo()));
		}

		final String inviteCode = config.getClientInfo().getRefInviterCode();
		tvPromoCode.setText(inviteCode);
		tvPromoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ClipboardManager myClipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
				// The clipboard receives the whole invite text, not just the code, while the
				// snackbar names only the code.
				myClipboard.setText(buildInviteText());
				SnackbarHelper.showSnackbar(llInviteTitle, getString(R.string.frminvitefriends_promocodecopiedtoclipboard, inviteCode));
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setupInviteButton();

		// Skipped when the activity is recreated, so a rotation does not count as another opening.
		if (savedInstanceState == null) {
			getServiceManager().getAnalyticsReporter().reportInviteFormOpened();
		}

	}

	private void setupInviteButton() {

		// The subject comes from the config at click time, while the body comes from the stored
		// config through buildInviteText.
		final View.OnClickListener shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getServiceManager().getAnalyticsReporter().reportInviteSubmit("other");
				final Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// A current config without bonus info gives no subject.
				ParamRespConfig current = getServiceManager().getSettings().getCurrentConfig();
				if (current.getBonusInfoRef() != null)
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, current.getBonusInfoRef().getRefBonusInviteInfoSubj());
				sendIntent.putExtra(Intent.EXTRA_TEXT, buildInviteText());
				sendIntent.setType("text/plain");
				// The chooser makes the system show the list of target apps on every tap.
				startActivity(Intent.createChooser(sendIntent, getString(R.string.frminvitefriends_invitefriends_title)));
			}
		};

		final Drawable shareDrawable = getResources().getDrawable(R.drawable.share);
		// SRC_IN keeps the icon's shape and replaces its colour with the inverse primary text
		// colour.
		shareDrawable.setColorFilter(getResources().getColor(R.color.theme_text_primary_inverse), PorterDuff.Mode.SRC_IN);
		btnInvite.setCompoundDrawablesWithIntrinsicBounds(null, null, shareDrawable, null);
		btnInvite.setOnClickListener(shareClickListener);

	}

	/**
	 * Passes the same code four times, so the template may use it in up to four %s placeholders.
	 * Any arguments the template does not use are ignored. Without bonus info there is no
	 * template, and the text is the code alone.
	 */
	private String buildInviteText() {
		if (config.getBonusInfoRef() == null)
			return config.getClientInfo().getRefInviterCode();
		// A template with a fifth %s makes String.format throw MissingFormatArgumentException.
		return String.format(config.getBonusInfoRef().getRefBonusInviteInfoBody(),
				config.getClientInfo().getRefInviterCode(),
				config.getClientInfo().getRefInviterCode(),
				config.getClientInfo().getRefInviterCode(),
				config.getClientInfo().getRefInviterCode());
	}

}
