/*
 * Builds an OkHttp request from the builder and runs it asynchronously, posting the parsed answer
 * or the error to the main looper.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the com.androidnetworking request. The call runs on OkHttp's threads; the listener
 * is called on the main looper, since the screens touch views in it. A 2xx answer is parsed with
 * org.json; any other answer, a body that does not parse, or a network failure reaches onError.
 */
public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(body -> listener.onResponse(new JSONObject(body)), listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(body -> listener.onResponse(new JSONArray(body)), listener::onError);
    }

    private interface Success {
        void parseAndDeliver(String body) throws JSONException;
    }

    private interface Failure {
        void deliver(ANError error);
    }

    private void execute(final Success success, final Failure failure) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> failure.deliver(new ANError(null, 0, e.toString(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                main.post(() -> {
                    if (code < 200 || code >= 300) {
                        failure.deliver(new ANError(body, code, "HTTP " + code, null));
                        return;
                    }
                    try {
                        success.parseAndDeliver(body);
                    } catch (JSONException e) {
                        failure.deliver(new ANError(body, code, e.getMessage(), e));
                    }
                });
            }
        });
    }

    /** Collects the request; GET sends no body, POST sends the string or JSON body. */
    public static class Builder {

        private final String method;
        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private String body;
        private String contentType = "application/json";

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addHeaders(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder addStringBody(String body) {
            this.body = body;
            return this;
        }

        public Builder addJSONObjectBody(JSONObject body) {
            this.body = body.toString();
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** The tag marks a request for cancelling, which the app never does. */
        public Builder setTag(Object tag) {
            // Ignored in this stub, unlike the library, where the tag lets
            // AndroidNetworking.cancel drop the request.
            return this;
        }

        public Builder setPriority(Priority priority) {
            // Ignored in this stub; in the library the priority orders requests waiting in its
            // queue.
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url).headers(headers.build());
            if ("POST".equals(method)) {
                request.post(RequestBody.create(MediaType.parse(contentType), body));
            }
            return new ANRequest(request.build());
        }
    }
}
