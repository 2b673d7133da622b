/*
 * Shows one feature as a list row: a name with optional cost text, an optional comment and header,
 * an optional icon and an on/off switch. Each setter that changes visible text, the header or the
 * icon calls updateLayout. updateLayout derives the row's minimum height and top margin from which
 * parts are visible. setFeatureInfo fills the row from a FeatureInfo and wires the switch.
 * Toggling writes the value back into that FeatureInfo and asks the order being composed to
 * recheck its parameters asynchronously.
 */
package lime.taxi.key.lib.ngui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;

public class FeatureItemView extends LinearLayout {

    private final LinearLayout textArea;
    private TextView firstLine;
    private TextView firstLineAdd;
    private TextView secondLine;
    private TextView headerLine;
    private View iconContainer;
    private ImageView icon;
    private LinearLayout container;
    private SwitchCompat valueSwitch;

    /**
     * Theme colours captured in the constructor, used as the defaults when the text colour setters
     * receive null.
     */
    private int firstLineColor;
    private int secondLineColor;

    public FeatureInfo getFeatureInfo() {
        return featureInfo;
    }

    private FeatureInfo featureInfo;

    public void setFeatureInfo(FeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
        setFirstLine(featureInfo.getName());
        setSecondLine(featureInfo.getComment());
        // Cost text appears only for a non-null cost that is not zero, at any scale. Otherwise the
        // extra text is cleared.
        if (featureInfo.getCost() != null && featureInfo.getCost().compareTo(BigDecimal.ZERO) != 0) {
            setFirstLineAdd(getResources().getString(R.string.cost_exact, OrderController.getInstance().getSettings().getFormatters().converter.format(featureInfo.getCost())));
        } else {
            setFirstLineAdd(null);
        }

        // Clears any icon, so updateLayout falls back to the 16dp padding.
        setIcon(null);

        valueSwitch.setVisibility(View.VISIBLE);
        // Only a value equal to Boolean.TRUE turns the switch on; false or null leave it off. The
        // state is set before the new listener is attached, so this call does not reach it.
        valueSwitch.setChecked(featureInfo.getValue() == Boolean.TRUE);

        valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the feature through getFeatureInfo at toggle time, so it writes into
                // whichever FeatureInfo the row currently holds.
                getFeatureInfo().setValue(isChecked ? Boolean.TRUE : Boolean.FALSE);
                OrderController.getInstance().getOrderState().composing.getData().checkOrderParamsAsync();
            }
        });

        // The tag lets code holding only the view find its FeatureInfo.
        this.setTag(featureInfo);
    }

    public FeatureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem2linefeature, this);
        firstLine = findViewById(R.id.tvFirstLine);
        firstLineAdd = findViewById(R.id.tvFirstLineAdd);
        secondLine = findViewById(R.id.tvSecondLine);
        headerLine = findViewById(R.id.tvHeaderLine);
        iconContainer = findViewById(R.id.frIconContainer);
        icon = findViewById(R.id.ivIcon);
        container = findViewById(R.id.llContainer);
        textArea = findViewById(R.id.llTextArea);
        valueSwitch = findViewById(R.id.swValue);


        // Attribute values go through the setters, so visibility and layout follow the same rules
        // as at runtime.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ListItemWidget, 0, 0);
        try {
            setFirstLine(attributes.getString(R.styleable.ListItemWidget_firstLine));
            setFirstLineAdd(attributes.getString(R.styleable.ListItemWidget_firstLineAdd));
            setSecondLine(attributes.getString(R.styleable.ListItemWidget_secondLine));
            setHeaderLine(attributes.getString(R.styleable.ListItemWidget_headerLine));
            setIcon(attributes.getDrawable(R.styleable.ListItemWidget_iconDrawable));

        } finally {
            attributes.recycle();
        }

        final TypedArray colorAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.selectableItemBackground}, 0, 0);
        try {

            firstLineColor = colorAttributes.getColor(0, getResources().getColor(R.color.Black));
            setFirstLineTextColor(null);
            firstLineAdd.setTextColor(firstLineColor);
            secondLineColor = colorAttributes.getColor(1, getResources().getColor(R.color.Black));
            secondLine.setTextColor(secondLineColor);
            headerLine.setTextColor(secondLineColor);
            // SRC_IN tints the icon's opaque pixels with the secondary colour while keeping its
            // shape.
            icon.setColorFilter(secondLineColor, PorterDuff.Mode.SRC_IN);
            setBackgroundResource(colorAttributes.getResourceId(2, 0));
        } finally {
            colorAttributes.recycle();
        }

        updateLayout();

    }

    public void setFirstLine(String text) {
        this.firstLine.setText(text);
        updateLayout();

    }

    public void setFirstLineAdd(String text) {
        this.firstLineAdd.setText(text);
        updateLayout();

    }

    public void setSecondLine(String text) {
        // Null or empty text hides the line with GONE, which updateLayout then counts as absent
        // when it chooses the height.
        if (text != null && !"".equals(text)) {
            this.secondLine.setVisibility(VISIBLE);
            this.secondLine.setText(text);
        } else {
            this.secondLine.setVisibility(GONE);
            this.secondLine.setText(null);
        }
        updateLayout();
    }


    public void setHeaderLine(String text) {
        if (text != null && !"".equals(text)) {
            this.headerLine.setVisibility(VISIBLE);
            this.headerLine.setText(text);
        } else {
            this.headerLine.setVisibility(GONE);
            this.headerLine.setText(null);
        }
        updateLayout();
    }


    private void updateLayout() {

        // Worked cases: an icon with a comment gives height 72 with padding 20, so a 52dp minimum
        // and a 20dp top margin. A header alone gives 72 - 16 = 56dp, and a name alone gives 48 -
        // 16 = 32dp.
        int paddingDp = 16;
        if (icon.getVisibility() == VISIBLE) {
            paddingDp = 20;
            iconContainer.setVisibility(VISIBLE);
        } else {
            // Without an icon, the icon column still stays visible when a header is shown.
            if (headerLine.getVisibility() == VISIBLE) {
                iconContainer.setVisibility(VISIBLE);
            } else {
                iconContainer.setVisibility(GONE);
            }
        }

        int containerHeightDp;
        if (secondLine.getVisibility() == VISIBLE || headerLine.getVisibility() == VISIBLE) {
            containerHeightDp = 72;
        } else {
            // Reached only when neither the second line nor the header is visible, so a visible
            // icon column here means the icon itself is shown.
            if (iconContainer.getVisibility() == VISIBLE) {
                containerHeightDp = 56;
            } else {
                // ничего кроме первой строки нет
                containerHeightDp = 48;
            }

        }

        // The minimum height excludes the top margin, so the margin plus the minimum height add up
        // to the chosen row height.
        container.setMinimumHeight(dpToPx(containerHeightDp - paddingDp));
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.topMargin = dpToPx(paddingDp);
        container.setLayoutParams(lp);
    }

    private int dpToPx(float dp) {
        // The int cast truncates toward zero: 16dp at density 1.5 gives 24px, while 9dp gives 13.5
        // and becomes 13.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
        }
        icon.setImageDrawable(drawable);
        updateLayout();

    }

    public void setFirstLineTextColor(Integer color) {
        // Null restores the theme colour read in the constructor.
        if (color == null) {
            color = firstLineColor;
        }

        firstLine.setTextColor(color);
    }

    public void setSecondLineTextColor(Integer color) {
        if (color == null) {
            color = secondLineColor;
        }

        secondLine.setTextColor(color);
    }
}
