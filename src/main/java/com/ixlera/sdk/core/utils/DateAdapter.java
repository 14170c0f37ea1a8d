/*
 * Converts java.util.Date to and from JSON strings for Gson, in UTC with milliseconds and a
 * literal 'Z'. Both directions build their formatter through format(), so they always use the same
 * pattern.
 */
package com.ixlera.sdk.core.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for dates in the API's format, UTC: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * A new SimpleDateFormat on each call, because that class keeps mutable state and is not
     * thread-safe. Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format().format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A string in another shape, such as one without the ".SSS" part, fails to parse and
            // reaches Gson as a JsonParseException.
            return format().parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
