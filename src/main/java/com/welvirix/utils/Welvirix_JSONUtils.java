/*
 * Writes Java values into a JSONStringer by mutual recursion. toJSONValue picks an encoding by
 * runtime type, and each toJSON overload opens an object or array, recurses on each element and
 * closes it. Nested maps, collections and arrays therefore come out as nested JSON. Each call only
 * appends, so the stringer must be at a point where a value is allowed.
 */
package com.welvirix.utils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public final class Welvirix_JSONUtils {
    /**
     * Encodes the Map and its values into the JSONStringer.
     */
    public static void toJSON(Map<?, ?> map, JSONStringer stringer) throws JSONException {
        stringer.object();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so a null key becomes the key null and an Integer 5
            // becomes the key 5. For example, a map a to an int[] of 1 and 2 yields {"a":[1,2]}.
            stringer.key(String.valueOf(entry.getKey()));
            toJSONValue(entry.getValue(), stringer);
        }
        stringer.endObject();
    }

    /**
     * Encodes the JSONStringer or null (if o is null) representation of {@code o}.
     */
    
    public static void toJSONValue(Object o, JSONStringer stringer) throws JSONException {
        // null must be tested first, because the array branch calls o.getClass().
        if (o == null) {
            stringer.value(null);
        } else if (o instanceof Collection) {
            toJSON((Collection<?>) o, stringer);
        } else if (o instanceof Map) {
            toJSON((Map<?, ?>) o, stringer);
        } else if(o.getClass().isArray()) {
            // Object arrays, including nested arrays and String[], recurse per element. Primitive
            // arrays cannot be cast to Object[], so they are written element by element below.
            if(!o.getClass().getComponentType().isPrimitive()) {
                toJSON((Object[])o, stringer);
            }
            else {
                stringer.array();
                if(o instanceof byte[]) {
                    for(byte el:(byte[])o) stringer.value(el);
                }
                else if (o instanceof short[]) {
                    for(short el:(short[])o) stringer.value(el);
                }
                else if (o instanceof int[]) {
                    for(int el:(int[])o) stringer.value(el);
                }
                else if (o instanceof float[]) {
                    for(float el:(float[])o) stringer.value(el);
                }
                else if (o instanceof double[]) {
                    for(double el:(double[])o) stringer.value(el);
                }
                else if (o instanceof char[]) {
                    // JSONStringer has no char overload, so each char widens to the long overload
                    // and is written as its numeric code, for example 65 for A.
                    for(char el:(char[])o) stringer.value(el);
                }
                else if (o instanceof boolean[]) {
                    for(boolean el:(boolean[])o) stringer.value(el);
                }
                stringer.endArray();
            }
        } else {
            // Any other object, such as a String, Number or Boolean, is passed to the stringer
            // unchanged.
            stringer.value(o);
        }
    }
    
    
    /**
     * Encodes the array and its values into the JSONStringer.
     */
    public static void toJSON(Object[] array, JSONStringer stringer) throws JSONException {
        stringer.array();
        for (Object o : array) {
            toJSONValue(o, stringer);
        }
        stringer.endArray();
    }

    /**
     * Encodes the Collection and its values into the JSONStringer.
     */
    public static void toJSON(Collection<?> collection, JSONStringer stringer) throws JSONException {
        stringer.array();
        for (Object o : collection) {
            toJSONValue(o, stringer);
        }
        stringer.endArray();
    }

}
