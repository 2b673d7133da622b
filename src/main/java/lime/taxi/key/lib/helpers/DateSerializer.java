/*
 * Jackson serializer that writes Date values as yyyy-MM-dd HH:mm:ss strings in the default time
 * zone. formatDate can also be called directly to get the same text.
 */
package lime.taxi.key.lib.helpers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer extends JsonSerializer<Object>
{
    static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The cast means any non-Date value routed to this serializer fails with a ClassCastException.
     */
    public void serialize(Object obj, JsonGenerator jsongenerator, SerializerProvider serializerprovider) throws IOException
    { writeDate((Date)obj, jsongenerator, serializerprovider);  }

    public void writeDate(Date date, JsonGenerator jsongenerator, SerializerProvider serializerprovider) throws IOException
    {
        jsongenerator.writeString(formatDate(date));
    }

    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        // A null date returns null, and writeDate passes that null on to writeString.
        return date == null ? null :dateFormat.format(date);
    }
}
