// Replacement for the outside com.brixzen.request library, which no reachable registry serves.
package com.brixzen.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One HTTP request over HttpURLConnection. execute() runs it to its end on the calling thread:
 * a 2xx answer's body goes to onFinish, any other status or an IOException to onError.
 */
public class HttpRequest<T> {
    private final String url;
    private final RequesMode mode;
    private final RequestListener listener;
    private final ArrayList<Param> params = new ArrayList<>();

    /** flag changes nothing here, so it is not kept. */
    public HttpRequest(boolean flag, String url, RequesMode mode, RequestListener listener) {
        this.url = url;
        this.mode = mode;
        this.listener = listener;
    }

    public void addParameterListParam(ArrayList<Param> list) {
        params.addAll(list);
    }

    public void execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (mode == RequesMode.Post) {
                StringBuilder form = new StringBuilder();
                for (Param param : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.value, "UTF-8"));
                }
                byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                listener.onError(mode + " " + url + " failed: HTTP " + status);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                listener.onFinish(bytes.toString("UTF-8"));
            }
        } catch (IOException e) {
            listener.onError(mode + " " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
