/*
 * Base class for JSON conversion with Gson, where Date fields are written as ISO 8601 strings
 * through DateJsonSerializer.
 */
package com.teldeza.aang;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public abstract class Serializer {
    public Gson getGson() {
        // A new Gson is built on every call, including each toObject and toJsonString call.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateJsonSerializer());
        return gsonBuilder.create();
    }

    public <T> T toObject(String objectString, Class<T> clazz) {
        return getGson().fromJson(objectString, clazz);
    }

    public String toJsonString(Object o) {
        return getGson().toJson(o);
    }

    protected String dateToISOFormat(Date date) {
        // Reuses the serializer's formatting so hand-built date strings match the JSON output.
        return new DateJsonSerializer().dateToISOFormat(date);
    }

}
