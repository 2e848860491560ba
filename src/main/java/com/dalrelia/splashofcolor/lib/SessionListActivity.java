/*
 * Lists saved editing sessions, which are subdirectories of a "session/" folder on external
 * storage, newest first, and lets the user open one in ShaderActivity or delete it. It also takes
 * in new images from the gallery, the camera, the crop screen or an incoming EDIT/SEND intent.
 * Each of these goes through ImageLoader, whose callback either starts CropActivity or shows a
 * dialog for choosing a size, and that dialog starts ShaderActivity. sessionArrayList and
 * selectedSessionList are parallel lists that must stay aligned by index. When the package name
 * contains "colorme", a banner and an interstitial ad are also loaded and shown.
 */
package com.dalrelia.splashofcolor.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.imagesavelib.ImageLoader;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.twitter.FollowUsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class  SessionListActivity extends FragmentActivity {

	/**
	 * Item id added in the context menu listener in onCreate and matched again in
	 * onContextItemSelected.
	 */
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	private static final String TAG = SessionListActivity.class.getSimpleName();
	AdView adWhirlLayout;
	RelativeLayout adRL;
	// Session relatedt field
	File sessionDirectory;
	String sessionPath = "";
	/**
	 * Rows shown by the adapter; index i here matches index i in selectedSessionList, which holds
	 * the directory name of the same session.
	 */
	ArrayList<Session> sessionArrayList;
	SessionArrayAdapter adapter;
	Context mContext;
	ListView myListView;
	Context appContext;
	SharedPreferences appPreferences ;
	ImageLoader imageLoader;
	DialogRateMe dialogRateMe;
	RelativeLayout layout_2 ;
	
	SelectImageDialog selectImageDialog ;
	/**
	 * The request codes 569, 41, 12321, 442 and 42 must all differ, because onActivityResult tests
	 * each of them in a separate if.
	 */
	private static final int CROP_IMAGE = 569;
	
	int SELECT_IMAGE = 41 ;
	int SELECT_IMAGE_FOR_CROP = 12321 ;
	/**
	 * Set in onActivityResult before ImageLoader runs, and read in the loader callback to choose
	 * between cropping and the size dialog.
	 */
	boolean cropImage = false;
	// in here gather session file names
	ArrayList<String> selectedSessionList ;
	
	boolean isAdLoaded = false ;
	Activity activity ;
    private InterstitialAd interstitial;
    final int proVersionPeriod = 8 ;
    final int colorizerPeriod = 5 ;
    ProgressDialog progressDialog ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
		activity = this ;
         
        // The loader and its callback must exist before any intent or activity result hands it an
        // image.
        initImageLoader();
         
        selectedSessionList = new ArrayList<String>();
        
        setContentView(R.layout.layout_main);
        
        mContext = this;
        appContext = getApplicationContext();

        // Only builds with "colorme" in the package name get ads and the pro button; other builds
        // hide the banner and the other-apps button.
        if(isPackageColorMe()) {
        	layout_2 = (RelativeLayout) findViewById(R.id.coloreffect_linearlayout);
			LayoutParams layoutParamsBottom = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			
			layoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
								RelativeLayout.TRUE);
			
			// Create the interstitial.
		    interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(getString(R.string.interstital_ad_id));

		    // Create ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // Begin loading your interstitial.
		    interstitial.loadAd(adRequest);
		
			adWhirlLayout = new AdView(this);
			adWhirlLayout.setAdUnitId(getString(R.string.admob_id));
			adWhirlLayout.setAdSize(AdSize.SMART_BANNER);
			// Converts 50 dp to pixels; for example, a density of 2.0 gives a minimum height of
			// 100 px.
			adWhirlLayout.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
			adRequest = new AdRequest.Builder().build();
			adWhirlLayout.loadAd(adRequest);

			//To change position of Ad banner to bottommost
			layout_2.setGravity(Gravity.CENTER_HORIZONTAL);
			layout_2.addView(adWhirlLayout,layoutParamsBottom);
			layout_2.invalidate();
			
			ImageButton proVersion = (ImageButton) findViewById(R.id.btn_go_pro);
			proVersion.setVisibility(View.VISIBLE);

        }	else {
        	// Not every layout has a banner view, hence the null check before hiding it.
        	adWhirlLayout = (AdView)findViewById(R.id.session_banner_id);
    		if(adWhirlLayout != null ) {
				adWhirlLayout.setVisibility(View.GONE);
			}
    		View giftButton = findViewById(R.id.btn_other_apps);
    		giftButton.setVisibility(View.GONE);
        }
        
        //Do session staff
        
    	String newSessionPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory)+"session/" ;
    	File newSessionDirectory = new File(newSessionPath);
    	sessionPath = newSessionPath ;
    	sessionDirectory = newSessionDirectory ;
    	// Creates the folder on first run so that listing it later finds an existing directory;
    	// the boolean result is ignored.
    	sessionDirectory.mkdirs();
    	sessionArrayList = new ArrayList<Session>();
    	myListView = (ListView)findViewById(R.id.list);
    	adapter = new SessionArrayAdapter(getApplicationContext(),R.layout.session_listitem , sessionArrayList);

    	// Delete buttons inside list rows ask for confirmation first, and only OK deletes the
    	// session at the captured position.
    	adapter.setOnSessionDeleteListener(new SessionArrayAdapter.OnSessionDeleteListener() {
			
			@Override
			public void onSessionDelete(final int pos) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(getString(R.string.session_delete_context_menu_message))
				       .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       })
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   deleteSessionItem(pos);
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
    	
    	myListView.setAdapter(adapter);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int pos, long id) {
				Intent sessionIntent = new Intent(getApplicationContext() , ShaderActivity.class
	            		);
				sessionIntent.putExtra("isSession", true) ;
	            // pos comes from the list view, so it indexes the parallel name list that
	            // initSessionList filled in the same order.
	            sessionIntent.putExtra("selectedSession",selectedSessionList.get(pos) );
	            startActivityForResult(sessionIntent, SHADER_ID);
			}
         	
         }) ;
      
      	// Context actions of listview
      	myListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
      		    menu.setHeaderTitle(getString(R.string.session_delete_context_menu_title));
      		    menu.add(0, CONTEXTMENU_DELETEITEM, 0, getString(R.string.session_delete_context_menu_message));
      		}
      	});
    
      	Intent intent = getIntent();
        String action = intent.getAction();
        // An image shared or sent for editing from another app goes through the same loader path
        // as a gallery pick.
        if (Intent.ACTION_EDIT.equals(action) || Intent.ACTION_SEND.equals(action) ) {
			if (imageLoader==null)
				initImageLoader();
			imageLoader.getImageFromIntent(intent);
        }
        
		getGoogleAnalyticsTracker();
	}

	
	/**
	 * CropActivity reads the source image and writes to the fixed crop path; its result comes back
	 * under CROP_IMAGE.
	 */
	private void startCropActivity(String imagePath) {
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("image-path",imagePath);
		intent.putExtra("result-path", getCropPath());
		intent.putExtra("mode",0);
		startActivityForResult(intent, CROP_IMAGE);
	}
	
	private String getCropPath() {
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getResources().getString(R.string.directory) + getString(R.string.crop_file_name) ;
    }

	/**
	 * Case-insensitive substring test; for example, "x.ColorMe.free" counts as a match.
	 */
	public boolean isPackageColorMe () {
		String packageName = getPackageName();
		
		if ( packageName.toLowerCase().contains("colorme") )
			return true ;
		
		return false ;
		
	}

	@Override
	public void onDestroy(){
		
		// Releases the banner, whether it was created in code or found in the layout.
		if (adWhirlLayout != null) {
			adWhirlLayout.removeAllViews();
			adWhirlLayout.destroy();
	    }
		
		if (imageLoader!=null)
			imageLoader.closeCursor();
		super.onDestroy();
		
	}
	
	
	private void getGoogleAnalyticsTracker() {
		// Get tracker.
		((MyApplicationForGoogleAnalytics) getApplication()).getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);      
	}
	
	private void hitGoogleAnalyticsTracker() {
		/* Hit the google analytics tracker */
		
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	private void stopHitGoogleAnalyticsTracker() {
		/* Stop the google analytics tracker */
		
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	public void onStart() 
	{
		  
		  hitGoogleAnalyticsTracker();
		  super.onStart();
	}
	
	@Override
	public void onStop()
	{
		// after activity is not in the screen anymore, stop the tracker.
	  
		stopHitGoogleAnalyticsTracker();
		super.onStop() ;
	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// position is the row index, which is the same index used by both session lists.
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		boolean retValue = false;
		
		switch(item.getItemId()) {
			case CONTEXTMENU_DELETEITEM:
				
				final int pos = info.position;
				deleteSessionItem(pos);
				
				retValue = true;
				break;
		}
		
	   return retValue;
		
	}

	/**
	 * Reads the directory name before removing the row, then starts the background delete and
	 * updates the UI lists at once without waiting for the files to go.
	 */
	private void deleteSessionItem(int pos) {
		
		String filePath = sessionArrayList.get(pos).resourceId;
		new RemoveDirectoryTask().execute(pos,filePath);
		
		sessionArrayList.remove(pos);
		selectedSessionList.remove(pos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by exact name; returns -1 when the array is null or no entry matches.
	 */
	private int findRightDir(File[] listFiles,String sessionFileName) {
		
		if (listFiles!=null) {
		for(int i=0;i<listFiles.length;i++){
			File temp = listFiles[i] ;
			if (sessionFileName.compareTo(temp.getName())==0) {
				return i ;
			}
		}
		}
		
		return -1 ;
	}
	private boolean isThisRightSession(File file,String sessionFileName){
		
		if (sessionFileName.compareTo(file.getName())!=0) {
			return false ;
		}
		
		return true ;
	}

	/**
	 * Errors from dismissing are swallowed, so this can be called whether or not the dialog is
	 * showing.
	 */
	void cancelSelectImageDialog() {
		if (selectImageDialog != null)
			try {
				selectImageDialog.dismiss();
			} catch (Exception e) {

			}
	}

	int SHADER_ID = 442 ;
	
	/**
	 * Dispatches on the clicked view's id; the image-source buttons close the selection dialog
	 * before they launch anything.
	 */
	public void myClickHandler(View view) { 	
			
		int id = view.getId();
		if (id == R.id.loadImage) {
			showSelectImageDialog();
		
		} else if (id == R.id.button_gallery) {
			cancelSelectImageDialog();
			Intent intent = new Intent() ;
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			try{
				// The chosen image returns under SELECT_IMAGE and is opened without cropping.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"),SELECT_IMAGE); 
			}
			catch (ActivityNotFoundException e) {
				//Show error message.. No gallery found!
				Toast toast = Toast.makeText(mContext, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT);
				toast.show();
			} 

		} else if (id == R.id.button_camera) { 
			cancelSelectImageDialog();
			takePhoto();	
			
		} else if (id == R.id.button_crop) { 
			cancelSelectImageDialog();
			
			Intent intent = new Intent() ;
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			try{
				// Same picker as the gallery button, but the SELECT_IMAGE_FOR_CROP code makes
				// onActivityResult set cropImage to true.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"),SELECT_IMAGE_FOR_CROP);
			}
			catch (ActivityNotFoundException e) {
				Toast toast = Toast.makeText(mContext, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT);
				toast.show();
			} 
			
		} else if (id == R.id.btn_go_pro) {

			MoreAppsDialog dlg = new MoreAppsDialog(mContext, new MoreAppsDialog.ICustomDialogEventListener() {

				@Override
				public void customDialogEvent(int eventID) {
					//Handle the dialog events here..
					
					if (eventID==0){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.examplestudio.colorsplasheffect.pro"));
						startActivity(intent);

					}
				}
			} , true ) ;
			
			dlg.show();

		} else if (id == R.id.btn_other_apps) {
			
			// The Amazon store URI is used when Utility reports an Amazon build; otherwise a
			// market search URI is used.
			if (Utility.getAmazonMarket(appContext))
			{
				String PACKAGE_NAME = getPackageName();
				String amznURI = "amzn://apps/android?p="+PACKAGE_NAME.toLowerCase()+"&showAll=1";
				Intent intent = new Intent(Intent.ACTION_VIEW );
	 			intent.setData(Uri.parse(amznURI));
	 			startActivity(intent);
			}
			else {
				Intent otherApps = new Intent(Intent.ACTION_VIEW);
				otherApps.setData(Uri.parse("market://search?q=pub:Example Studio"));
				startActivity(otherApps);
			}
		} else if (id == R.id.btn_rate_me) {
			
			// Kept in a field so the yes and no buttons handled below can dismiss it.
			dialogRateMe = new DialogRateMe(this);
			dialogRateMe.show();
			
		} else if (view.getId() == R.id.btn_twitter_follow) {
			Intent tweet = new Intent(mContext,FollowUsActivity.class);
			startActivity(tweet);
			
		} else if (id == R.id.btn_rate_me_yes) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			if (Utility.getAmazonMarket(appContext)){
				intent.setData(Uri.parse("amzn://apps/android?p="+getPackageName().toLowerCase()));
				
			}
			else {
				intent.setData(Uri.parse("market://details?id="+getPackageName().toLowerCase()));
			}
			
			startActivity(intent);
			

			if (dialogRateMe!=null)
				dialogRateMe.dismiss();

		} else if (id == R.id.btn_rate_me_no) {
			if (dialogRateMe!=null)
				dialogRateMe.dismiss();

		} else if (id == R.id.btn_facebook) {
			Utility.launchFacebook(this);

		} else if (id == R.id.btn_instagram) {
			ImageUtility.launchInstagram(this);
		}

	}
    
	void showSelectImageDialog() {
		
		// custom dialog
		
		selectImageDialog = new SelectImageDialog(this,R.style.select_image_theme);
		selectImageDialog.setContentView(R.layout.select_image_menu_dialog);
		
		selectImageDialog.setCancelable(true);

		selectImageDialog.show();
	}
	
	/**
	 * Deletes a session directory in the background; params are the row position (Integer) and the
	 * directory name (String). The listing includes directories without a "bottom" file, which
	 * initSessionList skipped, so the position may point at a different directory. The name is
	 * therefore checked first, with a search by name as fallback. Files are deleted one level deep
	 * before the directory itself, because File.delete does not remove a non-empty directory.
	 */
	private class RemoveDirectoryTask extends MyAsyncTask <Object, Object, Object>{

		ProgressDialog progressDialog ;

		@Override
		protected Object doInBackground(Object... params) 
		{
			
			//retrieve listfiles 
			File listFiles[] = sessionDirectory.listFiles();
			// Uses the same newest-first order as initSessionList, so that the row position has a
			// chance of matching directly.
			sortFiles(listFiles);
			
			int pos = (Integer)params[0] ;
			String sessionFileName = (String) params[1] ;
			
			boolean retValue = isThisRightSession( listFiles[pos], sessionFileName);
			if (retValue) {
				for (File tempFile : listFiles[pos].listFiles() ) {
					tempFile.delete();
				}
				listFiles[pos].delete();
			}
			else {
				pos = findRightDir(listFiles,sessionFileName);
				if(listFiles!=null && pos>=0 && pos<listFiles.length){
					for (File tempFile : listFiles[pos].listFiles() ) {
						tempFile.delete();
					}
					listFiles[pos].delete();
				}
					
			}
			return null;
			
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if (progressDialog!=null)
				progressDialog.dismiss()   ;
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, which blocks the UI until onPostExecute dismisses
			// it.
			progressDialog = new ProgressDialog(mContext) ;
			progressDialog.setMessage(getString(R.string.delete_progressbar_message));
			progressDialog.setCancelable(false);
			progressDialog.show()   ;

		}
	}

	@Override 
	public void onResume() {
		super.onResume();
		// Rebuilds the list on every resume, so sessions saved while ShaderActivity was open show
		// up on return.
		initSessionList();
		adapter.notifyDataSetChanged();
 		
	}
	
	/**
	 * Clears and refills both parallel lists together. Only directories that contain a "bottom"
	 * file count as sessions. Each row is labelled with the directory's last-modified time in
	 * locale format. Nothing is added when storage is not mounted read-write.
	 */
	void initSessionList(){
		
		
		sessionArrayList.clear();
		selectedSessionList.clear();
		File listFiles[] = null ;
		boolean ifBottomFileExist = false;
		
		if (sessionDirectory.listFiles()!=null) {
			if (isSDCardAvailable()) {
				listFiles = sessionDirectory.listFiles();
				sortFiles(listFiles);
					
				for (File f : listFiles){
					ifBottomFileExist = new File (f.getAbsolutePath() + "/bottom" ).exists() ;
					
					if (ifBottomFileExist){
						Date lastModDate = new Date(f.lastModified());
					   Session ss = new Session(lastModDate.toLocaleString(), f.getName());
				       sessionArrayList.add(ss);
				       selectedSessionList.add(f.getName());
					}
					
				}
			}
		}
	}
	
	/**
	 * Sorts in place, newest first; for example, directories modified at times 100 and 200 end up
	 * ordered 200, 100.
	 */
	private void sortFiles(File listFiles[]) {
		Arrays.sort(listFiles,new Comparator<File>(){
			
			public int compare(File o1,File o2){
				// newest first
				return ((o1.lastModified() > o2.lastModified()) ? -1 : (o1.lastModified() < o2.lastModified()) ? 1 : 0 ) ;
			}
		});
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Returning from ShaderActivity, for any result code, shows the interstitial in the ad
		// build.
		if (requestCode==SHADER_ID && isPackageColorMe()){
			ImageUtility.displayInterstitialWithSplashScreen(interstitial,activity, ImageUtility.SPLASH_TIME_OUT_DEFAULT, "COLOR_SPLASH_SESSION_LIST_RETURN");
		}
		
		
		
		// Both picker codes feed the loader, and cropImage records which one this was; the loader
		// callback later reads it.
		if ((requestCode == SELECT_IMAGE || requestCode == SELECT_IMAGE_FOR_CROP) && resultCode == RESULT_OK){
			if (imageLoader==null)
				initImageLoader();
			cropImage = requestCode == SELECT_IMAGE_FOR_CROP;
			imageLoader.getImageFromIntent(data);

		}


		
		// The camera wrote its photo to the fixed file from getImageUri, so the path comes from
		// there and not from data.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK){
			//use imageUri here to access the image
			   Uri selectedImage = getImageUri() ;
			   if (imageLoader==null)
					initImageLoader();
			   imageLoader.selectedImagePath = selectedImage.getPath();
			   
				if (imageLoader.selectedImagePath!=null){
					File f = new File(imageLoader.selectedImagePath);
					// The dialog opens only when the photo's size can be read; it is opened
					// through a 500 ms delayed task.
					Point p = BitmapResizer.decodeFileSize(f,Utility.maxSizeForDimension()	);
					
					if (p!=null){
							Log.e(TAG,"DelayedAlertBuildertask");
				 		new DelayedAlertBuildertask().execute();
						Log.e(TAG,"DelayedAlertBuildertask");

					}
				}
		}
		
		// Prefers the "result_path" extra, falls back to the fixed crop path when that file is
		// missing, and gives up when neither exists. A cancelled crop shows the size dialog for
		// the original image instead.
		if (requestCode == CROP_IMAGE) {
			String path = null;
			if (resultCode == Activity.RESULT_OK) {
				if (data!=null) {
					 path = data.getStringExtra("result_path");
					 Log.e("result path", String.valueOf(path)) ;
				}
				String defaultPath = getCropPath();
				
				if (path!=null){
					defaultPath = path ;
				}
				
				File f = new File(defaultPath);
				
				if (f.exists()) {
					
				} else {
					defaultPath = getCropPath() ;
					f = new File(defaultPath);
					if (f.exists()) {
						
					}
					else {
						return ;
					}
				}
					
				openImageDialogBuilder(defaultPath);
				
			} else {
				openImageDialogBuilder(imageLoader.selectedImagePath);
			}
		}

		

	}
	
	
	/**
	 * Any failure, such as no camera app being present, becomes a toast instead of a crash.
	 */
	public void takePhoto(){

		try{
			Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Uri imageUri = getImageUri() ;

			takePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(takePicture, TAKE_PICTURE );
		}
		catch(Exception e){
			          
			Context context = getApplicationContext();
			CharSequence text = getString(R.string.no_camera_app_error);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
		

	  
	}
	
	/**
	 * Returns the same "cam.jpg" file on each call, which is what lets the TAKE_PICTURE result
	 * find the photo; creates the parent folder if needed.
	 */
	private Uri getImageUri() {

		String photo_path = Environment.getExternalStorageDirectory().toString()+getString(R.string.directory);	
		File photo = new File(photo_path, "cam.jpg");
		photo.getParentFile().mkdirs();
		
		return Uri.fromFile(photo);
	}



	
	int TAKE_PICTURE = 42 ;

	/**
	 * Returns true only for MEDIA_MOUNTED; read-only media counts as unavailable.
	 */
	public static boolean isSDCardAvailable() {
		boolean mExternalStorageAvailable = false ;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = false;
		}

		return mExternalStorageAvailable ;
		
	}
	
	private void startShaderActivity(int pos, String imagePath) {
		
		// Size options outside 0 to 4 are replaced by 2; for example, 7 becomes 2.
		if (pos>4 || pos<0)
			pos = 2 ;
		
		int maxDimension = Utility.maxSizeForDimension();
		
		Intent intent = new Intent(
				getApplicationContext(),
				ShaderActivity.class
		);
		
		intent.putExtra("selectedImagePath", imagePath);
		intent.putExtra("isSession", false);
		intent.putExtra("MAX_SIZE", maxDimension) ;
		intent.putExtra("SIZE_OPTION", pos) ;
		
		startActivityForResult(intent,SHADER_ID);
	}
	
	/**
	 * Builds three rows of three strings each: the full size, then half, then a quarter, using
	 * integer division. For example, 4000x3000 gives 2000x1500, then 1000x750, and an odd width
	 * such as 1001 halves to 500. When decodeFileSize reports an x of -1, the real size is read
	 * from the file's bounds without decoding the pixels.
	 */
	private ArrayList<Pair> buildSizeRows(String imagePath){
		
		ArrayList<Pair> pairList = new ArrayList<Pair>() ;
		
		File f = new File(imagePath);
		Point p = BitmapResizer.decodeFileSize(f,Utility.maxSizeForDimension()	);

		int xpixel = p.x ;
		int ypixel = p.y ;
		
		if (p.x == -1)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			try (InputStream tempInputStream = new FileInputStream(f)) {
				BitmapFactory.decodeStream(tempInputStream, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			}

			xpixel = options.outWidth;  
			ypixel = options.outHeight;
			
			if (isPackageColorMe()){
				pairList.add(new Pair(getString(R.string.maximum_res),getString(R.string.color_splash_res_highest), String.valueOf(xpixel) +"x"+ String.valueOf(ypixel)));
				
			}
			else {
				pairList.add(new Pair(getString(R.string.color_splash_full_res),getString(R.string.color_splash_res_full), String.valueOf(xpixel) +"x"+ String.valueOf(ypixel)));
			}
		}
		else {
			pairList.add(new Pair(getString(R.string.maximum_res),getString(R.string.color_splash_res_highest), String.valueOf(xpixel) +"x"+ String.valueOf(ypixel)));
			
		}
		
		xpixel = xpixel/2  ;
		ypixel = ypixel /2 ;
		
		pairList.add(new Pair(getString(R.string.high_res),getString(R.string.color_splash_res_high), String.valueOf(xpixel) +"x"+ String.valueOf(ypixel)));
		
		xpixel = xpixel / 2 ;
		ypixel  = ypixel / 2 ;
		
		
		pairList.add(new Pair(getString(R.string.normal_res),getString(R.string.color_splash_res_normal), String.valueOf(xpixel) +"x"+ String.valueOf(ypixel)));
		
		return pairList ;
		
	}
	

	private void openImageDialogBuilder(final String imagePath) {
		
		File f = new File(imagePath);
		Point p = BitmapResizer.decodeFileSize(f,Utility.maxSizeForDimension() );

		// An unreadable size ends here without showing any dialog.
		if (p==null)
			return ;
		

		 final Dialog dlg = new Dialog(this);
		 
	     LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	     // Inflate the layout for the dialog
	     // pass null as the parent view because its going in the dialog layout
	     final View v = li.inflate(R.layout.open_large_image_dialog, null, false);
		 
		
		ListView lv = (ListView) v.findViewById(R.id.open_image_listview);
		
		
		ArrayList<Pair> pairList = buildSizeRows(imagePath); 

		 
		 OpenLargeImageArrayAdapter oAdapter = new OpenLargeImageArrayAdapter(getApplicationContext(),R.layout.open_image_listitem, pairList);
		 
		 lv.setAdapter(oAdapter);
		 
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int pos, long id) {
					
					//Possible position value 0,1, or 2
					//Convert to sizeoption
					startShaderActivity(2-pos, imagePath);

					
					 dlg.dismiss();
				}
				
			}
			) ;

			dlg.setContentView(v);
			dlg.setTitle(R.string.open_large_image);
			dlg.show();
		
	}
	
	@Override
	public void onBackPressed() {

		// In the ad build the interstitial is shown, then the activity finishes directly without
		// calling super.
		if(isPackageColorMe()) {
			ImageUtility.displayInterstitialWithSplashScreen(interstitial,activity, ImageUtility.SPLASH_TIME_OUT_DEFAULT, "COLOR_SPLASH_SESSION_LIST_ON_BACK");
		}

		finish();
	}   
	
	// initialize image loader
	private void initImageLoader(){
		imageLoader = new ImageLoader(this);
		imageLoader.setListener(new ImageLoader.ImageLoaded(){

			@Override
			public void callFileSizeAlertDialogBuilder() {
				if (cropImage)
					startCropActivity(imageLoader.selectedImagePath);
				else
					openImageDialogBuilder(imageLoader.selectedImagePath);
			}
			
		}) ;
	}

	/**
	 * Waits 500 ms off the UI thread, then opens the size dialog on the UI thread for the path
	 * already stored in the loader.
	 */
	private class DelayedAlertBuildertask extends MyAsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPostExecute(Void result) 
		{
			openImageDialogBuilder(imageLoader.selectedImagePath);
			Log.e("DelayedAlertBuildertask","DaleyedAlertBuildertask");

		}

		@Override
		protected Void doInBackground(Void... params) 
		{
	        try {
				// wait needs the monitor of this task, so it must run inside synchronized(this);
				// no notify is used, so it simply times out.
				synchronized (this) {
		             wait(500);
		        }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        
			Log.e("DelayedAlertBuildertask","DelayedAlertBuildertask");

	        return null ;
		}
	}


}
