/*
 * Lets a Facebook user browse their albums, then one album's photos, in a single GridView, and
 * sends a tapped photo to SketchActivity. onCreate restores a saved session and registers the auth
 * and logout listeners. If the session is valid and a network is present, it requests "me/albums";
 * otherwise loading waits for a login. Graph replies reach AlbumListener or PhotoListener, which
 * parse the JSON with Gson into fields and post an empty message to a Handler, and the Handler
 * rebuilds the grid on the UI thread. isAlbumPic records whether the grid shows albums (false) or
 * photos (true); taps and the back key branch on it. progressDialog is shared, shown by each
 * request and dismissed by whichever step ends it.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.fb.album.model.AlbumData;
import com.telveto.photo.editor.effects.fb.album.model.AlbumResponse;
import com.telveto.photo.editor.effects.fb.album.model.PhotoData;
import com.telveto.photo.editor.effects.fb.album.model.PhotoResponse;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.LoginButton;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FacebookAlbum extends Activity implements AdapterView.OnItemClickListener {

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Requested at login so the album and photo queries below may read the user's photos.
	 */
	public static final String[] PERMISSIONS = new String[] {"user_photos"};
	private Facebook mFacebook;
	private LoginButton mLoginButton;
	private Context mContext;
	private AlbumResponse albumResponse;
	private PhotoResponse photoResponse;
	private List<AlbumData> albumDatas;
	private List<PhotoData> photoDatas;
	private TextView titleTextView;
	private GridView albumView;
	private boolean isAlbumPic = false;
	private ProgressDialog progressDialog;
	private String accessToken;
	/**
	 * Lets onActivityResult tell the SketchActivity return apart from the login flow's results.
	 */
	private static final int PROCESS_IMAGE = 833;
	/**
	 * Kept as fields so onDestroy removes the same instances that onCreate registered.
	 */
	private final FacebookAuthListener authListener = new FacebookAuthListener();
	private final FacebookLogoutListener logoutListener = new FacebookLogoutListener();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_album_layout);

		mContext = this;
		if (APP_ID == null) {
			Util.showAlert(this, "Warning",
					"Facebook Applicaton ID must be specified before running this example: see Example.java");
		}

		mLoginButton = (LoginButton) findViewById(R.id.login);
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// The session is restored before the login button is set up and before isSessionValid is
		// checked below.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);

		mLoginButton.init(this, mFacebook, PERMISSIONS);

		titleTextView = (TextView)findViewById(R.id.title_txt);
		albumView = (GridView)findViewById(R.id.gridview);
		albumView.setOnItemClickListener(this);

		// Without a valid session nothing loads here; FacebookAuthListener.onAuthSucceed calls
		// getAlbum after login.
		if (mFacebook.isSessionValid()) {
			if(isNetworkAvailable()){
				accessToken = mFacebook.getAccessToken();
				getAlbum();
			}else{
				showToastMessage("You are not connected to internet, please turn on internet and try again.");
			}
		}
	}

	@Override
	protected void onDestroy() {
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A SketchActivity return closes this screen on any non-OK result, or on OK unless
		// "fb_pic_status" is false (a missing extra counts as true). Every other request code goes
		// to the login callback.
		if(requestCode == PROCESS_IMAGE){
			if(resultCode == RESULT_OK){
				boolean status = data.getBooleanExtra("fb_pic_status", true);
				if(status){
					finish();
				}
			}else{
				finish();
			}
		}else{
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	private void showToastMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void getAlbum(){
		// The last argument makes the dialog cancellable, since AlbumListener may never answer.
		progressDialog = ProgressDialog.show(this, null, "Loading... ", false, true);
		mAsyncRunner.request("me/albums", new AlbumListener());
	}

	public class AlbumListener extends BaseRequestListener
	{
		/**
		 * Called off the UI thread by the async runner, so it only stores the parsed data and
		 * hands the grid update to albumHandler.
		 */
		public void onComplete(final String response, final Object state){
			Log.i(getClass().getSimpleName(), "Album Response: " +response);
			Gson gson = new Gson();
			albumResponse = gson.fromJson(response, AlbumResponse.class);
			// Gson leaves data null when the reply has no "data" field, which albumHandler checks.
			albumDatas = albumResponse.data;

			albumHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Created during activity construction, so it binds to the UI thread's looper, the only thread
	 * that may touch the grid and dialog.
	 */
	private Handler albumHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();

			isAlbumPic = false;
			// A failed request, such as an error reply for a revoked token, has no data.
			if(albumDatas == null){
				showToastMessage("Could not load from Facebook, please try again.");
				return;
			}
			// The title comes from the owner of the first album; an empty list keeps the previous
			// title.
			if(!albumDatas.isEmpty())
				titleTextView.setText(albumDatas.get(0).from.name);
			FacebookAlbumAdapter fbAdapter = new FacebookAlbumAdapter(FacebookAlbum.this, albumDatas, R.layout.fb_album_item,accessToken);
			albumView.setAdapter(fbAdapter);
		}
	};

	private Handler photoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			
			if(photoDatas == null){
				showToastMessage("Could not load from Facebook, please try again.");
				return;
			}
			// Photo mode is entered only once data arrived, so a failed load leaves taps and back
			// on the album grid.
			isAlbumPic = true;

			FacebookPhotoAdapter fbAdapter = new FacebookPhotoAdapter(FacebookAlbum.this, photoDatas, R.layout.fb_album_item, accessToken);
			albumView.setAdapter(fbAdapter);
		}
	};

	private class PhotoListener extends BaseRequestListener
	{
		public void onComplete(String response, Object state)
		{
			Gson gson = new Gson();
			photoResponse = gson.fromJson(response, PhotoResponse.class);
			photoDatas = photoResponse.data;

			photoHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// In photo mode a tap downloads the chosen photo's source with no network check, and
		// startIntent dismisses this dialog.
		if(isAlbumPic){
			progressDialog = ProgressDialog.show(this, null,"Loading...");
			String src = photoDatas.get(position).source;
			callCropImage(src);
		}else{
			if(isNetworkAvailable()){
				// The dialog can be cancelled, as a request that gets no reply never answers.
				progressDialog = ProgressDialog.show(this, null, "Loading... ", false, true);
				// The album id builds the "<id>/photos" Graph path; the reply fills photoDatas via
				// PhotoListener.
				String albumID = albumDatas.get(position).id;
				mAsyncRunner.request(albumID +"/photos", new PhotoListener());
			}else{
				showToastMessage("You are not connected to internet, please turn on internet and try again.");
			}
		}
	}

	/**
	 * Hands the photo's address to BitmapFromURLTask and, when that task yields a Uri, continues
	 * in startIntent on the UI thread.
	 */
	private void callCropImage(String src){
		BitmapFromURLTask bitmapTask = new BitmapFromURLTask(){
			protected void onPostExecute(Uri uri) {
				super.onPostExecute(uri);
				getExternalCacheDir();
				startIntent(uri);
			}
		};
		bitmapTask.execute(src);
	}

	protected void startIntent(Uri uri) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();

		Intent intent = new Intent(FacebookAlbum.this,SketchActivity.class);
		intent.setData(uri);
		// The "from_facebook" tag travels with the image Uri; the PROCESS_IMAGE code routes the
		// return through onActivityResult.
		intent.putExtra("ImageLocation", "from_facebook");
		startActivityForResult(intent, PROCESS_IMAGE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// In photo mode, back rebuilds the album grid from the kept albumDatas without a new
		// request, instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isAlbumPic) {
			FacebookAlbumAdapter fbAdapter = new FacebookAlbumAdapter(FacebookAlbum.this, albumDatas, R.layout.fb_album_item, accessToken);
			albumView.setAdapter(fbAdapter);
			isAlbumPic = false;
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public class FacebookAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// mContext is this activity, so no toast or request starts once it is finishing.
			if(!((Activity) mContext).isFinishing()){
				showToastMessage("You have logged in! ");
				accessToken = mFacebook.getAccessToken();
				getAlbum();
			}
		}

		public void onAuthFail(String error) {
			showToastMessage("Login Failed. ");
			Log.e(getClass().getSimpleName(), error);

		}
	}

	public class FacebookLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			showToastMessage("Logging out... ");
		}

		public void onLogoutFinish() {
			showToastMessage("You have logged out! ");
			isAlbumPic = false;

			// An empty list clears the grid; the title is cleared too.
			albumDatas = new ArrayList<AlbumData>();
			FacebookAlbumAdapter faa = new FacebookAlbumAdapter(FacebookAlbum.this, albumDatas, R.layout.fb_album_layout, accessToken);
			albumView.setAdapter(faa);
			titleTextView.setText("");
		}
	}

	/**
	 * Returns true whenever the system reports an active network, without checking whether it is
	 * connected.
	 */
	private boolean isNetworkAvailable() { 
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
		return activeNetworkInfo != null; 
	}

}
