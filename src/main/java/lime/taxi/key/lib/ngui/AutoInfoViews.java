/*
 * Turns an AutoInfo record into display text and binds it to an order's car card: description
 * strings, the number plate, the driver line, the star rating and the car photo. bindAutoInfo is
 * the main entry point. It picks a plate layout from the number's shape, fills the text views,
 * then calls bindRating on the same view. The description helpers share appendYear, which reads
 * its format from the ClientApplication singleton, so the application must be initialised before
 * any of them run.
 */
package lime.taxi.key.lib.ngui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.ImageLoaderHolder;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;

public class AutoInfoViews {
    /**
     * One Cyrillic letter, three digits, two letters, then a two- or three-digit region. The first
     * six characters are the plate and the rest is the region.
     */
    private static final String PLATE_WITH_REGION = "^([а-яА-Я]\\d\\d\\d[а-яА-Я][а-яА-Я])(\\d\\d\\d?)$";

    /**
     * Builds the model, then the color and the year when they are present. For example, a model, a
     * color and year 2012 give the model, a comma, the color, then the autoinfo_year text filled
     * with 2012. Used for the card's tvAutoInfo line.
     */
    private static String describeCar(AutoInfo ai) {
        StringBuffer res = new StringBuffer();
        res.append(ai.getAuto_model());
        if (!TextUtils.isEmpty(ai.getAuto_color())) {
            res.append(", ");
            res.append(ai.getAuto_color());
        }
        appendYear(res, ai.getYear());
        return res.toString();
    }

    /**
     * Like describeCar, but also appends the plate number and the driver name, each after a comma
     * and each skipped when empty. The model is appended unconditionally, so it always comes
     * first.
     */
    public static String describeCarFull(AutoInfo ai) {
        StringBuffer res = new StringBuffer();
        res.append(ai.getAuto_model());
        if (!TextUtils.isEmpty(ai.getAuto_color())) {
            res.append(", ");
            res.append(ai.getAuto_color());
        }
        appendYear(res, ai.getYear());
        if (!TextUtils.isEmpty(ai.getAuto_number())) {
            res.append(", ");
            res.append(ai.getAuto_number());
        }
        if (!TextUtils.isEmpty(ai.getVoditelname())) {
            res.append(", ");
            res.append(ai.getVoditelname());
        }
        return res.toString();
    }

    /**
     * A year of 0 means unknown and adds nothing. Otherwise the autoinfo_year format string is
     * filled with the year, so any separator before the year comes from that resource.
     */
    private static void appendYear(StringBuffer res, int year) {
        ClientApplication app = ClientApplication.getInstance();
        if (year != 0) {
            res.append(String.format(app.getString(R.string.autoinfo_year), year));
        }
    }

    public static String describeCarShort(AutoInfo ai) {
        StringBuffer res = new StringBuffer();
        res.append(ai.getAuto_model());
        if (!TextUtils.isEmpty(ai.getAuto_color())) {
            res.append(", ");
            res.append(ai.getAuto_color());
        }
        appendYear(res, ai.getYear());
        return res.toString();
    }

    public static void bindAutoInfo(AutoInfo ai, View view) {
        TextView tvAutoInfo = (TextView) view.findViewById(R.id.tvAutoInfo);
        TextView tvDriverInfo = (TextView) view.findViewById(R.id.tvDriverInfo);
        ViewStub autonum = (ViewStub) view.findViewById(R.id.stub_autonum);
        Resources res = view.getResources();

        String number = ai.getAuto_number();
        String region = null;
        View autonumView;

        // The stub exists only until its first inflate, which replaces it. On later binds the
        // lookup returns null and the number views are searched directly in view. Either way a
        // plate with its region is split when the number views have a region field, as
        // autonum_rus has. getAuto_number must not be null here.
        if (autonum != null) {
            if (number.matches(PLATE_WITH_REGION)) {
                autonum.setLayoutResource(R.layout.autonum_rus);
            } else if (number.matches("^([а-яА-Я]\\d\\d\\d[а-яА-Я][а-яА-Я])$")) {
                autonum.setLayoutResource(R.layout.autonum_rus_noreg);
            } else {
                autonum.setLayoutResource(R.layout.autonum_simple);
            }
            autonumView = autonum.inflate();
        } else
            autonumView = view;
        // tvRegion is null for plate layouts without a region field, and that null blocks the
        // split below.
        TextView tvAutoNumber = (TextView) autonumView.findViewById(R.id.tvNumber);
        TextView tvRegion = (TextView) autonumView.findViewById(R.id.tvRegion);
        if (tvRegion != null && number.matches(PLATE_WITH_REGION)) {
            // For example, a nine-character plate made of six plate characters and a three-digit
            // region becomes number = the first six characters and region = the last three.
            region = number.substring(6);
            number = number.substring(0, 6);
        }
        if (tvRegion != null && region != null)
            tvRegion.setText(region);
        // A number longer than 8 characters, such as a plate that was not split, is drawn at 20sp.
        if (number.length() > 8) {
            tvAutoNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        }
        tvAutoNumber.setText(number);
        tvAutoInfo.setText(describeCar(ai));
        // The driver line is hidden entirely when no driver name is known.
        if (!TextUtils.isEmpty(ai.getVoditelname())) {
            tvDriverInfo.setVisibility(View.VISIBLE);
            tvDriverInfo.setText(res.getString(R.string.autoconfirm_driver_tmpl,
                    ai.getVoditelname()));
        } else
            tvDriverInfo.setVisibility(View.GONE);

        bindRating(view, ai);
    }

    /**
     * Tints the third layer of the rating bar's progress drawable with the theme accent. It then
     * shows the driver's rating, or a full 5 stars when the rating is 0 or less, so an unrated
     * driver never shows empty stars. The count text comes from a plurals resource, and the count
     * both picks the plural form and fills the format.
     */
    public static void bindRating(View view, AutoInfo ai) {
        ClientApplication app = ClientApplication.getInstance();
        Resources res = app.getResources();

        RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
        TextView tvRatingCnt = (TextView)view.findViewById(R.id.tvRatingCnt);

        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(res.getColor(R.color.theme_accent), PorterDuff.Mode.SRC_ATOP);

        boolean withRating = ai.getRating() > 0;
        if (withRating) {
            ratingBar.setRating((float) ai.getRating());
        }
        else
            ratingBar.setRating(5f);
        tvRatingCnt.setText(res.getQuantityString(R.plurals.autoinfo_rating_cnt, ai.getRatingcnt(), ai.getRatingcnt()));
    }

    public static void setWaitingText(String waitingTime, View view) {
        TextView tvWaiting = (TextView) view.findViewById(R.id.tvWaiting);
        tvWaiting.setText(waitingTime);
    }

    /**
     * The photo identifier is first turned into a URL through OrderController.getAccessTokenFor.
     * That URL is then loaded into the ImageView, with carstub as the placeholder.
     */
    public static void loadCarPhoto(ImageView view, String photo) {
        String url = OrderController.getInstance().getAccessTokenFor(photo);
        ImageLoaderHolder.getLoader().load(url)
                .placeholder(R.drawable.carstub)
                .into(view);
    }

}
