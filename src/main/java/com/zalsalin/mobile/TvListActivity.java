/*
 * Shows five channel buttons, and tapping one opens a small dialog with two choices for that
 * channel id. The streaming choice starts StreamingActivity with the address from Tv.getRMTPServer
 * under the rmtp_tv_key extra that StreamingActivity reads. The menu choice opens WebViewActivity
 * on the channel's Tv.getMobileSite address through the startActivity(int) overload. The Facebook
 * SDK is initialised once the widgets are wired.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.elvera.mobile.WebViewActivity;
import com.zalsalin.model.Tv;

public class TvListActivity extends Activity {

    private ImageView imageViewButtonBack;
    private ImageView imageViewButtonRcti;
    private ImageView imageViewButtonMncTv;
    private ImageView imageViewButtonGlobalTv;
    private ImageView imageViewInewsTv;
    private ImageView imageViewMncShopTv;

    public static final String TV_ID_KEY = "tv_id_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_tv);

        initWidget();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private void initWidget() {
        imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
        // The shared header's back button is hidden on this screen.
        imageViewButtonBack.setVisibility(View.GONE);

        imageViewButtonRcti = (ImageView) findViewById(R.id.activityListTv_imageView_buttonRcti);
        imageViewButtonRcti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogMenu(Tv.RCTI);
            }
        });

        imageViewButtonMncTv = (ImageView) findViewById(R.id.activityListTv_imageView_buttonMncTv);
        imageViewButtonMncTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMenu(Tv.MNC_TV);
            }
        });

        imageViewButtonGlobalTv = (ImageView) findViewById(R.id.activityListTv_imageView_buttonGlobalTv);
        imageViewButtonGlobalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMenu(Tv.GLOBAL_TV);
            }
        });

        imageViewInewsTv = (ImageView) findViewById(R.id.activityListTv_imageView_buttonInewsTv);
        imageViewInewsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMenu(Tv.INEWS_TV);
            }
        });

        imageViewMncShopTv = (ImageView) findViewById(R.id.activityListTv_imageView_buttonMncShopTv);
        imageViewMncShopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMenu(Tv.MNC_SHOP_TV);
            }
        });
    }

    /**
     * Overloads Activity.startActivity with an int channel id; the url extra carries the channel's
     * mobile site address to WebViewActivity.
     */
    public void startActivity(int tvId) {
        String url = Tv.getMobileSite(tvId);
        Intent i = new Intent(TvListActivity.this, WebViewActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * Builds a fresh dialog on each tap; tvId is final so the click listeners can capture it.
     */
    private void showDialogMenu(final int tvId) {
        final Dialog dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_menu);
        // A transparent window background removes the default dialog backdrop, so only the
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView imageViewStreaming = (ImageView) dialog.findViewById(R.id.dialogMenu_imageView_streaming);
        imageViewStreaming.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String rmtpServer = Tv.getRMTPServer(tvId);
                Intent intent = new Intent(TvListActivity.this, StreamingActivity.class);
                // This key must match the one StreamingActivity reads in onCreate.
                intent.putExtra("rmtp_tv_key", rmtpServer);
                startActivity(intent);
                // Dismissed after starting the activity so the dialog is gone on return to this
                // screen.
                dialog.dismiss();
            }
        });

        ImageView imageViewMenu = (ImageView) dialog.findViewById(R.id.dialogMenu_imageView_menu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Inside the listener this call resolves to the int overload above, not to
                // Activity.startActivity(Intent).
                startActivity(tvId);
                dialog.dismiss();
            }
        });

        // Global TV and MNC TV offer streaming only, without the menu entry
        if(tvId == Tv.GLOBAL_TV || tvId == Tv.MNC_TV) {
            imageViewMenu.setVisibility(View.GONE);
        }

        dialog.show();
    }
}
