/*
 * Maps each request code to its endpoint by appending a fixed relative path to BASE_URL. ApiClient
 * calls getUrl for every request it builds.
 */
package com.example.administrator.learningdrops.net;

/**
 * The URL of each request code. Every request goes to {@link #BASE_URL} plus a path.
 */
public final class ApiUrls {

    /**
     * The setting: the base URL of the backend. It points at the API server stand-in on this
     * machine (stubs/apiserver, run on port 8089).
     */
    public static String BASE_URL = "http://127.0.0.1:8089/";

    private ApiUrls() {
    }

    /**
     * @throws IllegalArgumentException for a code the app does not use
     */
    public static String getUrl(int code) {
        // BASE_URL is read on each call, so reassigning it affects only URLs built afterwards. It
        // must end with "/", because the paths start without one.
        return BASE_URL + path(code);
    }

    private static String path(int code) {
        switch (code) {
            case 1:
                return "app/version/check";
            case 3:
                return "course/detail";
            case 4:
                return "collect/add";
            case 5:
                return "collect/remove";
            case 18:
                return "file/upload";
            case 19:
                return "user/info";
            case 20:
                return "user/info/update";
            case 23:
                return "user/bank/list";
            case 29:
                return "user/bank/unbind";
            case 42:
                return "activity/detail";
            case 80: // the caller appends courseId=...&&sourceId=...
                return "share/course?";
            case 81: // the caller appends activityId=...&&sourceId=...
                return "share/activity?";
            default:
                // Throws before any request is built, so a mistyped code fails at the call site
                // instead of reaching the server.
                throw new IllegalArgumentException("unknown request code " + code);
        }
    }
}
