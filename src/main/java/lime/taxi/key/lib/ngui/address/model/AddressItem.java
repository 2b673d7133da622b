/*
 * Abstract base of the address types; adds nothing to AddressBar.
 */
package lime.taxi.key.lib.ngui.address.model;

import lime.taxi.key.lib.ngui.address.AddressBar;

public abstract class AddressItem implements AddressBar {

}
