/*
 * Keeps the current user's details, client IP and token in per-thread storage so code on the same
 * thread can read them without passing them along. put and setDefaultInfo store the user JSON, the
 * getters read single fields and return null when no user is set, and checkPassword verifies
 * against the stored hash through PasswordUtils. Values stay on the thread until clear removes all
 * three, which matters when threads are reused.
 */
package cn.net.ixrenex.core.utils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

/**
 * 保存登录用户信息
 */
public class UserThreadLocalUtils {

    /**
     * User JSON for the current thread; every user getter reads from this one object.
     */
    private static final ThreadLocal<JSONObject> LOCAL = new ThreadLocal<>();
    /** 请求来源 IP 地址 */
    private static final ThreadLocal<String> CLIENT_IP = new ThreadLocal<>();
    /**
     * Token for the current thread, set and read independently of the user JSON.
     */
    private static final ThreadLocal<String> TOKEN = new ThreadLocal<>();

    /**
     * 用户信息注入
     *
     * @param sysUser 用户信息
     */
    public static void put(JSONObject sysUser) {
        // Stores the reference itself, so later changes to the passed object, including those made
        // by setDefaultInfo, show in every getter on this thread.
        LOCAL.set(sysUser);
    }

    public static JSONObject get() {
        return LOCAL.get();
    }

    public static String getUserName() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("username");
        }
        return null;
    }

    public static String getUserId() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("userId");
        }
        return null;
    }

    public static void setDefaultInfo(String orgCode, String userName) {
        // A non-empty stored user keeps its other fields and only has username and orgCode
        // overwritten; a missing or empty one is replaced by a new object holding just these two,
        // e.g. setDefaultInfo("A01", "admin") on a fresh thread leaves {username: admin, orgCode:
        // A01}.
        JSONObject json = LOCAL.get();
        if (json != null && !json.isEmpty()) {
            json.put("username", userName);
            json.put("orgCode", orgCode);
            LOCAL.set(json);
        } else {
            json = new JSONObject();
            json.put("username", userName);
            json.put("orgCode", orgCode);
            LOCAL.set(json);
        }
    }

    public static String getRealName() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("fullname");
        }
        return null;
    }

    public static String getOrgCode() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("orgCode");
        }
        return null;
    }

    public static String getOrgName() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("orgName");
        }
        return null;
    }

    public static String getEmail() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("email");
        }
        return null;
    }

    public static String getPhone() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            return userInfo.getString("phone");
        }
        return null;
    }

    /**
     * 获取用户对应的部门列表
     *
     * @return 部门列表
     */
    public static JSONArray getDeptList() {
        JSONObject userInfo = LOCAL.get();
        if (userInfo != null) {
            // A new empty array is returned only when no user is set; for a user without
            // "deptList", whatever getJSONArray gives is returned as is.
            return userInfo.getJSONArray("deptList");
        }
        return new JSONArray();
    }

    public static void setClientIp(String ip) {
        CLIENT_IP.set(ip);
    }

    public static String getClientIp() {
        return CLIENT_IP.get();
    }

    public static void setToken(String token) {
        TOKEN.set(token);
    }

    public static String getToken() {
        return TOKEN.get();
    }

    /**
     * 验证密码是否正确
     * @param password 待验证的值
     * @return 是否正确
     */
    public static boolean checkPassword(String password){
        JSONObject userInfo = LOCAL.get();
        if (userInfo == null){
            return false;
        }
        // Reads the user's "password" hash; an absent hash makes checkpw return false.
        return PasswordUtils.checkpw(password,userInfo.getString("password"));
    }
    public static void clear() {
        // Removes all three values; without this call a reused thread still carries the previous
        // user, IP and token.
        LOCAL.remove();
        CLIENT_IP.remove();
        TOKEN.remove();
    }
}
