/*
 * Sends GET and POST requests with HttpURLConnection and returns the response body as one string;
 * also checks connectivity. Both request methods install one shared CookieManager as the
 * process-wide CookieHandler, so cookies set by one response go out with later requests. They
 * apply a 5-second connect timeout and read the charset from the Content-Type header. They return
 * null for a null URL or for any status other than 200. Network failures are not caught; they
 * reach the caller as the declared exceptions.
 */
package com.zalsalin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpHelper {
    /**
     * Connection timeout
     */
    public static int CONNECTION_TIME_OUT = 5 * 1000;

    public static String CHARSET_UTF8 = "utf-8";

    /**
     * Created lazily under the class lock by getCookieManager and then reused, so all requests
     * share one cookie store.
     */
    private static CookieManager cookieManager = null;

    public static synchronized CookieManager getCookieManager() {
        if (cookieManager == null) {
            // A null store makes CookieManager use its default in-memory store; ACCEPT_ALL keeps
            // cookies from any host.
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        return cookieManager;
    }


    public static final int ERROR_CODE_CONNECTON_EXCP = 1;
    public static final int ERROR_CODE_SOCKET_TIMEOUT_EXCP = 2;
    public static final int ERROR_CODE_MALFORMED_URL_EXCP = 3;
    public static final int ERROR_CODE_PROTOCOL_EXCP = 4;
    public static final int ERROR_CODE_SERVER_ERROR_EXCP = 5;

    public static final int ERROR_CODE_JSON_EXCP = 6;
    public static final int ERROR_CODE_PARSE_EXCP = 7;
    public static final int ERROR_CODE_IO_EXCP = 8;
    public static final int ERROR_CODE_SOCKET_EXCP = 9;

    public static final int ERROR_CODE_NO_RESULT = 10;

    /**
     * Appends parameter to url unchanged, so the parameter must already carry its "?" or "&" and
     * any URL encoding; a null parameter means the bare url.
     */
    public static String httpGet(String url, String parameter) throws
            MalformedURLException,
            ProtocolException,
            ConnectException,
            SocketTimeoutException,
            SocketException,
            IOException {
        if (url == null) {
            return null;
        }

        // Installed on every call so the shared cookie store is the default handler even if
        // something else replaced it in between.
        CookieHandler.setDefault(getCookieManager());

        HttpURLConnection connection;
        InputStream response;
        String charset = null;

        String url_args;
        if (parameter == null) {
            url_args = url;
        } else {
            url_args = url + parameter;
        }
        Log.d("HTTP GET: Final URL: ", url_args);

        connection = (HttpURLConnection) new URL(url_args).openConnection();
        connection.setConnectTimeout(CONNECTION_TIME_OUT);
        connection.setRequestProperty("Accept-Charset", CHARSET_UTF8);
        // Opening the input stream sends the request; a status of 400 or above makes this throw
        // IOException instead of reaching the status check below.
        response = connection.getInputStream();
        String contentType = connection.getHeaderField("Content-Type");
        // Default used when the Content-Type header has no charset parameter.
        charset = "utf-8";

        // Spaces are stripped before splitting, so "text/html; charset=ISO-8859-1" yields the part
        // "charset=ISO-8859-1" and charset becomes "ISO-8859-1"; the split limit of 2 keeps any
        // later "=" in the value.
        for (String param : contentType.replace(" ", "").split(";")) {
            if (param.startsWith("charset=")) {
                charset = param.split("=", 2)[1];
                break;
            }
        }

        int status = connection.getResponseCode();
        Log.d("Http Helper", String.format("Status : %d", status));
        if (status != HttpURLConnection.HTTP_OK) {
            return null;
        }

        StringBuilder stringBuilder = null;

        if (charset != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response, charset));
            stringBuilder = new StringBuilder();
            // readLine drops line terminators, so a multi-line body comes back with its lines
            // joined and no newline between them.
            for (String line; (line = reader.readLine()) != null; ) {
                stringBuilder.append(line);
            }
        }

        if (stringBuilder == null) {
            return null;
        }

        Log.d("Http Helper", stringBuilder.toString());

        return stringBuilder.toString();
    }

    public static String httpPost(String url, String parameter) throws
            MalformedURLException,
            ProtocolException,
            ConnectException,
            SocketTimeoutException,
            SocketException,
            IOException {
        // POST needs both a url and a body; if either is null the method returns null without
        // connecting.
        if ((url == null) || (parameter == null)) {
            return null;
        }

        Log.d("HTTP POST: Final URL: ", url);

        CookieHandler.setDefault(getCookieManager());

        HttpURLConnection connection;
        InputStream response;
        OutputStream outputStream;
        String charset = null;

        // Call post request
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECTION_TIME_OUT);
        // Enables a request body, which also makes the request a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", CHARSET_UTF8);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET_UTF8);

        outputStream = connection.getOutputStream();
        // The body is sent as UTF-8 bytes, matching the charset in the Content-Type set above; the
        // caller must supply it already form-encoded, e.g. "a=1&b=2".
        outputStream.write(parameter.getBytes(CHARSET_UTF8));

        // Reading the response completes the request; as with GET, a status of 400 or above throws
        // IOException here.
        response = connection.getInputStream();

        if (response == null) {
            Log.d("Http Helper", "Response stream null");
        }

        String contentType = connection.getHeaderField("Content-Type");
        charset = "utf-8";

        for (String param : contentType.replace(" ", "").split(";")) {
            if (param.startsWith("charset=")) {
                charset = param.split("=", 2)[1];
                break;
            }
        }

        int status = connection.getResponseCode();
        Log.d("Http Helper", String.format("Status : %d", status));
        Log.d("Http Helper", "Status : " + connection.getResponseMessage());
        if (status != HttpURLConnection.HTTP_OK) {
            return null;
        }

        StringBuilder stringBuilder = null;

        if (charset != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response, charset));
            stringBuilder = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                stringBuilder.append(line);
            }
        }

        if (stringBuilder == null) {
            return null;
        }

        Log.d("Http Helper", stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Logs each response header as name=values; the status line appears under a null key.
     */
    public static void printHttpHeader(HttpURLConnection connection) {
        Map<String, List<String>> headermap = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headermap.entrySet()) {
            Log.d("Http Helper", entry.getKey() + "=" + entry.getValue());
        }
    }

    public static boolean isNetworkAvailable(Context context){

        // Looks only at the active network; null means there is none.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Unlike isNetworkAvailable, this scans every network the ConnectivityManager reports and
     * returns true at the first one in the CONNECTED state. It returns false when the manager or
     * the list is null, or when none match.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager conMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {

            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
