/*
 * Wraps libphonenumber to parse, format and validate phone numbers. The country of the default
 * locale serves as the region for numbers written without a leading + country code.
 */
package lime.taxi.key.lib.helpers;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;

import java.util.Locale;

public class PhoneUtils {

    /**
     * Returns the number in international format. If parsing fails, it returns the input unchanged
     * instead of throwing.
     */
    public static String normalize(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber proto = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());
            return phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return phoneNumber;
        }
    }

    /**
     * Unlike normalize, parse failures are thrown as NumberParseException.
     */
    public static String toE164(String phone) throws NumberParseException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber proto = phoneUtil.parse(phone, Locale.getDefault().getCountry());
        // The extension is dropped because E.164 holds only a + followed by digits.
        proto.clearExtension();
        return phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String formatAsYouType(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // A new formatter on each call keeps earlier input from carrying over.
        AsYouTypeFormatter formatter = phoneUtil.getAsYouTypeFormatter(Locale.getDefault().getCountry());
        String res = phone;
        // Only '+' and digits are fed in, so spaces, dashes and brackets are dropped. The result
        // is the formatter's output after the last accepted character, or the input unchanged if
        // no character was accepted.
        for (int i=0; i<phone.length(); ++i) {
            char c = phone.charAt(i);
            if (c == '+' || Character.isDigit(c)) {
                res = formatter.inputDigit(c);
            }
        }
        return res;
    }

    public static boolean isValid(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber proto = phoneUtil.parse(phone, Locale.getDefault().getCountry());
            // Parsing accepts many strings that are not real numbers. isValidNumber then checks
            // length and prefix against the metadata for the number's region.
            return phoneUtil.isValidNumber(proto);
        } catch (NumberParseException e) {
            return false;
        }
    }

}
