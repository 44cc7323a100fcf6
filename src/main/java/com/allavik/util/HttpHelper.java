/*
 * Sends HTTP GET and form-encoded POST requests and returns the response body as a single string.
 * One lazily built CookieManager is installed as the process-wide default before every request, so
 * cookies set by one call are sent on the next. Both request methods take the same path: open the
 * connection with a connect timeout, take the charset from the Content-Type header, check for
 * status 200, then join the body lines. Alongside them are helpers that log a connection's
 * headers, stream a file into an upload while reporting percent done, and ask the system whether a
 * network is connected.
 */
package com.allavik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.allavik.mobile.CreatePostActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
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
     * Distinct codes that callers can use to tag a failure by its exception kind; no method in
     * this class returns them.
     */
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
     * Sent in the Accept-Charset header, and used to encode the POST body and name its charset.
     */
    public static String CHARSET_UTF8 = "utf-8";

    /**
     * Shared by every request once built; a single store is what keeps a session cookie alive
     * between calls.
     */
    private static CookieManager cookieManager = null;

    public static CookieManager getCookieManager() {
        if(cookieManager == null) {
            // A null store argument makes the manager use its default in-memory store, and
            // ACCEPT_ALL keeps cookies from any host.
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        return cookieManager;
    }
	
	/**
	 * Connect timeout in milliseconds (5 s); it bounds only connection setup, not reading the
	 * response.
	 */
	public static int CONNECTION_TIME_OUT = 5000;

    /**
     * Returns the body of a 200 response, or null when url is null or another status reaches the
     * check.
     */
    public static String httpGet(String url, String parameter) throws MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException,
            SocketException, IOException {
        String result = null;
        if(url != null){
            // Set again on every call so this manager stays the default even if other code has
            // replaced it.
            CookieHandler.setDefault(getCookieManager());
            // The parameter is appended as-is, so it must already carry its leading "&" and be
            // URL-encoded.
            if(parameter == null)
                result = url;
            else
                result = url + parameter;

            Log.d("HTTP GET: Final URL: ", result);

            URL connectURL = new URL(result);
            HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setRequestProperty("Accept-Charset", CHARSET_UTF8);
            InputStream responseStream = conn.getInputStream();
            // Used when the response names no charset.
            String charset = "utf-8";
            // Example: "text/html; charset=ISO-8859-1" loses its spaces, splits on ";" into
            // "text/html" and "charset=ISO-8859-1", and split("=", 2) gives "ISO-8859-1".
            String responseHeader = conn.getHeaderField("Content-Type").replace(" ", "");
            String headers[] = responseHeader.split(";");
            for (String header : headers) {
                if(header.startsWith("charset=")) {
                    String charsets[] = header.split("=", 2);
                    charset = charsets[1];
                    break;
                }
            }
            int status = conn.getResponseCode();
            Log.d("Http Helper", String.format("Status : %d", status));
            if(status == HttpURLConnection.HTTP_OK) {
                BufferedReader responseStreamReader = null;
                if (charset != null) {
                    responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, charset));
                }
                StringBuilder responseStrBuilder = null;
                if (responseStreamReader != null) {
                    responseStrBuilder = new StringBuilder();
                    String line;
                    // readLine drops line terminators and nothing is appended in their place, so a
                    // body of "a\nb" comes back as "ab".
                    while ((line = responseStreamReader.readLine()) != null) {
                        responseStrBuilder.append(line);
                    }
                }
                if(responseStrBuilder == null)
                    return null;
                Log.d("Http Helper", responseStrBuilder.toString());
                return responseStrBuilder.toString();
            }
        }
        return null;
    }

    /**
     * Connects to url alone and sends parameter as the request body; returns null unless both are
     * non-null and the status is 200.
     */
    public static String httpPost(String url, String parameter) throws MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException,
            SocketException, IOException {
        String result;
        if(url != null && parameter != null) {
            // The joined string is only logged; the request itself uses url without the parameter.
            result = url + parameter;
            Log.d("HTTP POST: Final URL: ", result);
            CookieHandler.setDefault(getCookieManager());
            URL connectURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            // Enabling output switches the default method from GET to POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Charset", CHARSET_UTF8);
            conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET_UTF8);

            OutputStream os = conn.getOutputStream();
            // Writing the body must come before getInputStream, which sends the request and waits
            // for the response.
            os.write(parameter.getBytes(CHARSET_UTF8));
            InputStream responseStream = conn.getInputStream();
            if (responseStream == null) {
                Log.d("Http Helper", "Response stream null");
            }
            String charset = "utf-8";
            String responseHeader = conn.getHeaderField("Content-Type").replace(" ", "");
            String headers[] = responseHeader.split(";");
            for (String header : headers) {
                if (header.startsWith("charset=")) {
                    String charsets[] = header.split("=", 2);
                    charset = charsets[1];
                    break;
                }
            }
            int status = conn.getResponseCode();
            Log.d("Http Helper", String.format("Status : %d", status));
            Log.d("Http Helper", "Status : " + conn.getResponseMessage());
            if(status == HttpURLConnection.HTTP_OK) {
                BufferedReader responseStreamReader = null;
                if (charset != null) {
                    responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, charset));
                }
                StringBuilder responseStrBuilder = null;
                if (responseStreamReader != null) {
                    responseStrBuilder = new StringBuilder();
                    String line;
                    while ((line = responseStreamReader.readLine()) != null) {
                        responseStrBuilder.append(line);
                    }
                }
                if (responseStrBuilder == null)
                    return null;
                Log.d("Http Helper", responseStrBuilder.toString());
                return responseStrBuilder.toString();
            }
        }
        return null;
    }
	
	/**
	 * Logs one line per header; the status line appears under a null key.
	 */
	public static void printHttpHeader(HttpURLConnection conn) {
        Map<String, List<String>> fields= conn.getHeaderFields();
        for (Map.Entry<String,List<String>> field : fields.entrySet()) {
            Log.d("Http Helper", field.getKey() + "=" + field.getValue());
        }
    }

    /**
     * Copies file into os in chunks of at most 1024 bytes and reports whole percent done to the
     * task after each chunk.
     */
    public static void fileToOutputStream(File file, OutputStream os, CreatePostActivity.WebServicePostAsynTask webServicePostAsynTask) throws OutOfMemoryError, IOException {
        long fileSize = file.length();
        long progress = 0;
        int dProgress = 0;
        int maxBufferSize = 1024;
        FileInputStream fileInputStream = new FileInputStream(file);
        // Each chunk is sized by what the stream reports as available, capped at 1024, and the
        // loop ends once read returns 0 or -1.
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            os.write(buffer, 0, bytesRead);
            progress += bytesRead; //store total read bytes in total_bytes_read variable.
            // The product is computed in long before the int cast. Example: a 2500-byte file goes
            // out as 1024, 1024 and 452 bytes, reporting 40, 81 and 100.
            dProgress = (int) (progress * 100 / fileSize);
            webServicePostAsynTask.doProgress(dProgress);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }

        fileInputStream.close();

    }

    /**
     * True only when the system's active network exists and is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Scans every network the system knows and returns true at the first one in the CONNECTED
     * state; false when there is no manager or no list.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
}
