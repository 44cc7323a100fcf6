/*
 * Keeps one HLS playlist URL per channel as string constants. Tv.getRMTPServer picks among them by
 * channel id and falls back to the RCTI entry for unknown ids.
 */
package com.zalsalin.model;

public class RMTPServer {

    public static final String RMTP_SERVER_RCTI =           "http://hls.stream-cdn.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
    public static final String RMTP_SERVER_GLOBALTV =       "http://hls.stream-cdn.example/cdn/iptv/Tvod/001/channel2000041/index.m3u8";
    public static final String RMTP_SERVER_MNC_TV =         "http://hls.stream-cdn.example/cdn/iptv/Tvod/001/channel2000022/index.m3u8";
    public static final String RMTP_SERVER_INEWS =          "http://hls.stream-cdn.example/cdn/iptv/Tvod/001/channel2000029/index.m3u8";
    public static final String RMTP_SERVER_MNC_SHOPS =      "http://hls.stream-cdn.example/cdn/iptv/Tvod/001/channel2000037/index.m3u8";

}
