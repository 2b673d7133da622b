package lime.taxi.key.lib.helpers;

import com.google.b.a.com4;
import com.google.b.a.com5;
import com.google.b.a.com7;
import com.google.b.a.con;

import java.util.Locale;

public class PhoneUtils {

    /**
     * Returns the input unchanged when it can't be parsed.
     */
    public static String normalize(String phoneNumber) {
        com5 phoneUtil = com5.if__3();
        try {
            // The device locale's country is passed as the region.
            com7.aux proto = phoneUtil.do__30(phoneNumber, Locale.getDefault().getCountry());
            return phoneUtil.do__10(proto, com5.aux.INTERNATIONAL);
        } catch (com4 e) {
            return phoneNumber;
        }
    }

    /**
     * Unlike normalize, parse failures are thrown as com4.
     */
    public static String toE164(String phone) throws com4 {
        com5 phoneUtil = com5.if__3();
        com7.aux proto = phoneUtil.do__30(phone, Locale.getDefault().getCountry());
        proto.new_();
        return phoneUtil.do__10(proto, com5.aux.E164);
    }

    public static String formatAsYouType(String phone) {
        com5 phoneUtil = com5.if__3();
        con Formatter = phoneUtil.case_(Locale.getDefault().getCountry());
        String res = phone;
        // Only '+' and digits reach the formatter, and the last value it returns is kept. Input
        // with neither comes back unchanged.
        for (int i=0; i<phone.length(); ++i) {
            char c = phone.charAt(i);
            if (c == '+' || Character.isDigit(c)) {
                res = Formatter.do__5(c);
            }
        }
        return res;
    }

    public static boolean isValid(String phone) {
        com5 phoneUtil = com5.if__3();
        try {
            com7.aux proto = phoneUtil.do__30(phone, Locale.getDefault().getCountry());
            return phoneUtil.if__4(proto);
        } catch (com4 e) {
            // A parse failure counts as invalid.
            return false;
        }
    }

}
