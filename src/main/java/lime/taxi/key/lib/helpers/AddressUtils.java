/*
 * Compares address descriptions with the app's localized labels for home and work, ignoring case
 * and surrounding whitespace.
 */
package lime.taxi.key.lib.helpers;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;

public class AddressUtils {
    /**
     * A null on either side gives false, so two nulls do not match, while " Home " and "home" do.
     */
    public static boolean sameText(String s1, String s2) {
        if(s1 == null || s2 == null){
            return false;
        }
        return s1.trim().toLowerCase().equals(s2.trim().toLowerCase());
    }

    public static boolean isHouse(String description) {
        return sameText(description, ClientApplication.getInstance().getResources().getString(R.string.addr_descr_house));
    }

    public static boolean isWork(String description) {
        return sameText(description, ClientApplication.getInstance().getResources().getString(R.string.addr_descr_work));
    }
}
