/*
 * A list row view that inflates listitem2lineicon into itself. It shows a header, two text lines,
 * a leading icon, a chevron, and favorite or history markers. Content comes either from XML
 * attributes in the constructor or from an AddressBar through setAddress, which the createOrReuse
 * factory uses for adapter rows. Every setter that changes visibility calls updateLayout. That
 * method derives the icon column's visibility, the row's minimum height and the container's top
 * margin from what is visible, so those values should not be set directly.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.AddressUtils;
import lime.taxi.key.lib.ngui.address.AddressBar;
import lime.taxi.key.lib.ngui.address.FavoriteAddressInfo;

public class ListItemWidget extends LinearLayout {

    private TextView firstLine;
    private TextView firstLineAdd;
    protected TextView secondLine;
    private TextView headerLine;
    private View iconContainer;
    private ImageView icon;
    private ImageView chevron;
    private ImageView favoritedIcon;
    private ImageView historyIcon;
    private LinearLayout container;
    private final LinearLayout textArea;
    /**
     * Default text colors read from the theme in the constructor. setFirstLineTextColor and
     * setSecondLineTextColor fall back to them when passed null.
     */
    private int firstLineColor;
    private int secondLineColor;

    /**
     * Built with null attributes, so only theme defaults apply before the address is filled in.
     */
    public static ListItemWidget create(Context context, AddressBar addressBar) {
        ListItemWidget listItemWidget = new ListItemWidget(context, null);
        listItemWidget.setAddress(addressBar);
        return listItemWidget;
    }

    public static ListItemWidget createOrReuse(Context context, AddressBar addressBar, View convertView) {
        ListItemWidget res;
        // A null convertView also fails the instanceof test. Only newly built widgets get the
        // chevron; a reused widget keeps whatever chevron it already had.
        if (convertView == null || !(convertView instanceof ListItemWidget)) {
            res = ListItemWidget.create(context, addressBar);
            res.setChevronIcon(res.getResources().getDrawable(R.drawable.ic_chevron_right_black_18dp));
        } else {
            res = (ListItemWidget) convertView;
            res.setAddress(addressBar);
        }
        return res;
    }

    /**
     * Fills every part of the row from addr and stores addr as the view tag, so code holding the
     * row can get the address back.
     */
    public void setAddress(AddressBar addr) {
        setHeaderLine(addr.getHeader());
        setFirstLine(addr.getFirstLine());
        setSecondLine(addr.getSecondLine());
        // A header that AddressUtils recognises as home or work replaces the address's own icon,
        // but only when the address has an icon at all. If it has none, the icon stays hidden.
        if (addr.getIconRes() != null) {
            setIcon(getResources().getDrawable(addr.getIconRes()));
            if (addr.getHeader() != null) {
                if (AddressUtils.isHouse(addr.getHeader()))
                    setIcon(getResources().getDrawable(R.drawable.ic_home_grey600_24dp));
                if (AddressUtils.isWork(addr.getHeader()))
                    setIcon(getResources().getDrawable(R.drawable.ic_work_grey600_24dp));
            }
        } else setIcon(null);
        if (addr instanceof FavoriteAddressInfo) {
            FavoriteAddressInfo fai = (FavoriteAddressInfo) addr;
            setFavorited(fai.isFavorite());
            // The history marker shows only for entries that are not favorites, so a favorite that
            // is also in history shows just the favorite icon.
            setHistory(fai.isHistory() && !fai.isFavorite());
        } else {
            setFavorited(false);
            setHistory(false);
        }
        setTag(addr);
    }

    public ListItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem2lineicon, this);

        // All child views are looked up before any setter runs, because every setter calls
        // updateLayout, which reads them.
        this.firstLine = (TextView) this.findViewById(R.id.tvFirstLine);
        this.firstLineAdd = (TextView) this.findViewById(R.id.tvFirstLineAdd);
        this.secondLine = (TextView) this.findViewById(R.id.tvSecondLine);
        this.headerLine = (TextView) this.findViewById(R.id.tvHeaderLine);
        this.iconContainer = this.findViewById(R.id.frIconContainer);
        this.icon = (ImageView) findViewById(R.id.ivIcon);
        this.chevron = (ImageView) findViewById(R.id.ivChevron);
        this.favoritedIcon = (ImageView) findViewById(R.id.ivFavorited);
        this.historyIcon = (ImageView) findViewById(R.id.ivHistory);
        this.container = (LinearLayout) findViewById(R.id.llContainer);
        textArea = (LinearLayout) findViewById(R.id.llTextArea);

        // XML attributes set the initial content. Missing ones come back null or false, which
        // hides the matching parts.
        TypedArray attrsArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ListItemWidget,
                0,
                0);

        try {
            setFirstLine(attrsArray.getString(R.styleable.ListItemWidget_firstLine));
            setFirstLineAdd(attrsArray.getString(R.styleable.ListItemWidget_firstLineAdd));
            setSecondLine(attrsArray.getString(R.styleable.ListItemWidget_secondLine));
            setHeaderLine(attrsArray.getString(R.styleable.ListItemWidget_headerLine));
            setIcon(attrsArray.getDrawable(R.styleable.ListItemWidget_iconDrawable));
            setChevronIcon(attrsArray.getDrawable(R.styleable.ListItemWidget_chevronIcon));
            boolean isFav = attrsArray.getBoolean(R.styleable.ListItemWidget_favorited, false);
            setFavorited(isFav);
        } finally {
            attrsArray.recycle();
        }

        TypedArray appearance = context.obtainStyledAttributes(
                attrs, new int[]{
                        android.R.attr.textColorPrimary,
                        android.R.attr.textColorSecondary,
                        android.R.attr.selectableItemBackground},
                0, 0);

        try {
            // The primary and secondary text colors are taken from the theme, falling back to
            // black. The secondary one also colors the header line and tints the icon and chevron.
            firstLineColor = appearance.getColor(0, getResources().getColor(R.color.Black));
            setFirstLineTextColor(null);
            firstLineAdd.setTextColor(firstLineColor);
            secondLineColor = appearance.getColor(1, getResources().getColor(R.color.Black));
            secondLine.setTextColor(secondLineColor);
            headerLine.setTextColor(secondLineColor);
            icon.setColorFilter(secondLineColor, PorterDuff.Mode.SRC_IN);
            chevron.setColorFilter(secondLineColor, PorterDuff.Mode.SRC_IN);
            // When the theme has no selectableItemBackground, the resource id is 0 and the row is
            // left with no background.
            setBackgroundResource(appearance.getResourceId(2, 0));
        } finally {
            appearance.recycle();
        }
        updateLayout();
    }

    private void setFavorited(boolean isFavorited) {
        favoritedIcon.setVisibility(isFavorited ? VISIBLE : GONE);
    }

    private void setHistory(boolean value) {
        historyIcon.setVisibility(value ? VISIBLE : GONE);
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

    /**
     * For example, a visible icon and second line give a margin of 20 and a height of 72, so the
     * container gets a 52dp minimum height and a 20dp top margin. A row with only the first line
     * gets 48 - 16 = 32dp and 16dp. The icon column is also kept visible for a header with no
     * icon.
     */
    protected void updateLayout() {
        int vertMargin = 16;

        if (icon.getVisibility() == View.VISIBLE) {
            vertMargin = 20;
            iconContainer.setVisibility(VISIBLE);
        } else {
            if (headerLine.getVisibility() == View.VISIBLE)
                iconContainer.setVisibility(VISIBLE);
            else
                iconContainer.setVisibility(GONE);
        }

        int minHeight = 48;
        // A second line or a header makes a 72dp row. Otherwise a visible icon column gives 56dp
        // and a bare row gives 48dp.
        if (secondLine.getVisibility() == View.VISIBLE || headerLine.getVisibility() == View.VISIBLE)
            minHeight = 72;
        else {
            if (iconContainer.getVisibility() == View.VISIBLE)
                minHeight = 56;
        }

        container.setMinimumHeight(dpToPx(minHeight - vertMargin));
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = dpToPx(vertMargin);
        container.setLayoutParams(layoutParams);
    }

    /**
     * The cast truncates: at density 1.5, 52dp is 78px, while 33dp gives 49.5 and becomes 49px.
     */
    private int dpToPx(float dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
        return px;
    }

    /**
     * A null drawable hides the icon. updateLayout then hides the whole icon column unless a
     * header is shown.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null)
            icon.setVisibility(GONE);
        else
            icon.setVisibility(VISIBLE);
        icon.setImageDrawable(drawable);
        updateLayout();
    }

    /**
     * Takes a View visibility constant and sets the favorite marker directly. A later setAddress
     * overwrites it.
     */
    public void setIvFavoritedVisible(int aVisibility) {
        favoritedIcon.setVisibility(aVisibility);
    }

    /**
     * A null drawable hides the chevron. Rows built by createOrReuse get the right-chevron
     * drawable.
     */
    public void setChevronIcon(Drawable drawable) {
        if (drawable == null)
            chevron.setVisibility(GONE);
        else
            chevron.setVisibility(VISIBLE);
        chevron.setImageDrawable(drawable);
        updateLayout();
    }

    /**
     * Null restores the theme color that was read in the constructor.
     */
    public void setFirstLineTextColor(Integer aColor) {
        if (aColor == null)
            aColor = firstLineColor;
        firstLine.setTextColor(aColor);
    }

    public void setSecondLineTextColor(Integer aColor) {
        if (aColor == null)
            aColor = secondLineColor;
        secondLine.setTextColor(aColor);
    }

    public View getIconContainer() {
        return iconContainer;
    }

    /**
     * Replaces the secondary-color tint the constructor gave the chevron.
     */
    public void setIvChevronColorFilter(int aColor) {
        chevron.setColorFilter(aColor, PorterDuff.Mode.SRC_IN);
    }

    public View getTextContainer() {
        return textArea;
    }
}
