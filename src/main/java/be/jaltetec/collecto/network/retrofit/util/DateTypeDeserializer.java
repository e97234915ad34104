/*
 * Gson deserializer that turns a JSON string into a Date by trying two fixed patterns in order. It
 * returns the first one that parses and throws JsonParseException listing both patterns when
 * neither matches.
 */
package be.jaltetec.collecto.network.retrofit.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DateTypeDeserializer implements JsonDeserializer<Date> {

    /**
     * Order matters: the pattern with a 'T' and numeric zone offset is tried first. The
     * space-separated one has no zone, so it is read in the device's default time zone.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss"
    };

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        for (String format : DATE_FORMATS) {
            try {
                // A fresh formatter per attempt is used since SimpleDateFormat is not thread-safe,
                // and Locale.US keeps parsing independent of the device locale.
                return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
            } catch (ParseException e) {
                //Iterate over format until one of them match.
            }
        }
        throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: \n" + Arrays.toString(DATE_FORMATS));
    }

}
