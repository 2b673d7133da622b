package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.id88.R;

/**
 * The icons a server place may name in its iconFileName; each constant is named after its file.
 */
public enum PlaceIcon {
    ic_place_grey600_24dp(R.drawable.ic_place_grey600_24dp),
    ic_home_grey600_24dp(R.drawable.ic_home_grey600_24dp),
    ic_work_grey600_24dp(R.drawable.ic_work_grey600_24dp),
    ic_location_city_grey600_24dp(R.drawable.ic_location_city_grey600_24dp),
    ic_flag_grey600_24dp(R.drawable.ic_flag_grey600_24dp),
    ic_train_black_24dp(R.drawable.ic_train_black_24dp);

    private final int iconRes;

    PlaceIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
