package lime.taxi.key.lib.res;

import lime.taxi.key.id88.R;

/**
 * The list item attributes of res/values/attrs.xml, read by index: 0 chevronIcon, 1 favorited,
 * 2 firstLine, 3 firstLineAdd, 4 headerLine, 5 iconDrawable, 6 secondLine.
 */
public final class ListItemStyles {
    public static final int[] ListItemWidget = R.styleable.ListItemWidget;
}
