/*
 * Shows one TV channel's screen. onCreate reads a channel id from the launching intent and hands
 * it to a tabbed pager. It also uses the id to pick the header logo and the stream address passed
 * on to StreamingActivity. The header holds streaming, back and menu buttons, and the menu toggles
 * a half-width user panel with the user's name, profile picture, a logout entry and channel-switch
 * entries. Switching channel relaunches this same activity with a new id and finishes the current
 * one. A successful login result refreshes the panel and opens it.
 */
package com.zalsalin.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.zalsalin.model.Tv;
import com.zalsalin.service.ServiceUser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;

import me.drakeet.materialdialog.MaterialDialog;

public class MainTvActivity extends FragmentActivity {
    
    /**
     * Intent extra key under which the stream address is handed to StreamingActivity.
     */
    public static final String RMTP_SERVER_KEY = "rmtp_tv_key";

    private ImageView imageViewTopMenu;
    private ImageView imageViewButtonStreaming;
    private ImageView imageViewHeaderLogo;
    private ImageView imageViewButtonBack;
    private ImageView imageViewUserProfile;

    private RelativeLayout linearLayoutSliderUser;
    
    private TextView textViewUserName;
    private TextView textViewLogout;
    private TextView textViewChangeToMncTv;
    private TextView textViewChangeToGlobalTv;
    private TextView textViewChangeToINewsTv;
    private TextView textViewChangeToMncShopTv;
    private TextView textViewChangeToRcti;
    
    private Button buttonClose;
    
    
    /**
     * Channel id. It stays 0 when the activity starts without extras or without a "tv_id_key"
     * entry, because Bundle.getInt returns 0 for a missing key.
     */
    public int tvId = 0;
    /**
     * Default stream address. onCreate replaces it with Tv.getRMTPServer(tvId), so the streaming
     * button sends the replaced value.
     */
    public String rmtpServer = "http://livemedia.stream.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);
        
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            tvId = extraBundle.getInt("tv_id_key");
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.activityMainTv_viewPager);
        // Keeps up to three pages on each side of the current one alive, so swiping back does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        // The adapter receives the channel id, so its pages can depend on which channel was
        // opened.
        viewPager.setAdapter(new MainFragmentPagerAdapter(this, tvId));

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.activityMainTv_smartTabLayout);
        viewPagerTab.setViewPager(viewPager);
        // Set after the tab strip is bound, so the pager opens on the second page (index 1) with
        // the matching tab highlighted.
        viewPager.setCurrentItem(1);
        
        initWidget();
        
        // Must follow initWidget, because that is where imageViewHeaderLogo is assigned. Called
        // earlier, this would receive null.
        Tv.setHeaderLogo(imageViewHeaderLogo, tvId);
        rmtpServer = Tv.getRMTPServer(tvId);
    }
    
    private void initWidget() {
        
        // Intialize button streaming
        imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
        // The listener reads rmtpServer at click time, so it sends the value set at the end of
        // onCreate.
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
                // Closes this screen and returns to whatever launched it.
                finish();
            }
        });

        initUserWidget();
    }
    
    /**
     * Suppresses the lint warning about Display.getSize. Its absence on old platform versions is
     * handled at run time by the catch below.
     */
    @SuppressLint("NewApi")
    public void initUserWidget() {
        imageViewTopMenu = (ImageView) findViewById(R.id.includeHeader_imageView_menu);
        imageViewTopMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The listener reads linearLayoutSliderUser only when clicked, which is after it
                // is assigned below, so registering it first works.
                if (linearLayoutSliderUser.getVisibility() == View.VISIBLE) {
                    linearLayoutSliderUser.setVisibility(View.GONE);
                } else {
                    linearLayoutSliderUser.setVisibility(View.VISIBLE);
                }
            }
        });
        
        linearLayoutSliderUser = (RelativeLayout) findViewById(R.id.activityMainTv_sliderUser);
        
        // Set sliding menu width
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        try {
            // Display.getSize is missing on older Android releases. There the call throws
            // NoSuchMethodError, and the deprecated width and height getters fill the point
            // instead.
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int sliderWidth = size.x;
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayoutSliderUser.getLayoutParams();
        // The panel takes half the screen width. For example, a 1080 pixel wide screen gives a 540
        // pixel panel, and integer division drops the odd pixel on odd widths.
        layoutParams.width = sliderWidth / 2;
        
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
        
        // The picture loads only when a URL is stored; otherwise the view keeps its layout
        // default.
        if (ServiceUser.getUserProfileImageUrl(this) != null) {
            Picasso.with(this).load(ServiceUser.getUserProfileImageUrl(this)).into(imageViewUserProfile);
        }
        
        buttonClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Hides the panel; the menu button can show it again.
                linearLayoutSliderUser.setVisibility(View.GONE);
            }
        });
        
        textViewChangeToRcti = (TextView) findViewById(R.id.changeTv_textView_rcti);
        textViewChangeToRcti.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Calls the int overload below, which reopens this activity for RCTI.
                startActivity(Tv.RCTI);
            }
        });
        
        // This entry and the three after it only open the unavailable-feature dialog instead of
        // switching channel.
        textViewChangeToMncTv =(TextView) findViewById(R.id.changeTv_textView_mnctv);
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
        
        // Hamburger is visible when user already log in
        if (ServiceUser.isUserLoggedIn(this)) {
            // The menu is only made visible here. For a logged-out user it keeps its layout
            // visibility until onActivityResult shows it after a login.
            imageViewTopMenu.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reopens this activity for the given channel id and finishes the current instance, so
     * switching channels replaces the screen rather than stacking copies on the back stack.
     */
    public void startActivity(int tvId) {
        Intent intent = new Intent(this, MainTvActivity.class);
        intent.putExtra("tv_id_key", tvId);
        startActivity(intent);
        finish();
    }
    
    /**
     * OK logs the user out through ServiceUser and closes the screen; Cancel only dismisses the
     * dialog.
     */
    private void showLogoutDialog() {
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setMessage("Logout?");
        materialDialog.setPositiveButton("OK", new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                ServiceUser.setUserLogout(MainTvActivity.this);
                finish();
            }
        });
        materialDialog.setNegativeButton("Cancel",  new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }
    
    /**
     * Dialog with a single CLOSE button, shared by the four channel entries that have no screen of
     * their own.
     */
    private void showNotImplementedYet() {
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setMessage("This feature is not available.");
        materialDialog.setNegativeButton("CLOSE",  new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // These log lines run for every result, whatever the request or result code.
        Log.d("Login", "Berhasil");
        
        if (ServiceUser.isUserLoggedIn(this)) {
            Log.d("Login", "User login");
        }
        
        // Only a successful result for PostListFragment.REQUEST_CODE_LOGIN updates the panel, and
        // only if ServiceUser also reports a logged-in user.
        if ((resultCode == Activity.RESULT_OK) && requestCode == PostListFragment.REQUEST_CODE_LOGIN) {
            if (ServiceUser.isUserLoggedIn(this)) {
                
                // Change user name
                textViewUserName.setText(ServiceUser.getUserName(this));
                
                // Show the hamburger
                imageViewTopMenu.setVisibility(View.VISIBLE);
                
                // Get user profile picture
                if (ServiceUser.getUserProfileImageUrl(this) != null) {
                    // Same guard as in initUserWidget: the picture loads only when a URL is
                    // stored.
                    Picasso.with(this).load(ServiceUser.getUserProfileImageUrl(this)).into(imageViewUserProfile);
                }
                
                // Show user menu slider
                linearLayoutSliderUser.setVisibility(View.VISIBLE);
            }
        }
    }
}
