/*
 * Converts between Uri and File for media a user picks or captures, and saves a camera thumbnail
 * to a file so it can be sent like a picked image. It also pulls the v parameter out of a video
 * link.
 */
package com.allavik.util;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriHelper {


    /**
     * A content Uri is resolved through the MediaStore DATA column and a file Uri through its
     * path; any other scheme finds no path.
     */
    public static File uriToFile(Context context, Uri uri) throws URISyntaxException {
        if (context == null || uri == null) return null;
        String path = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String[] projection = { MediaStore.Images.Media.DATA };
            CursorLoader cursorLoader = null;
            Cursor cursor = null;
            try {
                cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
                // loadInBackground runs the query on the calling thread, so the method blocks
                // until the query returns.
                cursor = cursorLoader.loadInBackground();

                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; an empty cursor leaves path empty.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            }
            catch(Exception e){
                // A failed query is only printed here; the empty path then ends in the exception
                // below.
                e.printStackTrace();
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // a lookup that failed or found no file path ends in the URISyntaxException the callers catch
        if (path == null || path.isEmpty()) throw new URISyntaxException(uri.toString(), "no file path");
        return new File(path);
    }
	
	public static Uri fileToUri(File file) {
        // Null in gives null out.
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Without an output location a camera hands back only a small picture, in the "data" extra.
     * Keeps it in a file of the cache folder for the post to send, and returns that file's Uri;
     * null when the result holds no picture or the file can't be written.
     */
    public static Uri cameraPictureToUri(Context context, Intent data) {
        if (data == null || !(data.getParcelableExtra("data") instanceof Bitmap)) return null;
        try {
            // createTempFile puts a unique number between prefix and suffix, so repeated captures
            // never overwrite each other.
            File file = File.createTempFile("camera-", ".jpg", context.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(file);
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the v parameter of a YouTube "...watch?v=ID" link, or null when the link has none.
     */
    public static String getYoutubeVideId(String url) {
        Matcher matcher = Pattern.compile("[?&]v=([^&#]*)").matcher(url == null ? "" : url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
