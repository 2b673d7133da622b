/*
 * Lists the three address sources, each tied to a string resource label. toString resolves that
 * label from the application's resources on every call, so the text follows the current locale.
 */
package lime.taxi.key.lib.ngui.helper;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;

/**
 * appcontext required
 */
public enum AddressBaseType {

    LIME(R.string.address_base_type_lime),
    YANDEX(R.string.address_base_type_yandex),
    GOOGLE(R.string.address_base_type_google);

    private int labelRes;

    AddressBaseType(int labelRes) {
        this.labelRes = labelRes;
    }

    @Override
    public String toString() {
        return ClientApplication.getInstance().getResources().getString(labelRes);
    }
}
