/*
 * Converts any object to a map by writing it to JSON and reading it back through GsonTool, so
 * nested objects come back as maps, whole numbers as Long, and fields Gson leaves out, such as
 * nulls, are absent.
 */
package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 对象转 Map (经 JSON)
 */
public class MapTool {

    public static Map<String, Object> convertToMap(Object object) {
        return GsonTool.fromJson(GsonTool.GSON.toJson(object), new TypeToken<Map<String, Object>>() {}.getType());
    }
}
