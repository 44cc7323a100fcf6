/*
 * Maps a numeric channel id (0 to 4) to its stream address and to its header logo. The same id
 * selects both, so the two if-chains have to stay in step when ids are added or changed. The
 * *_NAME strings are display labels kept alongside the ids.
 */
package com.allavik.model;

import android.widget.ImageView;

import com.zalsalin.mobile.R;

public class Tv {

    public static final int MNC_TV = 2;
    public static final int INEWS_TV = 3;
    public static final int MNC_SHOP_TV = 4;
    public static final int GLOBAL_TV = 1;
    public static final int RCTI = 0;

    public static final String MNC_TV_NAME = "MNC Tv";
    public static final String INEWS_TV_NAME = "INews Tv";
    public static final String MNC_SHOP_TV_NAME = "MNC Shop Tv";
    public static final String GLOBAL_TV_NAME = "Global Tv";
    public static final String RCTI_NAME = "RCTI";

    public static String getRMTPServer(int tvId) {
        // Starts from the id 0 address, so an unknown id such as 7 or -1 returns that address
        // rather than null. The explicit id 0 branch below repeats this default.
        String rmtpServer = RMTPServer.RMTP_SERVER_RCTI;
        if (tvId == Tv.MNC_SHOP_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_MNC_SHOPS;
        } else if (tvId == Tv.INEWS_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_INEWS;
        } else if (tvId == Tv.MNC_TV) {
            rmtpServer = RMTPServer.RMTP_SERVER_MNC_TV;
        }
        else if(tvId == Tv.RCTI){
            rmtpServer = RMTPServer.RMTP_SERVER_RCTI;
        }
        else if(tvId == Tv.GLOBAL_TV){
            rmtpServer = RMTPServer.RMTP_SERVER_GLOBALTV;
        }
        return rmtpServer;
    }

    public static void setHeaderLogo(ImageView imageViewHeaderLogo, int tvId){
        // An id outside 0 to 4 matches no branch and leaves the view's current image unchanged. A
        // null view throws NullPointerException only when an id matches.
        if(tvId == Tv.MNC_SHOP_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.common_signin_btn_icon_disabled_light);
        }
        else if(tvId == Tv.INEWS_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.common_signin_btn_icon_disabled_focus_dark);
        }
        else if(tvId == Tv.MNC_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.common_signin_btn_icon_focus_dark);
        }
        else if(tvId == Tv.RCTI){
            imageViewHeaderLogo.setImageResource(R.drawable.common_signin_btn_icon_focus_light);
        }
        else if(tvId == Tv.GLOBAL_TV){
            imageViewHeaderLogo.setImageResource(R.drawable.common_signin_btn_icon_disabled_dark);
        }
    }
}
