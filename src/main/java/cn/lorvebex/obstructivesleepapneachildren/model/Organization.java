/*
 * Gson-mapped hospital record with an id and a name. toBean turns a JSON array into a list and
 * returns an empty list for null, empty or the literal text null.
 */
package cn.lorvebex.obstructivesleepapneachildren.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院(机构)
 */
public class Organization {
    private Long oid;
    private String organizationName;

    public static List<Organization> toBean(String jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty() || jsonArray.equals("null")) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(jsonArray, new TypeToken<List<Organization>>(){}.getType());
    }
}
