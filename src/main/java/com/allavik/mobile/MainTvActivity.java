/*
 * Main screen for one channel, chosen by the "tv_id_key" extra (0 when absent). onCreate builds
 * the tabbed ViewPager, opening on the second page, and wires the header. It then copies the
 * bundled database and takes the header logo and stream address from Tv for that id. A side panel
 * half the screen wide shows the logged-in user's name and avatar, logout, and channel entries.
 * Picking a channel restarts this activity with a new id. onActivityResult refreshes the panel
 * after a successful login request.
 */
package com.allavik.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavik.model.Tv;
import com.allavik.service.ServiceUser;
import com.allavik.util.DbHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import me.drakeet.materialdialog.MaterialDialog;

@SuppressWarnings("deprecation")
public class MainTvActivity extends FragmentActivity {

	private ImageView imageViewButtonStreaming;
	private ImageView imageViewHeaderLogo;
	private ImageView imageViewButtonBack;
	
	private ImageView imageViewTopMenu;
	private RelativeLayout linearLayoutSliderUser;
	private TextView textViewUserName;
	private TextView textViewLogout;
	private TextView textViewChangeToRcti;
	private TextView textViewChangeToMncTv;
	private TextView textViewChangeToGlobalTv;
	private TextView textViewChangeToINewsTv;
	private TextView textViewChangeToMncShopTv;
	private ImageView imageViewUserProfile;
	private Button buttonClose;
	
	public int tvId = 0;
	/**
	 * This start value is replaced at the end of onCreate by Tv.getRMTPServer(tvId). The streaming
	 * button sends whatever value is current when it is clicked.
	 */
	public String rmtpServer = "http://stream.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
	
	/**
	 * Extra key under which the stream address is passed to StreamingActivity.
	 */
	public static final String RMTP_SERVER_KEY = "rmtp_tv_key";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tv);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			tvId = bundle.getInt("tv_id_key");
		}
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.activityMainTv_viewPager);
		// Keeps up to three pages on each side of the current one alive, so the list fragments are
		// not destroyed while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MainFragmentPagerAdapter(MainTvActivity.this, tvId));
		
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.activityMainTv_smartTabLayout);
		// The tab strip is bound after the adapter is set, because it reads the page titles from
		// that adapter.
		viewPagerTab.setViewPager(viewPager);
		// Index 1 opens the post list page of MainFragmentPagerAdapter.
		viewPager.setCurrentItem(1);
		
		initWidget();
		initDb();
		
		// Must come after initWidget, which assigns imageViewHeaderLogo. Before that call the
		// field is still null.
		Tv.setHeaderLogo(imageViewHeaderLogo, tvId);
		rmtpServer = Tv.getRMTPServer(tvId);
	}
	
	private void initWidget() {
		
		imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
		imageViewButtonStreaming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTvActivity.this, StreamingActivity.class);
				intent.putExtra(RMTP_SERVER_KEY, rmtpServer);
				startActivity(intent);
			}
		});
		
		imageViewHeaderLogo = (ImageView) findViewById(R.id.includeHeader_imageView_logo);
		imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
		imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// User
		initUserWidget();
	}

	@SuppressLint("NewApi")
	public void initUserWidget() {
		
		// The toggle refers to linearLayoutSliderUser, which is assigned further down. This works
		// because a click can only come after this method has finished.
		imageViewTopMenu = (ImageView) findViewById(R.id.includeHeader_imageView_menu);
		imageViewTopMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(linearLayoutSliderUser.getVisibility() == View.VISIBLE) {
					linearLayoutSliderUser.setVisibility(View.GONE);
				} else {
					linearLayoutSliderUser.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Top slider user holder
		linearLayoutSliderUser = (RelativeLayout) findViewById(R.id.activityMainTv_sliderUser);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		// Display.getSize is missing on older API levels, which throw NoSuchMethodError. The
		// deprecated getWidth and getHeight serve as the fallback there.
		try {
			display.getSize(size);
		}catch(NoSuchMethodError e) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		
		
		Integer width = size.x;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayoutSliderUser.getLayoutParams();
		// The panel takes half the screen width. For example, a 1080-pixel-wide display gives 540
		// (integer division).
		params.width = width/2;
		
		
		textViewUserName = (TextView) findViewById(R.id.user_textView_userName);
		textViewLogout = (TextView) findViewById(R.id.user_textView_logout);
		imageViewUserProfile = (ImageView) findViewById(R.id.user_imageView_userProfile);
		buttonClose = (Button) findViewById(R.id.user_button_close);
		
		textViewUserName.setText(ServiceUser.getUserName(this));
		textViewLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showLogoutDialog();
			}
		});
		
		// Without a profile image URL the avatar view keeps its layout default.
		if(ServiceUser.getUserProfileImageUrl(this) != null)
			Picasso.with(this).load(ServiceUser.getUserProfileImageUrl(this)).into(imageViewUserProfile);
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				linearLayoutSliderUser.setVisibility(View.GONE);
			}
		});
		
		textViewChangeToRcti = (TextView) findViewById(R.id.changeTv_textView_rcti);
		textViewChangeToRcti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Calls the int overload below, not Activity.startActivity.
				startActivity(Tv.RCTI);
				
			}
		});
		
		textViewChangeToMncTv = (TextView) findViewById(R.id.changeTv_textView_mnctv);
		textViewChangeToMncTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showNotImplementedYet();
			}
		});
		
		textViewChangeToGlobalTv = (TextView) findViewById(R.id.changeTv_textView_globaltv);
		textViewChangeToGlobalTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showNotImplementedYet();
			}
		});

		textViewChangeToINewsTv = (TextView) findViewById(R.id.changeTv_textView_inewstv);
		textViewChangeToINewsTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showNotImplementedYet();
			}
		});
		
		textViewChangeToMncShopTv = (TextView) findViewById(R.id.changeTv_textView_mncshop);
		textViewChangeToMncShopTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showNotImplementedYet();
			}
		});
		
		// The menu icon is only switched to visible here. For a logged-out user it keeps the
		// visibility set in the layout.
		if(ServiceUser.isUserLoggedIn(this)) {
			imageViewTopMenu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restarts this activity with another channel id and finishes the current one, so switching
	 * channels does not grow the back stack.
	 */
	public void startActivity(int tvId) {
		Intent intent = new Intent(MainTvActivity.this, MainTvActivity.class);
		intent.putExtra("tv_id_key", tvId);
		startActivity(intent);
		finish();
	}
	
	private void showLogoutDialog() {
		
		final MaterialDialog materialDialog = new MaterialDialog(MainTvActivity.this);
		materialDialog.setMessage("Logout?");
		materialDialog.setPositiveButton("OK", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Logs the user out and closes the screen without dismissing the dialog first.
				ServiceUser.setUserLogout(MainTvActivity.this);
				finish();
			}
		});
		materialDialog.setNegativeButton("Cancel", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
			}
		});
		materialDialog.show();
	}
	
	private void showNotImplementedYet() {
		final MaterialDialog materialDialog = new MaterialDialog(MainTvActivity.this);
		materialDialog.setMessage("This feature is not available.");
		materialDialog.setNegativeButton("CLOSE", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
			}
		});
		materialDialog.show();
	}
	
	private void initDb() {
		// Opens helper "db.sqlite" at version 1 and copies the bundled database on every onCreate.
		DbHelper dbHelper = new DbHelper(MainTvActivity.this, "db.sqlite", null, 1);
		try {
			dbHelper.copyDatabase(MainTvActivity.this, true);
		} catch(IOException e) {
			// A failed copy is only printed, and the screen carries on without it.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("Login", "Berhasil");
		if(ServiceUser.isUserLoggedIn(this)) {
			Log.d("Login", "User login");
		}
		
		// The panel is refreshed only for a RESULT_OK reply to the login request started from
		// PostListFragment, and only when the user is now logged in.
		if(resultCode == RESULT_OK && requestCode == PostListFragment.REQUEST_CODE_LOGIN) {
			if(ServiceUser.isUserLoggedIn(this)) {
				textViewUserName.setText(ServiceUser.getUserName(this));
				imageViewTopMenu.setVisibility(View.VISIBLE);
				if(ServiceUser.getUserProfileImageUrl(this) != null)
					Picasso.with(this).load(ServiceUser.getUserProfileImageUrl(this)).into(imageViewUserProfile);
				
				// Opens the panel so the newly logged-in user sees their name and avatar right
				// away.
				linearLayoutSliderUser.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
