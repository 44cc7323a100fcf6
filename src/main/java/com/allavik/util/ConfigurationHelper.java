/*
 * Constants naming the API server base address and the mobile endpoint path.
 */
package com.allavik.util;

public class ConfigurationHelper {
	public static final String SERVER_ADDRRESS = "http://api.example";
	public static final String APP_NAME_URL = "mnc_mobile_api/mobile.php";
}
