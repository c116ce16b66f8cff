/*
 * Read-only view of the logged-in user, filled only from JSON by Gson, which sets the private
 * fields by reflection because there are no setters.
 */
package cn.lorvebex.obstructivesleepapneachildren.model;

import com.google.gson.Gson;

/**
 * 登录用户
 */
public class RegisterUser {
    private Long oid;
    private String userName;
    private String userPhoneNumber;
    private String loginPassword;
    private Long userOrganizationId;
    private String userOrganizationName;
    private Long gmtCreate;
    private Long gmtModified;

    public Long getOid() {
        return oid;
    }

    public String getUserName() {
        return userName;
    }

    public Long getUserOrganizationId() {
        return userOrganizationId;
    }

    public String getUserOrganizationName() {
        return userOrganizationName;
    }

    // null when there is no user
    public static RegisterUser toBean(String json) {
        // Null or empty input gives null, as does the literal text "null" that Gson writes for a
        // null object, so a stored empty user never becomes an empty bean.
        if (json == null || json.isEmpty() || json.equals("null")) {
            return null;
        }
        return new Gson().fromJson(json, RegisterUser.class);
    }
}
