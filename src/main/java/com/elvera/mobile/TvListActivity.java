/*
 * Channel picker screen with five image buttons, each opening a small menu dialog for one Tv id.
 * In the dialog, the streaming option checks connectivity and then starts StreamingActivity with
 * that channel's stream URL as an extra. The menu option opens WebViewActivity on the channel's
 * mobile site. Each resume sends an analytics screen view.
 */
package com.elvera.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvera.model.RMTPServer;
import com.elvera.model.Tv;
import com.allavik.util.HttpHelper;
import com.zalsalin.mobile.MncMobileApp;

public class TvListActivity extends Activity{

	public static final String TV_ID_KEY = "tv_id_key";

	// widget
	private ImageView imageViewButtonBack;
	private ImageView imageViewButtonRcti;
	private ImageView imageViewButtonMncTv;
	private ImageView imageViewButtonGlobalTv;
	private ImageView imageViewInewsTv;
	private ImageView imageViewMncShopTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_tv);
		
		initWidget();
	}
	
	private void initWidget() {
		imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
		// The shared header's back button is hidden on this screen.
		imageViewButtonBack.setVisibility(View.GONE);
		
		imageViewButtonRcti = (ImageView) findViewById(R.id.activityListTv_imageView_buttonRcti);
		// Each button only passes its Tv id constant; the URL lookups happen later in Tv when an
		// option is chosen.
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
	 * Overloads Activity.startActivity with an int, so the call with an Intent below still
	 * resolves to the framework method. For an unknown id the "url" extra is an empty string.
	 */
	public void startActivity(int tvId) {
		String url = Tv.getMobileSite(tvId);
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("url", url);
		startActivity(i);		
	}

	/**
	 * The argument is the open menu dialog, not the alert: pressing Close closes both the alert
	 * and the menu underneath it.
	 */
	private void showDialog(final Dialog dialog) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("No internet connection. Please connect to the internet and try again.");
		alertDialogBuilder.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}	
	
	private void showDialogMenu(final int tvId) {
		// A fresh dialog is built on every button press, captured by both listeners so either
		// option can dismiss it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_menu);
		// The transparent window background lets the dialog_menu layout's own shape show instead
		// of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		ImageView imageViewStreaming = (ImageView) dialog.findViewById(R.id.dialogMenu_imageView_streaming);		
		imageViewStreaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Streaming is gated on connectivity; when offline the menu stays open under the
				// alert until Close is pressed.
				if (HttpHelper.isInternetAvailable(TvListActivity.this)) {				
					String rmtpServer = Tv.getRMTPServer(tvId);
					Intent i = new Intent(TvListActivity.this, StreamingActivity.class);
					i.putExtra(RMTPServer.RMTP_SERVER_KEY, rmtpServer);
					startActivity(i);
					dialog.dismiss();   
				}
				else {
					showDialog(dialog);
				}
			}
		});
		
		ImageView imageViewMenu = (ImageView) dialog.findViewById(R.id.dialogMenu_imageView_menu);
		imageViewMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mobile-site option has no connectivity check, unlike the streaming option.
				startActivity(tvId);
				dialog.dismiss();   
			}
		});
		
		dialog.show();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Analytics
		Tracker t = ((MncMobileApp)getApplication()).getTracker();
	    if(t != null) {
	        t.setScreenName("MNC Mobile - List Channel Activity");
	        t.send(new HitBuilders.ScreenViewBuilder().build());
	    }		
	}
}
