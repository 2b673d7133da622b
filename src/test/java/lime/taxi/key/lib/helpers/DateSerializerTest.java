/*
 * Checks DateSerializer and DateDeserializer together through a plain Jackson ObjectMapper. It
 * uses the Stamped bean, whose one Date field names both classes.
 */
package lime.taxi.key.lib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

import org.junit.Test;

public class DateSerializerTest {

    public static class Stamped {
        @JsonSerialize(using = DateSerializer.class)
        @JsonDeserialize(using = DateDeserializer.class)
        public Date time;
    }

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void dateRoundTripKeepsWholeSeconds() throws Exception {
        Stamped stamped = new Stamped();
        stamped.time = new Date(1_700_000_123_456L);
        String json = mapper.writeValueAsString(stamped);
        // The round trip drops the milliseconds: 1_700_000_123_456 comes back as
        // 1_700_000_123_000.
        assertEquals(new Date(1_700_000_123_000L), mapper.readValue(json, Stamped.class).time);
    }

    @Test
    public void unparseableTextIsAnIllegalArgument() {
        // Jackson wraps what the deserializer throws, with it as the cause.
        JsonMappingException e = assertThrows(JsonMappingException.class,
                () -> mapper.readValue("{\"time\":\"16.12.2026\"}", Stamped.class));
        // The deserializer's IllegalArgumentException is kept as the cause of Jackson's exception.
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
}
