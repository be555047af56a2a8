package com.daldavel.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments and results of the module calls: a map built by gson from the caller's JSON. Nested
 * JSON objects are read back as arguments themselves. An absent key reads as null, false or 0.
 */
public class C2SModuleArgument extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /** gson reads every JSON number as a Double. */
    public int getInteger(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** A nested JSON object (a map from gson) comes back as a C2SModuleArgument. */
    @SuppressWarnings("unchecked")
    public Object getObject(String key) {
        Object value = get(key);
        if (value instanceof Map && !(value instanceof C2SModuleArgument)) {
            C2SModuleArgument nested = new C2SModuleArgument();
            nested.putAll((Map<String, Object>) value);
            put(key, nested);
            return nested;
        }
        return value;
    }
}
