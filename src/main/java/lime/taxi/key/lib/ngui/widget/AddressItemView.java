/*
 * Shows one address row of an ordered list: two text lines, a point label, a delete button and
 * three line icons. The constructor inflates the layout, looks up the child views and captures the
 * theme colours. bind then fills every part from an AddressForMainForm, and it may run again to
 * rebind the same view. The create factory builds a view without XML attributes and binds it in
 * one step.
 */
package lime.taxi.key.lib.ngui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.AddressMapHelper;

public class AddressItemView extends LinearLayout {

    public static AddressItemView create(Context context, AddressMapHelper.AddressForMainForm address, String ident, View.OnClickListener onClickListener, View.OnClickListener onDeleteClickListener, boolean oneLine, boolean allowEdit) {
        AddressItemView view = new AddressItemView(context, null);
        view.bind(address, ident, onClickListener, onDeleteClickListener, oneLine, allowEdit);
        return view;
    }


    public void bind(AddressMapHelper.AddressForMainForm address, String ident, OnClickListener onClickListener, OnClickListener onDeleteClickListener, boolean oneLine, boolean allowEdit) {
        firstLine.setText(address.getFirstLine(getContext()));
        secondLine.setText(address.getSecondLine(getContext(), oneLine));
        if (address.isCheckFailed()) {
            // The else branch restores the theme colour, which a rebound view needs because it may
            // still carry the error colour from a previous address.
            firstLine.setTextColor(getResources().getColor(R.color.theme_text_color_error));
        } else {
            firstLine.setTextColor(primaryColor);

        }
        pointTitle.setText(ident);

        // The delete button is hidden when the address forbids deletion or no delete listener is
        // given. Its tag is this row, so the listener can tell which row was tapped.
        deleteContainer.setVisibility(address.isNoDelete() || onDeleteClickListener == null? GONE : VISIBLE);
        deleteContainer.setTag(this);
        deleteContainer.setOnClickListener(onDeleteClickListener);

        if (address.isFirst()) {
            // INVISIBLE keeps the icon's space in the layout, while GONE gives that space up.
            line1Icon.setVisibility(INVISIBLE);
        } else {
            line1Icon.setVisibility(VISIBLE);
        }

        // On the last row, editing shows the third icon in place of the second. Without editing
        // neither shows, but the second keeps its space.
        if (address.isLast()) {
            if (allowEdit) {
                line2Icon.setVisibility(GONE);
                line3Icon.setVisibility(VISIBLE);
            } else {
                line2Icon.setVisibility(INVISIBLE);
                line3Icon.setVisibility(GONE);
            }
        } else {
            line2Icon.setVisibility(VISIBLE);
            line3Icon.setVisibility(GONE);

        }
        this.setOnClickListener(onClickListener);

        this.ident = ident;
        // The row's tag is its ident string, while the delete container's tag is the view itself.
        this.setTag(this.ident);
    }

    private TextView firstLine;
    private TextView secondLine;
    private TextView pointTitle;
    private ImageView line1Icon;
    private ImageView line2Icon;
    private ImageView line3Icon;
    private int primaryColor;
    private int secondaryColor;
    private String ident;

    private FrameLayout deleteContainer;

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem2linemainaddressesicon, this);
        firstLine = (TextView)findViewById(R.id.tvFirstLine);
        secondLine = (TextView)findViewById(R.id.tvSecondLine);
        pointTitle = (TextView)findViewById(R.id.tvPointTitle);
        deleteContainer = findViewById(R.id.frDelete);

        line1Icon = findViewById(R.id.ivLine1);
        line2Icon = findViewById(R.id.ivLine2);
        line3Icon = findViewById(R.id.ivLine3);


        // Each TypedArray is recycled in finally, so it is returned even when reading throws.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ListItemWidget, 0, 0);
        try {
            firstLine.setText(attributes.getString(R.styleable.ListItemWidget_firstLine));
            secondLine.setText(attributes.getString(R.styleable.ListItemWidget_secondLine));
        } finally {
            attributes.recycle();
        }

        // Indices 0 to 2 follow the order of this attribute array; missing colours fall back to
        // black and a missing background to resource 0.
        final TypedArray colorAttributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.selectableItemBackground}, 0, 0);
        try {

            primaryColor = colorAttributes.getColor(0, getResources().getColor(R.color.Black));
            firstLine.setTextColor(primaryColor);
            secondaryColor = colorAttributes.getColor(1, getResources().getColor(R.color.Black));
            secondLine.setTextColor(secondaryColor);
            setBackgroundResource(colorAttributes.getResourceId(2, 0));
        } finally {
            colorAttributes.recycle();
        }

    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        // Only the field changes; the view tag set in bind keeps the previous ident.
        this.ident = ident;
    }
}
