/*
 * Translates the integer channel ids 0 to 4 into a header logo, a mobile site URL and a stream
 * playlist URL. Each translation is its own if-else chain over the same constants. Adding a
 * channel means a new constant, a branch in each method and a matching RMTPServer entry.
 */
package com.zalsalin.model;

import android.widget.ImageView;

import com.zalsalin.mobile.R;

public class Tv {

    /* ID Tv for set as parameter when load videos from server */
    public static final int RCTI = 0;
    public static final int GLOBAL_TV = 1;
    public static final int MNC_TV = 2;
    public static final int INEWS_TV = 3;
    public static final int MNC_SHOP_TV = 4;

    /* Logic for set default header logo */
    public static void setHeaderLogo(ImageView imageViewHeaderLogo, int IdTv){
        // An id outside 0 to 4 matches no branch and leaves the ImageView's current image in
        // place.
        if(IdTv == MNC_SHOP_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.logo_mncshop);
        }
        else if(IdTv == INEWS_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.logo_inews);
        }
        else if(IdTv == MNC_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.logo_mnctv);
        }
        else if(IdTv == RCTI){
            imageViewHeaderLogo.setImageResource(R.drawable.logo_rcti);
        }
        else if(IdTv == GLOBAL_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.logo_globaltv);
        }
    }

    /* Logic for set the mobile site link for sub header */
    public static String getMobileSite(int IdTv){
        // Unknown ids fall through every branch and return the empty string; for example,
        // getMobileSite(7) gives "".
        String mobileSite = "";
        if(IdTv == MNC_SHOP_TV){
            mobileSite = "http://www.shop-channel.example";
        }
        else if(IdTv == INEWS_TV){
            mobileSite = "http://news-channel.example/m/";
        }
        else if(IdTv == MNC_TV){
            mobileSite = "http://www.channel-two.example";
        }
        else if(IdTv == RCTI){
            mobileSite = "http://www.channel-zero.example/m/";
        }
        else if(IdTv == GLOBAL_TV){
            mobileSite = "http://www.channel-one.example";
        }
        return mobileSite;
    }

    /* Logic for get the media stream server by the Id of tv that selected */
    public static String getRMTPServer(int IdTv){

        // Starts from the RCTI playlist, so an unknown id such as 9 returns that URL rather than
        // an empty value.
        String rmtpServer = RMTPServer.RMTP_SERVER_RCTI;
        if (IdTv == MNC_SHOP_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_MNC_SHOPS;
        }else if (IdTv == INEWS_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_INEWS;
        }else if (IdTv == MNC_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_MNC_TV;
        }else if (IdTv == RCTI) {
            rmtpServer = RMTPServer.RMTP_SERVER_RCTI;
        }else if (IdTv == GLOBAL_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_GLOBALTV;
        }
        return rmtpServer;
    }

}
