package lime.taxi.taxiclient.webAPIv2.push;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An order address as a push message carries it. No reader takes anything from it yet, so its
 * properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShortAddressInfoPush implements Serializable {

    private static final long serialVersionUID = 1L;
}
