/*
 * Jackson deserializer that turns JSON strings in the yyyy-MM-dd HH:mm:ss pattern into Date
 * values, read in the device's default time zone. It uses the same pattern that DateSerializer
 * writes.
 */
package lime.taxi.key.lib.helpers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jackson Date Deserializer for Java
 */
public class DateDeserializer extends JsonDeserializer<Object>
{
    static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public Object deserialize(JsonParser jsonparser, DeserializationContext deserializationcontext) throws IOException
    { return parseDate(jsonparser, deserializationcontext);  }

    public Date parseDate(JsonParser jsonparser, DeserializationContext deserializationcontext) throws IOException
    {
        // A new SimpleDateFormat on each call means the class, which is not thread-safe, is never
        // shared between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        // Text that does not match the pattern fails as an IllegalArgumentException wrapping the
        // ParseException, not as an IOException.
        try { return dateFormat.parse(jsonparser.getText()); }
        catch (ParseException e) {throw new IllegalArgumentException(e);}
    }

}
