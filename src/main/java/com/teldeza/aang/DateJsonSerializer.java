/*
 * Gson serializer that writes each Date as a JSON string in ISO 8601 form.
 */
package com.teldeza.aang;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.util.Date;

public class DateJsonSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateToISOFormat(date));
    }

    /**
     * Kept as a separate method so Serializer can produce the same date text outside JSON output.
     */
    protected String dateToISOFormat(Date date) {
        return ISO8601Utils.format(date);
    }

}
