/*
 * Defines the five integer channel ids 0 to 4 and two lookups that map an id to its stream URL or
 * its mobile website. The ids are not in button order: GLOBAL_TV is 1 and MNC_TV is 2.
 */
package com.elvera.model;

public class Tv {

	public static final int RCTI = 0; 
	public static final int GLOBAL_TV = 1; 
	public static final int MNC_TV = 2; 
	public static final int INEWS_TV = 3; 
	public static final int MNC_SHOP_TV = 4; 
	
	public static String getRMTPServer(int id) {
		// An unknown id falls back to the RCTI stream; for example, id 7 matches no branch and
		// returns RMTP_SERVER_RCTI.
		String rmtp = RMTPServer.RMTP_SERVER_RCTI;
		if (id == RCTI) {
			rmtp = RMTPServer.RMTP_SERVER_RCTI;
		}
		else if (id == MNC_TV) {
			rmtp = RMTPServer.RMTP_SERVER_MNC_TV;
		}
		else if (id == GLOBAL_TV) {
			rmtp = RMTPServer.RMTP_SERVER_GLOBALTV;
		}
		else if (id == INEWS_TV) {
			rmtp = RMTPServer.RMTP_SERVER_INEWS;
		}
		else if (id == MNC_SHOP_TV) {
			rmtp = RMTPServer.RMTP_SERVER_MNC_SHOPS;
		}
		
		return rmtp;
	}
	
	public static String getMobileSite(int id) {
		// Unlike the stream lookup, an unknown id here returns an empty string rather than a
		// fallback site.
		String url = "";
		if (id == RCTI) {
			url = "http://channel0.example/m";
		}
		else if (id == MNC_TV) {
			url = "http://channel2.example";
		}
		else if (id == GLOBAL_TV) {
			url = "http://channel1.example";
		}
		else if (id == INEWS_TV) {
			url = "http://channel3.example/m/";
		}
		else if (id == MNC_SHOP_TV) {
			url = "http://www.channel4.example";
		}
		
		return url;		
	}
}
