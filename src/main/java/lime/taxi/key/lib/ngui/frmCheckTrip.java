/*
 * Post-trip review screen where the user rates the driver with stars and an optional comment. OK
 * sends the rating and comment only when at least one star is set, and then moves the order state
 * on in every case. Choosing one or two stars shows a warning view. When bonuses or coupons are
 * enabled and a short inviter text exists, the screen shows an invite line with a tinted, animated
 * gift icon that opens the invite screen; otherwise both are hidden.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class frmCheckTrip extends frmCheckTripBase {
	
	/**
	 * Nothing is refreshed on this screen; its content is set once in onCreateView.
	 */
	@Override
	protected void refreshView() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateView(inflater, container);
        ButterKnife.bind(this, view);

		// OK sends whatever comment is in the field along with the current rating.
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendFeedback(edCommentTrip.getText().toString());
			}
		});
		rbVoditel.setOnRatingBarChangeListener(ratingChangeListener);
        llRatingAndDone.setVisibility(View.VISIBLE);
		if ((getService().getSettings().getCurrentConfig().isBonusEnabled() || getService().getSettings().getCurrentConfig().isCouponEnabled())
                && getService().getSettings().getCurrentConfig().getBonusInfoRef() != null
                && getService().getSettings().getCurrentConfig().getBonusInfoRef().getRefBonusInviterInfoShort() != null) {
            // The inviter text is followed by a link-styled label built with Html.fromHtml, and
            // tapping the text view opens the invite screen through onClickInviteFriends.
            tvInfoInvite.setText(Html.fromHtml(getService().getSettings().getCurrentConfig().getBonusInfoRef().getRefBonusInviterInfoShort() + " <a href=\"\">" + getString(R.string.frmchecktrip_detail_link) + "</a>"));
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    null,
                    new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.selectableItemBackground},
                    0, 0);
            // Index 1 of the requested attributes is textColorSecondary, and black is used if the
            // theme gives none.
            int color = typedArray.getColor(1, getResources().getColor(R.color.Black));
            // The TypedArray is recycled right after the read, as the platform requires.
            typedArray.recycle();
            // SRC_IN paints the icon in that single colour while keeping its shape.
            ivGift.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.ringing);
            ivGift.startAnimation(shake);
        }
        else {
            tvInfoInvite.setVisibility(View.GONE);
            ivGift.setVisibility(View.GONE);
        }
        return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.frmchecktrip_title);
	}

    private void sendFeedback(String comment) {
        // The float rating is truncated, so 3.5 stars is sent as 3.
        int tripRating = (int)rbVoditel.getRating();
        ParamRespOrderInfo paramRespOrderInfo = getService().getOrderState().getOrderInfo();
        String refid = paramRespOrderInfo.getRefId();
        // With no stars, neither rating nor comment is sent and the rating block stays visible.
        if (tripRating > 0) {
            getService().rateAutoAsync(tripRating, refid, comment);
            SnackbarHelper.showSnackbarRes(getView(), R.string.rate_success);
            llRating.setVisibility(View.GONE);
        }
        // Runs whether or not a rating was sent, so OK moves the order state on either way.
        getService().getOrderState().onNewOrder(false);
    }

	@BindView(R.id.llRating)
	LinearLayout llRating;
	@BindView(R.id.btnOK)
	Button btnOK;
	@BindView(R.id.edCommentTrip)
	EditText edCommentTrip;
	@BindView(R.id.tvBlackListWarn)
	View tvBlackListWarn;
	@BindView(R.id.rbVoditel)
	RatingBar rbVoditel;
    @BindView(R.id.llRatingAndDone)
    LinearLayout llRatingAndDone;
    @BindView(R.id.tvInfoInvite)
    TextView tvInfoInvite;
    @BindView(R.id.ivGift)
    ImageView ivGift;

    private final RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Matches 1 to 2 stars, including a half step, with a small margin for float error.
            // Zero and higher ratings hide the warning.
            if (rating > 0.99 && rating < 2.01) {
                tvBlackListWarn.setVisibility(View.VISIBLE);
            }
            else {
                tvBlackListWarn.setVisibility(View.GONE);
            }
		}
    };

    @OnClick(R.id.tvInfoInvite)
    public void onClickInviteFriends() {
        startActivity(new Intent(getActivity(), frmInviteFriends.class));
    }

}
