/*
 * Small HTTP helpers the tests use to read and change server data without going through the
 * screens. post sends a UTF-8 JSON body to a path under ApiUrls.BASE_URL and parses the JSON
 * reply. get downloads an absolute URL as bytes. Both drain the response through read.
 */
package com.example.administrator.learningdrops.setup;


import com.example.administrator.learningdrops.net.ApiUrls;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


/** Asks the API server stand-in directly. */
class Screens {

    static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.BASE_URL + path).openConnection();
        // Asking for output turns the request into a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // InputStream.read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
