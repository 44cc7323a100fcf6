/*
 * Collects the extra profile fields a user must add after a Facebook or Twitter login and posts
 * them, with the social account data, to a registration web service. onCreate reads the social
 * account values from the intent extras into fields and shows the name and picture, and initWidget
 * wires the spinners, the date picker and the register button. A tap runs validate; register()
 * then builds a User from the form and the stored social fields, and register(User) sends it as
 * form parameters. A successful reply saves the returned user values through ServiceUser, returns
 * RESULT_OK and closes the activity, while other replies show a retry dialog.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.allavik.model.User;
import com.zalsalin.service.ServiceUser;
import com.zalsalin.util.DateHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    private EditText editTextNoHandphone;
    private EditText editTextEmail;
    private TextView textViewNoHandphoneError;
    private TextView textViewEmailError;
    private TextView textViewTanggalLahir;
    private TextView textViewUserName;
    private ImageView imageViewUserProfilePicture;

    private Spinner    spinnerJenisKelamin;
    private Spinner    spinnerLokasi;
    /**
     * Labels shown by the two spinners; the sex label is later mapped to M or F in register().
     */
    private String[]   jenisKelamin;
    private String[]   lokasi;
    private Button     buttonRegister;
    private Button     buttonDialogTanggalLahir;
    private ProgressDialog progressDialog;
    private DatePickerDialog datePickerDialog;

    /**
     * Social login selector from the extras, compared with LoginActivity's Facebook and Twitter
     * constants and sent as socialMediaType; it stays 0 when no extras or no such key arrive.
     */
    private int loginWith;
    private String facebookUserId;
    private String facebookUserName;
    private String facebookUserProfilePictureUri;
    private String facebookUserProfilePictureReal;
    private String facebookUserProfilePictureSmall;
    private String facebookUserToken;

    private String twitterName;
    private String twitterUserId;
    private String twitterUserName;
    private String twitterUserProfilePictureUri;
    private String twitterUserProfilePictureReal;
    private String twitterUserProfilePictureSmall;
    private String twitterUserToken;
    private String twitterUserTokenSecret;

    private ServiceUser serviceUser;
    private Boolean IS_WEB_SERVICE_RUNNING = false;
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    /**
     * Last User built by register(); the sending overload receives it as a parameter.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Filled before initWidget, because the spinner adapters wrap these arrays when they are
        // built.
        jenisKelamin = new String[]{"Laki-Laki", "Perempuan"};
        lokasi       = new String[]{"Bogor", "Cipanas", "Cianjur", "Jakarta", "Banten"};

        initWidget();
        serviceUser = new ServiceUser();

        Bundle bundle = getIntent().getExtras();

        // Without extras no social field is set and the name and picture views keep their layout
        // contents.
        if(bundle != null) {
            // 0 = Facebook login, anything else = Twitter login
            loginWith = bundle.getInt("login_with_id_key");
            // The else branch takes any value other than the Facebook constant, while register()
            // needs an exact Twitter match before it copies the Twitter values.
            if(loginWith == LoginActivity.LOGIN_WITH_FACEBOOK) {
                facebookUserId                  = bundle.getString("fb_user_id_key");
                facebookUserName                = bundle.getString("fb_user_name_key");
                facebookUserProfilePictureUri   = bundle.getString("fb_user_profile_uri_key");
                facebookUserToken               = bundle.getString("fb_user_oauth_token");
                facebookUserProfilePictureReal  = bundle.getString("fb_user_profile_picture_real");
                facebookUserProfilePictureSmall = bundle.getString("fb_user_profile_picture_small");

                textViewUserName.setText(facebookUserName);
                Picasso.with(this).load(facebookUserProfilePictureUri).into(imageViewUserProfilePicture);
            } else {
                twitterUserId                  = bundle.getString("twitter_user_id_key");
                twitterUserName                = bundle.getString("twitter_user_name_key");
                twitterUserProfilePictureUri   = bundle.getString("twitter_user_profile_uri_key");
                twitterUserToken               = bundle.getString("twitter_user_oauth_token");
                twitterUserTokenSecret         = bundle.getString("twitter_user_oauth_token_secret");
                twitterUserProfilePictureReal  = bundle.getString("twitter_user_profile_picture_real");
                twitterUserProfilePictureSmall = bundle.getString("twitter_user_profile_picture_small");
                twitterName                    = bundle.getString("twitter_name_key");

                textViewUserName.setText(twitterUserName);
                Picasso.with(this).load(twitterUserProfilePictureUri).into(imageViewUserProfilePicture);
            }
        }
    }

    private void initWidget() {
        editTextNoHandphone      = (EditText) findViewById(R.id.activityRegister_editText_noHandphone);
        editTextEmail            = (EditText) findViewById(R.id.activityRegister_editText_email);
        spinnerJenisKelamin      = (Spinner) findViewById(R.id.activityRegister_spinner_jenisKelamin);
        buttonDialogTanggalLahir = (Button) findViewById(R.id.activityRegister_button_tanggalLahir);
        spinnerLokasi            = (Spinner) findViewById(R.id.activityRegister_spinner_lokasi);
        textViewUserName         = (TextView) findViewById(R.id.activityRegister_textView_userName);
        imageViewUserProfilePicture = (ImageView) findViewById(R.id.activityRegister_imageView_userProfilePicture);

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, jenisKelamin);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJenisKelamin.setAdapter(spinnerArrayAdapter);

        ArrayAdapter spinnerArrayAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lokasi);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLokasi.setAdapter(spinnerArrayAdapter2);

        buttonRegister = (Button) findViewById(R.id.activityRegister_button_register);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Registering...");

        textViewEmailError        = (TextView) findViewById(R.id.activityRegister_textView_emailError);
        textViewNoHandphoneError  = (TextView) findViewById(R.id.activityRegister_textView_noHandphoneError);
        textViewTanggalLahir      = (TextView) findViewById(R.id.activityRegister_textView_tanggalLahir);


        // The listener reads datePickerDialog only at tap time, so it is enough that the dialog is
        // built a few lines below.
        buttonDialogTanggalLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            datePickerDialog.show();
            }
        });

        // Today's date is the picker's starting value.
        Calendar c = Calendar.getInstance();
        int year   = c.get(Calendar.YEAR);
        int month  = c.get(Calendar.MONTH);
        int day    = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1: picking 5 March 2000 arrives as
                // monthOfYear 2 and shows 2000-3-5, without zero padding. This text is what
                // register() later parses as the birth date.
                textViewTanggalLahir.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, year, month, day);
    }

    private void register() {
        // Registration proceeds only when validate reports both fields filled.
        if(validate() != Boolean.FALSE) {
            user = new User();

            user.setSocialMediaType(loginWith);
            user.setNoHandphone(editTextNoHandphone.getText().toString());
            user.setEmail(editTextEmail.getText().toString());
            // The current date is set first so the user still has a birth date when the chosen
            // text does not parse; the ParseException is only printed.
            user.setDateOfBirth(new Date());
            try {
                user.setDateOfBirth(DateHelper.stringToDate(textViewTanggalLahir.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            user.setLocation(spinnerLokasi.getSelectedItem().toString());
            user.setSex(spinnerJenisKelamin.getSelectedItem().toString());

            // Only the exact label Laki-Laki becomes M; any other selection becomes F.
            if(user.getSex().equals("Laki-Laki")) {
                user.setSex("M");
            } else {
                user.setSex("F");
            }

            // Facebook supplies no token secret, so the literal 0 is sent in its place. If
            // loginWith matches neither constant, the token, id, name and picture fields stay
            // unset.
            if(loginWith == LoginActivity.LOGIN_WITH_FACEBOOK) {
                user.setoAuthToken(facebookUserToken);
                user.setoAuthTokenSecret("0");
                user.setSocialMediaId(facebookUserId);
                user.setUserName(facebookUserName);
                user.setName(facebookUserName);
                user.setProfileImageUrlSmall(facebookUserProfilePictureSmall);
                user.setProfileImageUrlReal(facebookUserProfilePictureReal);
                user.setName(facebookUserName);
            } else if(loginWith == LoginActivity.LOGIN_WITH_TWITTER){
                user.setoAuthToken(twitterUserToken);
                user.setoAuthTokenSecret(twitterUserTokenSecret);
                user.setSocialMediaId(twitterUserId);
                user.setUserName(twitterUserName);
                user.setProfileImageUrlSmall(twitterUserProfilePictureSmall);
                user.setProfileImageUrlReal(twitterUserProfilePictureReal);
                user.setName(twitterName);
            }

            register(user);
        }
    }

    /**
     * Queues a form POST and returns at once with the progress dialog showing; the reply arrives
     * later on the handler below.
     */
    private void register(User user) {
        // This store keeps cookies from the reply in application storage, so later requests using
        // the same store can send them back.
        PersistentCookieStore cookieStore = new PersistentCookieStore(getApplicationContext());

        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("socialMediaType"     , user.getSocialMediaType().toString());
        params.put("socialMediaId"       , user.getSocialMediaId());
        params.put("userName"            , user.getUserName());
        params.put("name"                , user.getName());
        params.put("noHandphone"         , user.getNoHandphone());
        params.put("email"               , user.getEmail());
        params.put("sex"                 , user.getSex());
        // Date.toString gives the default English form, such as Sun Mar 05 00:00:00 GMT 2000, not
        // the year-month-day text the picker writes.
        params.put("dateOfBirth"         , user.getDateOfBirth().toString());
        params.put("location"            , user.getLocation());
        params.put("accessToken"         , user.getoAuthToken());
        params.put("accessTokenSecret"   , user.getoAuthTokenSecret());
        params.put("profileImageUrlSmall", user.getProfileImageUrlSmall());
        params.put("profileImageUrlReal" , user.getProfileImageUrlReal());

        asyncHttpClient.setCookieStore(cookieStore);
        asyncHttpClient.post("https://www.mobile-api.example/mobileapi/api/register", params, new JsonHttpResponseHandler() {

            @Override
            protected void sendFailureMessage(Throwable e, String responseBody) {
                super.sendFailureMessage(e, responseBody);
                Log.d("Response server", String.valueOf(responseBody));
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("Response server", response.toString());

                try {
                    // A reply counts as success only when it carries error equal to 0; the user
                    // object is then read from arr_data.user, and each of its three keys is stored
                    // only if present.
                    if(response.has("error")){
                        if(response.getInt("error") == 0) {
                            JSONObject objUserData = response.getJSONObject("arr_data");
                            objUserData            = objUserData.getJSONObject("user");

                            if(objUserData.has("userName")) {
                                ServiceUser.setUserName(RegisterActivity.this, objUserData.getString("userName"));
                            }

                            if(objUserData.has("userImageUrl")) {
                                ServiceUser.setUserProfileImageUrl(RegisterActivity.this, objUserData.getString("userImageUrl"));
                            }

                            if(objUserData.has("userId")) {
                                ServiceUser.setUserId(RegisterActivity.this, objUserData.getString("userId"));
                            }

                            // RESULT_OK tells the starting activity that registration succeeded,
                            // and finish closes this screen.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessage("Please try to register again ...");
                        }
                    } else {
                        showMessage("Please try to register again ...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached on every path of the success handler, including after finish.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Checks both fields without stopping early, so each empty one shows its error label in the
     * same pass.
     */
    private boolean validate() {
        boolean result = true;

        if(TextUtils.isEmpty(editTextNoHandphone.getText())) {
            textViewNoHandphoneError.setVisibility(View.VISIBLE);
            result = false;
        }

        if(TextUtils.isEmpty(editTextEmail.getText())) {
            textViewEmailError.setVisibility(View.VISIBLE);
            result = false;
        }

        return result;
    }

    /**
     * Single-button dialog; OK only dismisses it, leaving the form as it was filled.
     */
    private void showMessage(String message) {
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setMessage(message);
        materialDialog.setPositiveButton("OK", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });

        materialDialog.show();
    }
}
