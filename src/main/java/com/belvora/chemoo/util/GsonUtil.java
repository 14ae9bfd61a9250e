package com.belvora.chemoo.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson解析工具类
 */
public class GsonUtil {

    /**
     * Gson instances can be shared across threads, so one serves every call.
     */
    private static final Gson gson = new Gson();

    /**
     * json转bean; fields are matched by Java field name.
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * json数组转list: the text must be a bare JSON array.
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // Text that is not a JSON array throws here and is not caught.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * The int value of a top-level key, or -1 when the text is no JSON object or the key is
     * absent or not a number.
     */
    public static int resolveJson(String json, String key) {
        JsonElement value = getValue(json, key);
        // A numeric string such as "12" also passes, and 12.7 gives 12. A real value of -1 looks
        // the same as the fallback.
        if (value != null && value.isJsonPrimitive()) {
            try {
                return value.getAsInt();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The string value of a top-level key; an object or array value is given as its JSON text.
     * Null when the text is no JSON object or the key is absent.
     */
    public static String resolveJsonStr(String json, String key) {
        JsonElement value = getValue(json, key);
        if (value == null) {
            return null;
        }
        // A string comes back without quotes, and a number as its text, e.g. 3 gives "3".
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonElement getValue(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            // A JSON null counts as absent.
            return value == null || value.isJsonNull() ? null : value;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
