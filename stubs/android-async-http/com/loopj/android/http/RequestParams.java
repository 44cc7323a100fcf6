package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The project's stand-in for the android-async-http library, written from the app's calls:
 * the form fields and files of one POST.
 */
public class RequestParams {

    final Map<String, String> strings = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            strings.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        // Stores a null key too; the library drops such files.
        files.put(key, file);
    }
}
