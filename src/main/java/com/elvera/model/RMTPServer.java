/*
 * Holds the intent-extra key used to pass a stream URL, plus the five channel stream addresses,
 * which are HTTP HLS playlist URLs.
 */
package com.elvera.model;

public class RMTPServer {

	// Key Intent
	public static final String RMTP_SERVER_KEY = "rmtp_tv_key";
	/**
	 * RCTI is the default stream in StreamingActivity and the fallback in Tv.getRMTPServer.
	 */
	public static final String RMTP_SERVER_RCTI = "http://stream.media.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
	public static final String RMTP_SERVER_MNC_TV = "http://stream.media.example/cdn/iptv/Tvod/001/channel2000022/index.m3u8";
	public static final String RMTP_SERVER_GLOBALTV = "http://stream.media.example/cdn/iptv/Tvod/001/channel2000041/index.m3u8";
	public static final String RMTP_SERVER_INEWS = "http://stream.media.example/cdn/iptv/Tvod/001/channel2000029/index.m3u8";
	public static final String RMTP_SERVER_MNC_SHOPS = "http://stream.media.example/cdn/iptv/Tvod/001/channel2000037/index.m3u8";
}
