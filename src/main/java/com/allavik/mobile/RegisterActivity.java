/*
 * Collects the extra details needed to register a user who has signed in through Facebook or
 * Twitter, then sends them to the server in the background. onCreate builds the widgets and copies
 * the sign-in values from the launching intent's extras into fields, showing the name and profile
 * picture. Pressing register validates the phone and email inputs, builds a User from the form and
 * the stored sign-in fields, and starts WebServiceUserAsynTask. The IS_WEB_SERVICE_RUNNING flag is
 * shared between register and the task's callbacks and keeps a second request from starting while
 * one is in flight. A successful request ends the activity with RESULT_OK.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import com.allavik.model.User;
import com.allavik.service.ServiceUser;
import com.allavik.util.DateHelper;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServiceUser;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;

public class RegisterActivity extends Activity {
	
	private EditText editTextNoHandphone, editTextEmail;
	
	private Spinner spinnerJenisKelamin, spinnerLokasi;
	
	private TextView textViewUserName, textViewEmailError, textViewNoHandphoneError, textViewTanggalLahir;
	
	private ImageView imageViewUserProfilePicture; 
	
	private Button buttonRegister, buttonDialogTanggalLahir;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Filled from the intent only for a Facebook sign-in, and the Twitter fields below stay null
	 * in that case; for a Twitter sign-in it is the other way round.
	 */
	private String facebookUserId, facebookUserName, facebookUserToken, facebookUserProfilePictureReal, facebookUserProfilePictureSmall,
			facebookUserProfilePictureUri;
	
	private String twitterUserId, twitterUserName, twitterUserProfilePictureUri, twitterUserToken, twitterUserTokenSecret, twitterUserProfilePictureReal, twitterUserProfilePictureSmall, twitterName;
	
	/**
	 * Backing arrays for the two spinners. register sends the selected string itself, so these
	 * exact labels are what reach the User.
	 */
	private String [] jenisKelamin = {"Laki-Laki","Perempuan"}; 
	
	private String [] lokasi = {"Bogor","Cipanas","Cianjur","Jakarta", "Banten"};
	
	/**
	 * Read from the "login_with_id_key" extra. It stays 0 when the activity starts without extras,
	 * and then register copies no social media fields into the User.
	 */
	private int loginWith;
	
	private User user;
	
	private DatePickerDialog datePickerDialog;
	
	private WebServiceUser webServiceUser;
	private ServiceUser serviceUser;
	/**
	 * Set true in onPreExecute and back to false in onPostExecute or onCancelled. register refuses
	 * to start a task while it is true. All of these run on the main thread, so the flag needs no
	 * locking.
	 */
	private Boolean IS_WEB_SERVICE_RUNNING = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);	
		initWidget();
		serviceUser = new ServiceUser();
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null ){
			// Any value other than LOGIN_WITH_FACEBOOK is read as Twitter here, whereas register
			// copies the Twitter fields only when the value equals LOGIN_WITH_TWITTER.
			loginWith = bundle.getInt("login_with_id_key");
			
			// Facebook, otherwise Twitter
			if(loginWith == LoginActivity.LOGIN_WITH_FACEBOOK){
				
				facebookUserId = bundle.getString("fb_user_id_key");
				facebookUserName = bundle.getString("fb_user_name_key");
				facebookUserProfilePictureUri = bundle.getString("fb_user_profile_uri_key");
				facebookUserToken = bundle.getString("fb_user_oauth_token");
				facebookUserProfilePictureReal = bundle.getString("fb_user_profile_picture_real");
				facebookUserProfilePictureSmall = bundle.getString("fb_user_profile_picture_small");
				textViewUserName.setText(facebookUserName);
				// Picasso fetches the picture asynchronously and sets it on the ImageView once it
				// is loaded, so onCreate does not wait for the network.
				Picasso.with(this).load(facebookUserProfilePictureUri).into(imageViewUserProfilePicture);
				
			}else{
				twitterUserId = bundle.getString("twitter_user_id_key");
				twitterUserName = bundle.getString("twitter_user_name_key");
				twitterUserProfilePictureUri = bundle.getString("twitter_user_profile_uri_key");
				twitterUserToken = bundle.getString("twitter_user_oauth_token");
				twitterUserTokenSecret = bundle.getString("twitter_user_oauth_token_secret");
				twitterUserProfilePictureReal = bundle.getString("twitter_user_profile_picture_real");
				twitterUserProfilePictureSmall = bundle.getString("twitter_user_profile_picture_small");
				twitterName = bundle.getString("twitter_name_key");
				textViewUserName.setText(twitterUserName);
				
				Picasso.with(this).load(twitterUserProfilePictureUri).into(imageViewUserProfilePicture);
			}
			
		}
	}
	
	/**
	 * Init Widget
	 */
	private void initWidget(){
		editTextNoHandphone = (EditText)findViewById(R.id.activityRegister_editText_noHandphone);
		editTextEmail = (EditText)findViewById(R.id.activityRegister_editText_email);
		spinnerJenisKelamin = (Spinner)findViewById(R.id.activityRegister_spinner_jenisKelamin);
		buttonDialogTanggalLahir  = (Button)findViewById(R.id.activityRegister_button_tanggalLahir);
		spinnerLokasi = (Spinner)findViewById(R.id.activityRegister_spinner_lokasi);
		textViewUserName = (TextView)findViewById(R.id.activityRegister_textView_userName);
		imageViewUserProfilePicture = (ImageView)findViewById(R.id.activityRegister_imageView_userProfilePicture);
		
		// With no choice made by the user, the first entry of each array is selected, so
		// getSelectedItem in register always has a value.
		ArrayAdapter<String> spinnerArrayAdapterJenisKelamin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jenisKelamin); 
		spinnerArrayAdapterJenisKelamin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinnerJenisKelamin.setAdapter(spinnerArrayAdapterJenisKelamin);
		
		ArrayAdapter<String> spinnerArrayAdapterLokasi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lokasi); 
		spinnerArrayAdapterLokasi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinnerLokasi.setAdapter(spinnerArrayAdapterLokasi);
		
		buttonRegister = (Button)findViewById(R.id.activityRegister_button_register);
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		});
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Registering...");   
		
		textViewEmailError = (TextView)findViewById(R.id.activityRegister_textView_emailError);
		textViewNoHandphoneError = (TextView)findViewById(R.id.activityRegister_textView_noHandphoneError);
		textViewTanggalLahir = (TextView)findViewById(R.id.activityRegister_textView_tanggalLahir);
		// The listener reads datePickerDialog only when it is clicked, and by then the end of this
		// method has assigned it, so creating the dialog later in the method is harmless.
		buttonDialogTanggalLahir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				datePickerDialog.show();
				
			}
		});

		// The date picker opens on the current date.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				
				// DatePicker months are zero-based, hence the +1, and no part is zero-padded, so
				// monthOfYear 0 with dayOfMonth 5 ends the text in "-1-5". register later parses
				// this text with DateHelper.stringToDate.
				textViewTanggalLahir.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}
		}, year, month, day);
	}
	
	/**
	 * Register process
	 */
	private void register(){
		
		// one registration at a time, also once the progress dialog was dismissed
		if(IS_WEB_SERVICE_RUNNING == false && validate() == true){
			
			user = new User();
			user.setSocialMediaType(loginWith);
			user.setNoHandphone(editTextNoHandphone.getText().toString());
			user.setEmail(editTextEmail.getText().toString());
			// The current date is a fallback. If the label holds no date yet or stringToDate
			// throws ParseException, the catch only logs the error and this value stays.
			user.setDateOfBirth(new Date());
			try {
				user.setDateOfBirth(DateHelper.stringToDate(textViewTanggalLahir.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			user.setLocation(spinnerLokasi.getSelectedItem().toString());
			user.setSex(spinnerJenisKelamin.getSelectedItem().toString());
			
			// Only one provider's fields are copied. A Twitter sign-in also sends the token secret
			// and its separate display name.
			if(loginWith == LoginActivity.LOGIN_WITH_FACEBOOK){
				
				user.setoAuthToken(facebookUserToken);
				user.setSocialMediaId(facebookUserId);
				user.setUserName(facebookUserName);
				user.setName(facebookUserName);
				user.setProfileImageUrlSmall(facebookUserProfilePictureSmall);
				user.setProfileImageUrlReal(facebookUserProfilePictureReal);
				user.setName(facebookUserName);
				
			}else if(loginWith == LoginActivity.LOGIN_WITH_TWITTER){
				
				user.setoAuthToken(twitterUserToken);
				user.setoAuthTokenSecret(twitterUserTokenSecret);
				user.setSocialMediaId(twitterUserId);
				user.setUserName(twitterUserName);
				user.setProfileImageUrlSmall(twitterUserProfilePictureSmall);
				user.setProfileImageUrlReal(twitterUserProfilePictureReal);
				user.setName(twitterName);
				
			}
			
			// A new task is created for each request because an AsyncTask instance can be executed
			// only once. doInBackground reads the user field that was just built.
			webServiceUserAsynTask = new WebServiceUserAsynTask();
			webServiceUserAsynTask.execute();
			
		}
	
	}
	
	/**
	 * Both fields are always checked, so both error labels can show at once. The labels are hidden
	 * first, so an error fixed since the last attempt disappears. Only emptiness is tested, not
	 * the email format.
	 */
	private boolean validate(){
		boolean valid = true;
		
		textViewNoHandphoneError.setVisibility(View.GONE);
		textViewEmailError.setVisibility(View.GONE);
		if(TextUtils.isEmpty(editTextNoHandphone.getText())){
			textViewNoHandphoneError.setVisibility(View.VISIBLE);
			valid = false;
		}
		
		if(TextUtils.isEmpty(editTextEmail.getText())){
			textViewEmailError.setVisibility(View.VISIBLE);
			valid = false;
		}
		
		return valid;
	}
	
	/**
	 * Show message
	 * @param title
	 * @param message
	 */
	private void showMessage(String title,  String message){
		// A MaterialDialog with a single OK button that only dismisses it.
		final MaterialDialog materialDialog = new MaterialDialog(RegisterActivity.this);
		materialDialog.setTitle(title);
		materialDialog.setMessage(message);
		materialDialog.setPositiveButton("OK", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					materialDialog.dismiss();
				}
		});
		materialDialog.show();
	}
	
	WebServiceUserAsynTask webServiceUserAsynTask;
	private class WebServiceUserAsynTask extends AsyncTask<Integer, Integer, Boolean>{
		
		/**
		 * 0 means no error. doInBackground sets one of the HttpHelper codes when it catches a
		 * matching exception.
		 */
		private int errorCode = 0;

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
			
			IS_WEB_SERVICE_RUNNING = false;
			
			Log.d("Web Service", "Canceled");
		}

		@Override
		protected void onPreExecute() {
			
			// execute calls onPreExecute synchronously on the main thread, so the flag is set
			// before any second click can be handled.
			IS_WEB_SERVICE_RUNNING = true;
			
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			
			// Stays false whenever an exception is caught, so every failure takes the error path
			// in onPostExecute.
			Boolean result = false;
			
			try {
				webServiceUser = new WebServiceUser();
				result = webServiceUser.register(RegisterActivity.this, user);
			} catch (ConnectException e) {
				errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
				e.printStackTrace();
			}  catch (SocketTimeoutException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;
				e.printStackTrace();
			}
			catch (MalformedURLException e) {
				errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;
				e.printStackTrace();
			}
			catch (ProtocolException e) {
				errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP;
				e.printStackTrace();
			}
			catch (ServerErrorException e) {
				errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP;
				e.printStackTrace();
			}
			catch (JSONException e) {
				errorCode = HttpHelper.ERROR_CODE_JSON_EXCP;
				e.printStackTrace();
			}
			catch (android.net.ParseException e) {
				errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
				e.printStackTrace();
			}
			catch (SocketException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
				e.printStackTrace();
			}
			catch (IOException e) {
				errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
				e.printStackTrace();
			}  
			catch (ParseException e) {
				e.printStackTrace();
			} 
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			IS_WEB_SERVICE_RUNNING = false;
			
			if(errorCode > 0 ){
				
				if(errorCode == HttpHelper.ERROR_CODE_CONNECTON_EXCP  || errorCode==HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP || errorCode==HttpHelper.ERROR_CODE_SOCKET_EXCP || errorCode==HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP ){
					
					}else{
					}
				
			}
			
			// On success the result goes back to the caller and the activity closes. Otherwise an
			// error dialog asks the user to retry, and the form keeps its input.
			if(result == Boolean.TRUE){
				
				setResult(RESULT_OK);
				finish();
			
			}else{
				
				showMessage("Error", "Silahkan coba lagi");
				
			}
			
			// Reached in both branches, so the progress dialog closes on success and on failure
			// alike.
			progressDialog.dismiss();
		}
	
	}

}
