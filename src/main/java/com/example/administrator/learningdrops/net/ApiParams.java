/*
 * Builds each request body from alternating keys and values through the private helper body. Each
 * public method fixes the key names that its request code expects and passes the caller's values
 * through unchanged.
 */
package com.example.administrator.learningdrops.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON bodies of the requests. A null value (signed out: no userId or token) leaves its key
 * out.
 */
public final class ApiParams {

    private ApiParams() {
    }

    /** Code 1: the app's own version check, with the installed version code. */
    public static JSONObject versionCheck(int versionCode) {
        // platform is always the literal "android"; only the version code varies between calls.
        return body("versionCode", versionCode, "platform", "android");
    }

    /** Code 3: course detail, with whether this user collected it. */
    public static JSONObject buildCourseDetail(Integer courseId, Integer userId) {
        return body("courseId", courseId, "userId", userId);
    }

    /** Codes 4 (collect) and 5 (uncollect); type 2 is a course, 3 an activity. */
    public static JSONObject buildCollect(Integer id, Integer userId, int type) {
        // Collecting and uncollecting use the same body. Which one happens depends on the request
        // code it is posted under, 4 or 5.
        return body("id", id, "userId", userId, "type", type);
    }

    /** Code 42: activity detail, with the collected state and its check items. */
    public static JSONObject activityDetailParams(Integer activityId, Integer userId) {
        return body("activityId", activityId, "userId", userId);
    }

    /** Code 23: the user's bank cards. */
    public static JSONObject userBankList(String token) {
        return body("token", token);
    }

    /** Code 29: unbind one bank card. */
    public static JSONObject unbindBankCard(String token, Integer userBankId) {
        return body("token", token, "userBankId", userBankId);
    }

    /** Code 19: the user's personal data. */
    public static JSONObject userInfo(String token) {
        return body("token", token);
    }

    /** Code 20: change one field of the user's data ("nickName", "sex", "birthday", "avatar"). */
    public static JSONObject updateUserInfo(String token, String field, String value) {
        // Changes one field per call. For example, changing both nickname and sex takes two
        // requests, each with its own field and value.
        return body("token", token, "field", field, "value", value);
    }

    /**
     * keysAndValues must alternate a String key with its value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // JSONException, thrown for example for a null key, is rethrown unchecked, so none of
            // the public methods declares it.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
