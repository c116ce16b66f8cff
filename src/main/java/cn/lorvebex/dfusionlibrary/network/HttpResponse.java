/*
 * Parses a paged collection response with Gson's tree parser and picks out either the named array
 * under _embedded or the total count under page; each method parses the text again. A missing
 * _embedded, array or page gives an empty result rather than an error, but text that is not a JSON
 * object throws.
 */
package cn.lorvebex.dfusionlibrary.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 读取集合应答: {"_embedded":{"<name>":[...]},"page":{"totalElements":N}}
 */
public class HttpResponse {

    // 集合的 JSON 文本, 没有时为 "[]"
    public static String getArrayString(String msg, String name) {
        JsonArray array = getArray(msg, name);
        return array == null ? "[]" : array.toString();
    }

    // 集合第一个元素的 JSON 文本, 没有时为 null
    public static String getObjectString(String msg, String name) {
        JsonArray array = getArray(msg, name);
        return array == null || array.size() == 0 ? null : array.get(0).toString();
    }

    public static int getElementsTotal(String msg) {
        JsonObject page = JsonParser.parseString(msg).getAsJsonObject().getAsJsonObject("page");
        JsonElement total = page == null ? null : page.get("totalElements");
        // A missing count gives 0, the same as an empty page.
        return total == null ? 0 : total.getAsInt();
    }

    private static JsonArray getArray(String msg, String name) {
        JsonObject embedded = JsonParser.parseString(msg).getAsJsonObject().getAsJsonObject("_embedded");
        return embedded == null ? null : embedded.getAsJsonArray(name);
    }
}
