/*
 * Builds two kinds of POST request and queues them on the shared RequestManager: one with a JSON
 * body, and one with a hand-built multipart file body. Both resolve their URL through
 * ApiUrls.getUrl, which throws for an unknown code before anything is queued. Both report back
 * through the same RequestListener: the parsed JSON object on success, the VolleyError on failure.
 */
package com.example.administrator.learningdrops.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.shawbevolley.listener.RequestListener;
import com.example.administrator.shawbevolley.request.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends the app's requests through the Volley queue. The request code picks the URL and comes
 * back to the listener as its tag; cancelTag is what RequestManager.cancelAll cancels by.
 */
public class ApiClient {

    /**
     * Queues a POST whose body is params serialized as JSON. A response that is not one JSON
     * object reaches onError as a parse error.
     */
    public static void postJson(Context context, Object cancelTag, final int code, JSONObject params,
                                final RequestListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrls.getUrl(code), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(code, response);
                    }
                }, errorListener(code, listener));
        // Volley delivers nothing, neither success nor error, for a request that is cancelled by
        // this tag.
        request.setTag(cancelTag);
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Posts a file as the multipart part partName; an empty fileName sends the file's own name.
     */
    public static void uploadFile(Context context, Object cancelTag, final int code, String partName, File file,
                                  String fileName, final RequestListener listener) {
        // The boundary varies with the clock. It must not occur inside the file bytes, or the
        // server would split the body at that point.
        final String boundary = "----learningdrops" + System.currentTimeMillis();
        final byte[] body;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // This is the part header: the delimiter line, then Content-Disposition naming the
            // part and the file, a generic binary Content-Type, and the blank line that ends the
            // headers.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partName
                    + "\"; filename=\"" + (fileName == null || fileName.isEmpty() ? file.getName() : fileName)
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Copies the file in 8 KB chunks. Only the n bytes returned by each read are written,
            // so a short last read adds no stale buffer bytes.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            // The closing delimiter ends with two dashes, which tells the server that no further
            // part follows.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            body = out.toByteArray();
        } catch (IOException e) {
            // A read failure is reported through onError with the same code, and no request is
            // queued.
            listener.onError(code, new VolleyError(e));
            return;
        }
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, ApiUrls.getUrl(code),
                errorListener(code, listener)) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The answer is decoded as UTF-8 and must be one JSON object; anything else
                    // reaches the error listener as a ParseError.
                    return Response.success(new JSONObject(new String(response.data, "UTF-8")),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                listener.onSuccess(code, response);
            }
        };
        request.setTag(cancelTag);
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Both request kinds share this listener, so every failure (network, HTTP status or parse)
     * reaches onError tagged with the request code.
     */
    private static Response.ErrorListener errorListener(final int code, final RequestListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(code, error);
            }
        };
    }
}
