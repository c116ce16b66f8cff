/*
 * Holds the one Gson instance that the network and tool classes share.
 */
package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

/**
 * 共用的 Gson; 未知类型的整数读成 Long (不变成 1.0 这样的 Double)
 */
public class GsonTool {
    public static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
