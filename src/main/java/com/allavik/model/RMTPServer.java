/*
 * Fixed HLS playlist addresses, one per channel, which Tv.getRMTPServer picks from by channel id;
 * changing a channel's stream means editing its constant here.
 */
package com.allavik.model;

public class RMTPServer {

    public static final String RMTP_SERVER_MNC_TV = "http://stream.example/cdn/iptv/Tvod/001/channel2000022/index.m3u8";
    public static final String RMTP_SERVER_INEWS = "http://stream.example/cdn/iptv/Tvod/001/channel2000029/index.m3u8";
    public static final String RMTP_SERVER_MNC_SHOPS = "http://stream.example/cdn/iptv/Tvod/001/channel2000037/index.m3u8";
    public static final String RMTP_SERVER_GLOBALTV = "http://stream.example/cdn/iptv/Tvod/001/channel2000041/index.m3u8";
    public static final String RMTP_SERVER_RCTI = "http://stream.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";

}
