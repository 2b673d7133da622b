// Stand-in for the taxi service's server (not to be had here): the data file it serves from,
// taxi-server-data.json beside this package's resources.
package lime.taxi.stub;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

public class ServerData {
    public List<DistrictInfo> districts;
    /** The client config of every district; districtInfo, clientInfo and coupons are filled per call. */
    public ParamRespConfig config;
    public List<Option> options;
    public List<AutoInfo> autos;
    public List<Address> addresses;
    public Map<String, Promo> promoCodes;
    /** Bonus both get when a client enters another's invite code. */
    public double friendBonus;
    /** Share of a paid trip's cost that comes back as bonuses, in percent. */
    public double bonusPercent;
    /** Card numbers the bank binds but declines every payment of. */
    public List<String> declinedCards;

    /** A tariff option: cost = base + perKm * km + chosen features, less a coupon. */
    public static class Option {
        public int id;
        public String name;
        public String tariff;
        public String description;
        /** The offer's text when the dispatcher proposes this option as the alternate. */
        public String alternateInfo;
        public double base;
        public double perKm;
        public boolean fixed;
        public boolean requiredAddressTo;
        public List<FeatureInfo> features;
    }

    /** A known address; details are its entrances or terminals, sent only on a detail request. */
    public static class Address extends RespAddressInfo {
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        public List<String> details;
    }

    /** A promo code: a coupon (name, nominal, days valid) or bonuses. */
    public static class Promo {
        public String name;
        public double nominal;
        public int days;
        public double bonus;
    }
}
