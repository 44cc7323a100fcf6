/*
 * Shows five channel buttons, and tapping one opens a small dialog for that channel id. The
 * dialog's streaming option opens StreamingActivity with the URL from Tv.getRMTPServer. Its menu
 * option is shown only for Tv.RCTI and opens MainTvActivity with the id under TV_ID_KEY.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.allavik.model.Tv;

public class TvListActivity extends Activity {
	
	/**
	 * The extra key under which MainTvActivity receives the chosen channel id.
	 */
	public static final String TV_ID_KEY = "tv_id_key";
	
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
		// Initialises the Facebook SDK with the application context once the widgets are set up.
		FacebookSdk.sdkInitialize(getApplicationContext());
	}
	
	/**
	 * Init widget
	 */
	private void initWidget(){
		
		// Rcti Button
		imageViewButtonRcti = (ImageView)findViewById(R.id.activityListTv_imageView_buttonRcti);
		// Each button passes its own Tv constant, and the dialog built for it captures that id for
		// both of its options.
		imageViewButtonRcti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogMenu(Tv.RCTI);
			}
		});
		
		// MNC Button
				imageViewButtonMncTv = (ImageView)findViewById(R.id.activityListTv_imageView_buttonMncTv);
				imageViewButtonMncTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDialogMenu(Tv.MNC_TV);
					}
				});
		
		// Global Button
		imageViewButtonGlobalTv = (ImageView)findViewById(R.id.activityListTv_imageView_buttonGlobalTv);
		imageViewButtonGlobalTv.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							showDialogMenu(Tv.GLOBAL_TV);
						}
		});
		
		// Inews Button
		imageViewInewsTv = (ImageView)findViewById(R.id.activityListTv_imageView_buttonInewsTv);
		imageViewInewsTv.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							showDialogMenu(Tv.INEWS_TV);
						}
		});
		
		// MncShop Button
		imageViewMncShopTv = (ImageView)findViewById(R.id.activityListTv_imageView_buttonMncShopTv);
		imageViewMncShopTv.setOnClickListener(new View.OnClickListener() {
									
						@Override
						public void onClick(View v) {
							showDialogMenu(Tv.MNC_SHOP_TV);
						}
		});
	}
	
	/**
	 * Overloads Activity.startActivity by argument type. The call inside passes an Intent, so it
	 * reaches the framework method and does not recurse.
	 */
	public void startActivity(int tvId){
		Intent intent = new Intent(TvListActivity.this, MainTvActivity.class);
		intent.putExtra(TV_ID_KEY, tvId);
		startActivity(intent);
	}
	
	private void showDialogMenu(final int tvId){
		
		final Dialog dialog = new Dialog(TvListActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_menu);
		// A transparent window background leaves only the dialog_menu layout's own drawing
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		//imageViewStreaming
		ImageView imageViewStreaming = (ImageView)dialog.findViewById(R.id.dialogMenu_imageView_streaming);
		imageViewStreaming.setOnClickListener(new View.OnClickListener() {
			
				@Override
			public void onClick(View view) {
				
					// The URL is put under "rmtp_tv_key", the key that StreamingActivity reads in
					// onCreate.
					String rmtpServer = Tv.getRMTPServer(tvId);
					Intent intent = new Intent(TvListActivity.this, StreamingActivity.class);
					intent.putExtra("rmtp_tv_key", rmtpServer);
					startActivity(intent);
					// The dialog is closed after the launch, so it is already gone when the user
					// returns to this list.
					dialog.dismiss();
			}
		});
		
		//imageViewMenu, only shown for the first channel
		ImageView imageViewMenu = (ImageView)dialog.findViewById(R.id.dialogMenu_imageView_menu);
		if(tvId!=Tv.RCTI){
			imageViewMenu.setVisibility(View.GONE);
		}
		// The listener is attached for every channel, but a GONE view gets no clicks, so only RCTI
		// can reach MainTvActivity from here.
		imageViewMenu.setOnClickListener(new View.OnClickListener() {
			
				@Override
			public void onClick(View view) {
					startActivity(tvId);
					dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}
