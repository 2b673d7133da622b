/*
 * Holds the display formats shared across the app: a percent format, a medium-date and short-time
 * format in the default locale, an hours-minutes-seconds clock format, and a money formatter built
 * from the given config.
 */
package lime.taxi.key.lib.format;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import lime.taxi.money.MoneyFormatConfig;
import lime.taxi.money.MoneyFormatter;
import lime.taxi.money.MoneyFormatterFactory;

public class Formats
{

    public final Format percentFormat = NumberFormat.getPercentInstance();
    public final Format dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    public final Format timeFormat;
    public final MoneyFormatter converter;

    public Formats(MoneyFormatConfig format)
    {
        // GMT+0 keeps the device's zone offset out of the printed time, so a Date of 3,725,000 ms
        // prints as 01:02:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        timeFormat = sdf;
        converter = MoneyFormatterFactory.getInstance().create(format);
    }
}
