/*
 * Holds a base server address and an API path as constants; the constructor does nothing.
 */
package com.zalsalin.util;

public class ConfigurationHelper {

    public static final String SERVER_ADDRRESS = "http://www.media-server.example"; // SERVER ADDRESS
    public static final String APP_NAME_URL = "mnc_mobile_api/mobile.php"; // APP NAME/API NAME
    public ConfigurationHelper() {
    }

}
