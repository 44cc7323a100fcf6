/*
 * Here each client sends its requests one after another on a single daemon thread, whereas the
 * library runs them on a thread pool where several can overlap; setCookieStore also takes a
 * java.net CookieStore, where the library's takes Apache HttpClient's.
 */
package com.loopj.android.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The project's stand-in for the android-async-http library, written from the app's calls:
 * sends form and multipart POSTs on a background thread with HttpURLConnection.
 */
public class AsyncHttpClient {

    /** One client's requests go out one after another, so their replies arrive in the order they were asked. */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private CookieStore cookieStore;

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
        final CookieStore cookies = cookieStore;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(url, params, handler, cookies);
            }
        });
    }

    private static void send(String url, RequestParams params, AsyncHttpResponseHandler handler, CookieStore cookies) {
        HttpURLConnection connection = null;
        try {
            URI uri = new URI(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            CookieManager cookieManager = cookies == null ? null : new CookieManager(cookies, CookiePolicy.ACCEPT_ALL);
            if (cookieManager != null) {
                List<String> sent = cookieManager.get(uri, new HashMap<String, List<String>>()).get("Cookie");
                if (sent != null && !sent.isEmpty()) {
                    connection.setRequestProperty("Cookie", String.join("; ", sent));
                }
            }
            if (params == null) {
                params = new RequestParams();
            }
            if (params.files.isEmpty()) {
                writeForm(connection, params);
            } else {
                writeMultipart(connection, params, handler);
            }

            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? null : readBody(in, connection.getContentType());

            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() == null) {
                    continue; // the status line
                }
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
            if (cookieManager != null) {
                cookieManager.put(uri, connection.getHeaderFields());
            }
            handler.postResponse(statusCode, headers.toArray(new Header[headers.size()]), body);
        } catch (IOException | URISyntaxException e) {
            handler.postFailure(e, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeForm(HttpURLConnection connection, RequestParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.strings.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }

    private static void writeMultipart(HttpURLConnection connection, RequestParams params,
                                       AsyncHttpResponseHandler handler) throws IOException {
        String boundary = "----AsyncHttpClient" + UUID.randomUUID().toString().replace("-", "");

        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.strings.entrySet()) {
            fields.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
        }
        List<byte[]> fileHeads = new ArrayList<byte[]>();
        long total = fields.size();
        for (Map.Entry<String, File> param : params.files.entrySet()) {
            File file = param.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8");
            fileHeads.add(head);
            total += head.length + file.length() + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += end.length;

        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long written = fields.size();
        fields.writeTo(out);
        int index = 0;
        byte[] buffer = new byte[8192];
        for (File file : params.files.values()) {
            byte[] head = fileHeads.get(index++);
            out.write(head);
            written += head.length;
            InputStream in = new FileInputStream(file);
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    handler.postProgress((int) written, (int) total);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
            written += 2;
        }
        out.write(end);
        out.close();
        handler.postProgress((int) total, (int) total);
    }

    private static String readBody(InputStream in, String contentType) throws IOException {
        String charset = "UTF-8";
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return body.toString(charset);
    }
}
