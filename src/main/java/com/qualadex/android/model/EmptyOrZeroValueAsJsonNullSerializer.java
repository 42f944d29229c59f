/*
 * A Gson serializer that turns empty values into JSON null and hands everything else back to the
 * context for normal serialization.
 */
package com.qualadex.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a field as JSON null when it holds no value: null, a number equal to zero or an empty
 * string. Any other value is written as usual.
 */
public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer<Object> {

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // Any Number type counts: an Integer 0, a Long 0 and a Double 0.0 all become null, and so
        // does -0.0 since it compares equal to 0.
        if (src == null
                || (src instanceof Number && ((Number) src).doubleValue() == 0)
                || (src instanceof String && ((String) src).isEmpty())) {
            return JsonNull.INSTANCE;
        }
        return context.serialize(src);
    }
}
