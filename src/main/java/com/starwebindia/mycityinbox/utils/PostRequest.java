package com.starwebindia.mycityinbox.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * A form POST to the backend on the app's one request queue. The answer's body goes to
 * onSuccess, a failure to onError; Volley delivers both on the main thread.
 */
public class PostRequest {

    /**
     * One queue serves the whole process. It is built from the application context, so it holds on
     * to no activity.
     */
    private static RequestQueue requestQueue;

    // Class Variables
    private Context context;
    private String url;
    private HashMap<String, String> params;
    private ResponseCallback callback;

    public PostRequest(Context context, String url, HashMap<String, String> params, ResponseCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    /**
     * synchronized, so that two first calls cannot each build a queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void send() {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley calls this only for a 2xx status, and the body is passed on unparsed.
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley gives no message for an HTTP error status, only for failures with a cause.
                String message = error.getMessage();
                if (message == null) {
                    // For example, a 500 answer gives "Server error 500. Please try again!".
                    message = error.networkResponse != null
                            ? "Server error " + error.networkResponse.statusCode + ". Please try again!"
                            : "Unable to reach the server. Please check your connection.";
                }
                callback.onError(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // null sends the request without a body
                return params;
            }
        };
        // The request is only queued, and send returns at once. The context serves only to reach
        // the queue.
        getRequestQueue(context).add(request);
    }
}
