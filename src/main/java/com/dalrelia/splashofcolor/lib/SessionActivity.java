/*
 * Runs the app's start screen, where the user picks an image from a gallery chooser or the camera,
 * can send it through a crop screen, and then picks one of three output sizes before the shader
 * editor opens. Picked images go through ImageLoader, whose listener calls either the size dialog
 * or the crop launcher, depending on the cropImage flag that the pressed button set. Each child
 * activity reports back to onActivityResult under its own request code. Counters kept in the
 * default SharedPreferences control the ribbon badge, the periodic promo dialog on start and the
 * dialog shown on back press. Builds whose package name contains "colorme" also get a banner ad,
 * an interstitial ad and a visible pro button.
 */
package com.dalrelia.splashofcolor.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.collagelib.CollageHelper;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.gallerylib.GalleryFragment;
import com.elvalia.imagesavelib.ImageLoader;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.promodialog.NewAppsFragment;
import com.elvalia.promodialog.PromoActivity;
import com.zemariamm.appirater.AppiraterBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SessionActivity extends FragmentActivity {
	
	// Logging
	private static final String TAG = "SessionActivity";
	
	// AD SDK
	AdView adWhirlLayout;
	RelativeLayout adRL;
	/**
	 * Holds the banner ad, and is only looked up in builds where isPackageColorMe is true.
	 */
	LinearLayout layout_2;
	
    // Utility Objects
    GalleryFragment galleryFragment;
    /**
     * Set in onCreate after setContentView, and used for the preference lookups and store checks,
     * so those can only run once onCreate has finished.
     */
    Context appContext;
	
	// Utility Parameters
    private InterstitialAd interstitial;
	ProgressDialog progressDialog;
	SelectImageDialog selectImageDialog;
	
	// SharedPreference Object
	SharedPreferences appPreferences;
	
	// Parameters
    String sessionPath = "";
	File sessionDirectory;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult (41 gallery,
     * 42 camera, 271 shader, 569 crop). They must stay distinct so that results are not confused.
     */
    int SELECT_IMAGE = 41;
    int SELECT_IMAGE_FOR_CROP = 12321;
    int SHADER_ID = 271;
    boolean isAdLoaded = false;
    DialogRateMe dialogRateMe;
    Activity activity = this;
    Context mContext = this;
    /**
     * Back-press period: the dialog appears when the back counter modulo 29 equals 28, which is
     * the 28th, 57th, 86th press and so on.
     */
    final int proVersionPeriod = 29;
    final int colorizerPeriod = 9;
    /**
     * Preference key for a counter that onBackPressed raises and stops at 5. The ribbon in
     * onCreate shows only while the counter is below 3.
     */
    String newBadgeCountStr = "new_badge_count";
    /**
     * Showcase pictures, one of which setShowImageRes picks at random on each create.
     */
    int showImageResArray[] = new int[] { R.drawable.show_0, R.drawable.show_1, R.drawable.show_2 };

	ImageLoader imageLoader;
	/**
	 * Set by the gallery, camera and crop buttons before an image is picked. The loader listener
	 * reads it to choose between the crop screen and the size dialog.
	 */
	private boolean cropImage = false;
	private static final int CROP_IMAGE = 569;
    int TAKE_PICTURE = 42;
    /**
     * Set in onActivityResult, then read and cleared in onStart, where a true value skips the
     * launch dialogs for that start.
     */
    boolean isOnActivityResult = false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (isPackageColorMe()) {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID_COLORME");
		} else {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		}
		
		/** Creating Layout **/
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The no-title feature above and fullscreen are requested before setContentView, because
	    // window features cannot be requested once content has been added.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	    
	    
	    /** Image Loading */
	    if(isPackageColorMe()) {
	        imageLoader = new ImageLoader(this);
	    } else {
	    	imageLoader = new ImageLoader(this);
	    }
	    // Called when the loader has resolved a picked image into selectedImagePath. Crop mode
	    // sends that path to the crop screen, and any other mode opens the size dialog for it
	    // directly.
	    imageLoader.setListener(new ImageLoader.ImageLoaded() {
			@Override
			public void callFileSizeAlertDialogBuilder() {
		        if(!cropImage) { // If image cropping is not beign called
		        	openImageDialogBuilder(imageLoader.selectedImagePath);
		        } else {
		            startCropActivity(imageLoader.selectedImagePath);
		        }
			}
		});
		
		// Content View
		setContentView(R.layout.layout_session);	
		
		// Set Show Image Res
		setShowImageRes();
		
		/** Set App Context **/
		appContext = getApplicationContext();
		
	    /** Creating Google Mobile Ads **/
	    if(isPackageColorMe()) {
	        // Ads are added only in the "colorme" variant: a banner is appended to the bottom
	        // linear layout and an interstitial is preloaded.
	        layout_2 = (LinearLayout) findViewById(R.id.coloreffect_linearlayout);
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    	adWhirlLayout = new AdView(this);
	    	adWhirlLayout.setAdUnitId(getString(R.string.admob_id));
	    	adWhirlLayout.setAdSize(AdSize.BANNER);
	    	// Converts 50 dp to pixels, so a density of 2.0 gives a minimum height of 100 px.
	    	adWhirlLayout.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	adWhirlLayout.loadAd(adRequest);
	    	layout_2.setGravity(Gravity.CENTER_HORIZONTAL);
	    	layout_2.addView(adWhirlLayout);
	    	layout_2.invalidate();
	        
	    	// Create an ad.
	    	interstitial = new InterstitialAd(this);
	    	// Loaded now so it is ready when it is shown later, after the shader editor returns or
	    	// when the gallery fragment closes.
	    	interstitial.setAdUnitId(getString(R.string.interstital_ad_id));

	    	// Create ad request.
	    	adRequest = new AdRequest.Builder().build();

	    	// Begin loading your interstitial.
	    	interstitial.loadAd(adRequest);
	    	
	    	// Pro Version Button is Visible
	    	((ImageButton) findViewById(R.id.btn_go_pro)).setVisibility(View.VISIBLE);
	    }
	    	    
		/** Creating Session Directory **/
		String sessionPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + "session/";
		// Creates the session folder under external storage. mkdirs returns false when the folder
		// already exists, and that result is ignored.
		File directory = new File(sessionPath);
		directory.mkdirs();
		
		/**
		 * CHECKING INTENT
		 */
		Intent intent = getIntent();
		String action = intent.getAction();
		// EDIT and SEND intents carry an image from another app. The loader resolves it and then
		// its listener opens the size dialog or the crop screen.
		if (Intent.ACTION_EDIT.equals(action) || Intent.ACTION_SEND.equals(action)) {
			/**
			 * Found image to open directly
			 */
			imageLoader.getImageFromIntent(intent);
		}
		
		appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// The ribbon shows only while fewer than 3 counted back presses are stored. setX and setY
		// need API 11, which is why the Honeycomb check is there.
		int newBadgeCount = appPreferences.getInt(newBadgeCountStr, 0);
		if (newBadgeCount < 3) {
			// New Text Badget
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final View collageView = findViewById(R.id.button_splash_grid);
				// Posting delays the work until after layout. Before layout, getWidth returns 0
				// and the screen location is not yet known.
				collageView.post(new Runnable() {
					public void run() {
						int[] location = new int[2];
						collageView.getLocationOnScreen(location);
						
						View imageView = findViewById(R.id.image_ribbon);
						Log.e(TAG, "imageView.getWidth() " + imageView.getWidth());
						
						// Puts the ribbon's right edge on the button's right edge. For example, a
						// button at (40, 300) that is 200 wide and a ribbon 60 wide give x = 180
						// and y = 300.
						int x = location[0] + collageView.getWidth() - imageView.getWidth();
						int y = location[1];
						
						imageView.setX(x);
						imageView.setY(y);
						
						// Ribbon is shown only when it has a positive position
						if (x > 0 && y > 0) {
							imageView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
				
		/** Bringing GalleryFragment to Foreground if necessary **/
		if (savedInstanceState != null) {
			// After recreation the fragment manager restores the gallery fragment by its tag. It
			// is hidden, and a new listener is attached so it reports to this activity instance
			// again.
			FragmentManager fm = getSupportFragmentManager();
			galleryFragment = (GalleryFragment) fm.findFragmentByTag("myFragmentTag");
			if(galleryFragment != null) {
				fm.beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
				galleryFragment.setGalleryListener(CollageHelper.createGalleryListener(this, galleryFragment));
			}
		}
		
		/**
		 * Get Google Analytics Tracker
		 */
		getGoogleAnalyticsTracker();
	}
	
	/**
	 * Picks a uniform index from 0 to length-1. With three images, nextInt(3) + 0 gives 0, 1 or 2.
	 * This must run after setContentView because it looks up the image view.
	 */
	private void setShowImageRes() {
		int min = 0;
	    int max = showImageResArray.length - 1;

	    Random random = new Random();
	    int randomIndex = random.nextInt((max - min) + 1) + min;
		
		ImageView imageShowCase = (ImageView) findViewById(R.id.image_show_case);
		int resId = showImageResArray[randomIndex];
		imageShowCase.setImageResource(resId);
	}
	 
    /**
     * Passes the source path, the output path and mode 0 to the crop screen. Its result comes back
     * under CROP_IMAGE.
     */
    private void startCropActivity(String filePath) {
        Intent cropActIntent = new Intent(this, CropActivity.class);
        cropActIntent.putExtra("image-path", filePath);
        
        cropActIntent.putExtra("result-path", getCropPath());
        cropActIntent.putExtra("mode", 0);
        
        startActivityForResult(cropActIntent, CROP_IMAGE);
    }
    
    private String getCropPath()
    {
        // External storage root, then the app directory string, then the crop file name.
        // onActivityResult uses the same path as its fallback when the crop result gives no usable
        // path.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getResources().getString(R.string.directory) + getString(R.string.crop_file_name);  
    }
    
    /**
     * Periodically displays the promo apps dialog
     * @return whether the dialog was shown
     */
    boolean showPromoDialog() {
		boolean promoIsDisplayed = false;
        appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The counter rises on every call and is committed before the check. The dialog shows when
        // count % 12 is 3 or 6, which is counts 3, 6, 15, 18, 27, 30 and so on: twice in every
        // twelve calls.
        int cloneCount = appPreferences.getInt(getString(R.string.string_clone_count), 0);
        cloneCount++;
		SharedPreferences.Editor editor = appPreferences.edit();
        editor.putInt(getString(R.string.string_clone_count), cloneCount);
        editor.commit();
        if((cloneCount % 12 == 3) || (cloneCount % 12 == 6)) {

			promoIsDisplayed = true;
        	
            // Show the promo apps dialog
            FragmentManager fm = getSupportFragmentManager();
			NewAppsFragment fragment = new NewAppsFragment();
			fragment.show(fm, "fragment_promo_dialog");
		}
		return promoIsDisplayed;
    }
	
	/**
	 * Get Package Info
	 * @return boolean
	 */
	public boolean isPackageColorMe() {
		// Case-insensitive substring test on the package name. Every ad and pro-button branch
		// depends on it.
		return this.getPackageName().toLowerCase().contains("colorme");
	}
	
	/**
	 * Activity Lifecycle Callbacks
	 */
	@Override
	public void onDestroy() {
	    // The banner is torn down and the loader's cursor closed before super.onDestroy.
	    if (adWhirlLayout != null) {
	    	adWhirlLayout.removeAllViews();
	    	adWhirlLayout.destroy();
	    }
	    
	    if(imageLoader != null) {
	    	imageLoader.closeCursor();
	    }
	    
	    super.onDestroy();
	}
	
	/** GOOGLE ANALYTIC CALLS **/
	
	/**
	 * obtain the shared Tracker instance.
	 */
	private void getGoogleAnalyticsTracker() {
		// Get tracker.
		MyApplicationForGoogleAnalytics application = (MyApplicationForGoogleAnalytics) getApplication();
		// Only makes the call; the returned tracker is not kept here.
		application.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
	}
	
	private void hitGoogleAnalyticsTracker() { 
		// Paired with reportActivityStop in onStop, so each visible period of this screen is
		// reported as one activity start and stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this); 
	} 
	
	private void stopHitGoogleAnalyticsTracker() { 
		GoogleAnalytics.getInstance(this).reportActivityStop(this); 
	} 
	
    @Override
    public void onStart() {
        super.onStart();
        
        hitGoogleAnalyticsTracker();
        
        // AppRater
        if (!isOnActivityResult) {
        	// Launch dialogs are skipped for a start that follows a child activity's result, and
        	// the flag is reset so the next start shows them again.
        	showLaunchDialog();
        }
        isOnActivityResult = false;
	}
    
    private void showLaunchDialog() {
        // Shows at most one dialog per start: the change log when ChangeLog reports a first run,
        // otherwise the promo dialog, and only if that did not appear, the rating check. The promo
        // counter therefore rises only on starts without the change log.
        ChangeLog cl = new ChangeLog(this);
        if (cl.firstRun())
            cl.getLogDialog().show();
        else if (!showPromoDialog())
		    if (isPackageColorMe()) {
		    	AppiraterBase.checkAppiraterZ(this);
		    } else {
		    	AppiraterBase.checkAppiraterZ(this);
		    }
    }
    
    @Override
    public void onStop() {
    	stopHitGoogleAnalyticsTracker();
    	super.onStop();
    }
	
	/**
	 * Handles every button on this screen by view id. The gallery and crop buttons both use
	 * SELECT_IMAGE, so only cropImage tells their results apart once the loader calls back.
	 */
	public void myClickHandler(View v) {
		int viewId = v.getId();
		if(viewId == R.id.button_gallery) {
			cropImage = false;
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Always show the chooser (if there are multiple options available)
            try {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                        SELECT_IMAGE);
            } catch (ActivityNotFoundException ex) {
                // Shown when no installed app can handle the image chooser intent.
                Toast.makeText(mContext, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
            }    
		} else if(viewId == R.id.button_camera) {
		    cropImage = false;
		    takePhoto();
		} else if(viewId == R.id.button_crop) {
		    cropImage = true;
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    SELECT_IMAGE);
		} else if(viewId == R.id.btn_go_pro) {
		    // A listener event of type 0 opens the store page of the pro package; other types do
		    // nothing.
		    MoreAppsDialog dialog = new MoreAppsDialog(mContext, new MoreAppsDialog.ICustomDialogEventListener() {
	            public void customDialogEvent(int type) {
	                if (type == 0) {
	                	Intent intent = new Intent("android.intent.action.VIEW");
	                	intent.setData(Uri.parse("market://details?id=com.elvalia.colorsplasheffect.pro"));
                		startActivity(intent);
	                }
	            }	            
		    }, true);
			dialog.show();
		} else if(viewId == R.id.btn_other_apps || viewId == R.id.button_select_more_apps) {
		    if(Utility.getAmazonMarket(appContext)) {
		    	String url = "amzn://apps/android?p=" + getPackageName().toLowerCase() + "&showAll=1";
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
	    		startActivity(intent);		  		    	
		    } else {
		    	Intent intent = new Intent(this, PromoActivity.class);
		    	startActivity(intent);
		    }		
		} else if(viewId == R.id.btn_rate_me || viewId == R.id.saved_session_rate) {
		    Intent intent = new Intent("android.intent.action.VIEW");
		    if(Utility.getAmazonMarket(appContext)) {
				intent.setData(Uri.parse("amzn://apps/android?p=" + getPackageName().toLowerCase()));
		    } else {
				intent.setData(Uri.parse("market://details?id=" + getPackageName().toLowerCase()));
		    }
			startActivity(intent);
		} else if(viewId == R.id.btn_twitter_follow) {
			ImageUtility.followTwitter(activity);
		} else if(viewId == R.id.btn_rate_me_yes) {
		    Intent intent = new Intent("android.intent.action.VIEW");
		    if(Utility.getAmazonMarket(appContext)) {
				intent.setData(Uri.parse("amzn://apps/android?p=" + getPackageName().toLowerCase()));
		    } else {
				intent.setData(Uri.parse("market://details?id=" + getPackageName().toLowerCase()));
		    }
			startActivity(intent);
			// Null-checked before dismissing, since the dialog may not have been created.
			if(dialogRateMe != null) {
				dialogRateMe.dismiss();
			}
		} else if(viewId == R.id.btn_rate_me_no) {
			if(dialogRateMe != null) {
				dialogRateMe.dismiss();
			}
		} else if(viewId ==R.id.btn_facebook) {
			Utility.launchFacebook(this);
		} else if(viewId ==R.id.saved_sessions_label) {
			Intent intentSessionMainMenu = new Intent(this, SessionListActivity.class);
			startActivity(intentSessionMainMenu);
		} else if(viewId == R.id.btn_instagram) {
			ImageUtility.launchInstagram(this);
		} else if (viewId == R.id.button_splash_grid) {
	        // Both buttons add the gallery fragment into the same container and keep the returned
	        // instance. The blur variant also switches it to single mode.
	        galleryFragment = CollageHelper.addGalleryFragment(this, R.id.color_gallery_fragment_container);
		} else if (viewId == R.id.saved_session_blur) {
	        galleryFragment = CollageHelper.addGalleryFragment(this, R.id.color_gallery_fragment_container);
	        galleryFragment.setCollageSingleMode(true);
		}
	}
	
    void showSelectImageDialog() {
        // Builds a new dialog on each call and replaces the field with it.
        selectImageDialog = new SelectImageDialog(this, R.style.select_image_theme);
    	selectImageDialog.setContentView(R.layout.select_image_menu_dialog);
    	selectImageDialog.setCancelable(true);
    	selectImageDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
	    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// onStart reads this flag to suppress its launch dialogs.
		isOnActivityResult = true;
		
		if (requestCode == SHADER_ID) {			
			Log.e(TAG, "WADAAAAAAAAAAAAAAAAA");
	        // In ad builds, returning from the shader editor shows the preloaded interstitial,
	        // whatever the result code.
	        if (isPackageColorMe()) {
	        	ImageUtility.displayInterstitial(interstitial);
	        }				
		}

		/** Normal Gallery Choose Image */
		if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			imageLoader.getImageFromIntent(data);
		}
		
		/** Normal Photo Camera Shot*/
		if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the fixed file given as EXTRA_OUTPUT, so the path is rebuilt
            // from getImageUri rather than read from the returned intent.
            Uri selectedImage = getImageUri();
            imageLoader.selectedImagePath = selectedImage.getPath();
			if (imageLoader.selectedImagePath != null) {
				File f = new File(imageLoader.selectedImagePath);
				// A null result means the file's size could not be read, and then no dialog opens.
				Point p = BitmapResizer.decodeFileSize(f, Utility.maxSizeForDimension());
				if(p != null) {
					Log.e("Before DelayedAlertBuildertask", "DelayedAlertBuildertask");
					// Opens the size dialog through a task that first waits about 500 ms.
					new DelayedAlertBuildertask().execute();
					Log.e("After DeleyadAlertBuildertask", "DelayedAlertBuildertask");									
				}
			}	
		}

		/** Image is Cropped */
		if(requestCode == CROP_IMAGE) {
			// Picks the cropped file in this order: the path returned in the intent, then the
			// default crop path, and if neither file exists it returns without a dialog.
			if(resultCode == Activity.RESULT_OK) {
			    String resultPath = null;
			    if(data != null) {
				    resultPath = data.getStringExtra("result_path");
				    Log.e("result path",String.valueOf(resultPath));
			    }
			    	
				/** In case result_path data return null */
				String path = getCropPath();
				if(resultPath != null) {
					path = resultPath;
				}
			    	
			    File f = new File(path);
			    if(!f.exists()) { // Fall back to the default crop path
			    	path = getCropPath();
			    	f = new File(path);
			        if(!f.exists()) { // No cropped image available
			        	return;
			        }
			    }

				// Opens the size dialog for the cropped file. A cancelled crop falls back to the
				// originally picked image.
				openImageDialogBuilder(path);		
			} else { // User Cancelled Cropping
			    // So, the original image is used
				openImageDialogBuilder(imageLoader.selectedImagePath);
			}				
		}
	}
	
	/**
	 * Any exception while building or starting the capture intent, including having no camera app,
	 * ends in the error toast.
	 */
	public void takePhoto(){
        try {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        Uri imageUri = getImageUri();
	        	i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        Log.e("is imageUri null xx",String.valueOf(imageUri == null));
	        startActivityForResult(i, TAKE_PICTURE);
        } catch(Exception e) {
            Context context = getApplicationContext();
            CharSequence text = getString(R.string.no_camera_app_error);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();	        	
        }
    }
	
    /**
     * Always the same cam.jpg in the app directory, so each shot overwrites the last one. The
     * parent folder is created first so the camera app can write there.
     */
    private Uri getImageUri() {
    	String folderPath = Environment.getExternalStorageDirectory().toString()+ getString(R.string.directory);
    	File photo = new File(folderPath,"cam.jpg");
    	photo.getParentFile().mkdirs();
    	return Uri.fromFile(photo);
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount and every other state count as
     * unavailable.
     */
    public static boolean isSDCardAvailable(){
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageWriteable = false;
        boolean status = false;
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
            status = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageWriteable = false;
            status = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
            status = false;
        }
        return status;
    }
    
	private void startShaderActivity(int rawSizeId, String imagePath) {
        // Size ids outside 0 to 4 fall back to 2. The size dialog passes 2-position, so rows 0, 1
        // and 2 give ids 2, 1 and 0.
        int sizeId = rawSizeId;
        if(rawSizeId > 4 || rawSizeId < 0) {
            sizeId = 2;
        }
        int maxSize = Utility.maxSizeForDimension();
		Intent intentShader = new Intent(getApplicationContext(), ShaderActivity.class);
		intentShader.putExtra("selectedImagePath", imagePath);
		intentShader.putExtra("isSession", false);
		intentShader.putExtra("MAX_SIZE", maxSize);
		intentShader.putExtra("SIZE_OPTION", sizeId);
		startActivityForResult(intentShader, SHADER_ID);
	}
	
    /**
     * Builds three rows, each half the size of the one before, with integer division. For example,
     * 4000x3000 gives 4000x3000, 2000x1500 and 1000x750, and an odd 1001 width becomes 500 and
     * then 250.
     */
    private ArrayList<Pair> buildSizeRows(String path) {
        ArrayList<Pair> pairList = new ArrayList<Pair>();
        File f = new File(path);
        Point p = BitmapResizer.decodeFileSize(f, Utility.maxSizeForDimension());
        
        int x = p.x;
        int y = p.y;
        
        // Check if decodeFileSize returns invalid value
        if(x == -1) {
    		// When decodeFileSize reports a width of -1, the true dimensions are read from the
    		// file with inJustDecodeBounds, which decodes only the header and allocates no pixels.
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inJustDecodeBounds = true;
        	try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			} catch (IOException e) {
				e.printStackTrace();
			}
			x = o.outWidth;
			y = o.outHeight;
			if(isPackageColorMe()) {
				pairList.add(new Pair(getString(R.string.maximum_res), "Highest resolution.", String.valueOf(x)+"x"+String.valueOf(y)));
			} else {
				pairList.add(new Pair("Full Res",  "Full resolution.", String.valueOf(x)+"x"+String.valueOf(y)));
			}
        } else {
        	pairList.add(new Pair(getString(R.string.maximum_res), "Highest resolution.", String.valueOf(x)+"x"+String.valueOf(y)));
        }
        
        x = x/2;
        y = y/2;
        pairList.add(new Pair(getString(R.string.high_res), "Best size for using this app very efficiently", String.valueOf(x)+"x"+String.valueOf(y)));
        
        x = x/2;
        y = y/2;
        pairList.add(new Pair(getString(R.string.normal_res), "Most efficient size for sending to mobile devices", String.valueOf(x)+"x"+String.valueOf(y)));
        
        return pairList;
    }

    /**
     * Open Image Dialog Builder
     */
    private void openImageDialogBuilder(final String path) {
        /** Calculating File Dimensions and File Size */
        File f = new File(path);
   	   	// Returns with no dialog when the size cannot be read. buildSizeRows decodes the size
   	   	// again on its own.
   	   	Point p = BitmapResizer.decodeFileSize(f, Utility.maxSizeForDimension());

   	   	if(p != null) {        
            //create a new dialog
            final Dialog dlg = new Dialog(this);
            LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.open_large_image_dialog, null, false);
            final ListView lv = (ListView) v.findViewById(R.id.open_image_listview);

            ArrayList<Pair> pairList = buildSizeRows(path);

            // Rows appear in the order maximum, high, normal. Clicking a row starts the shader
            // with sizeId 2-position and then closes the dialog.
            OpenLargeImageArrayAdapter oAdapter = new OpenLargeImageArrayAdapter(getApplicationContext(), R.layout.open_image_listitem,  pairList);
            lv.setAdapter(oAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
        		public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            		/** Launching Shader Activity */
        			startShaderActivity(2-position, path);
                  	dlg.dismiss();
        		}
        	});
            dlg.setContentView(v);
            dlg.setTitle(R.string.open_large_image);
            dlg.show();
   	   	}
   	}

    @Override
	public void onBackPressed() {
        // While the gallery fragment is visible, back goes to the fragment first. The interstitial
        // shows in ad builds only when that back press closed the gallery.
        GalleryFragment galleryFragment = CollageHelper.getGalleryFragment(this);
		if(galleryFragment != null && galleryFragment.isVisible()) {
			boolean isGalleryClosed = galleryFragment.onBackPressed();
	        if(isGalleryClosed && isPackageColorMe()) {
                ImageUtility.displayInterstitial(interstitial);
	        }
		} else { 
		    appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		    int proVersion = appPreferences.getInt("keyBackCount",0);
		    // Every back press that reaches this branch raises the counter. For example, the
		    // stored value 27 becomes 28, 28 % 29 == 28, so the dialog appears instead of the
		    // activity finishing at once.
		    proVersion++;
		    
	        int newBadgeCount = appPreferences.getInt(newBadgeCountStr, 0);
	        newBadgeCount++;			    
	        
		    SharedPreferences.Editor editor = appPreferences.edit();
	        editor.putInt("keyBackCount", proVersion);
	        
	        // The badge counter stops at 5 because the value is only written while it is below 6.
	        // The ribbon test in onCreate needs a value below 3.
	        if (newBadgeCount < 6) {
	        	editor.putInt(newBadgeCountStr, newBadgeCount);
	        }
	        editor.commit();
	        
            if(proVersion % proVersionPeriod == (proVersionPeriod-1)) {
	            MoreAppsDialog dialog = new MoreAppsDialog(mContext,
	                new MoreAppsDialog.ICustomDialogEventListener() {
	                    @Override
	                    public void customDialogEvent(int type) {
	                        if (type == 0) {
	                    		if(Utility.getAmazonMarket(appContext)) {
	                    	    	String url = "amzn://apps/android?p=com.elvalia.colorsplasheffect.pro&showAll=1";
	                                Intent intent = new Intent("android.intent.action.VIEW");
	                                intent.setData(Uri.parse(url));
	                	    		startActivity(intent);		  		    	
	                		    } else {
		                    		Intent intent = new Intent("android.intent.action.VIEW");
		                    		intent.setData(Uri.parse("market://search?q=pub:Dalrelia Studio"));
		                    		startActivity(intent);			                    		
	                		    }
	                    	}
	                        // The activity finishes after any dialog event; a store page opens
	                        // first only for type 0.
	                        finish();
	                    }
	                }, false);
	                dialog.show();                      
	        } else {
	        	finish();
	        }
		}
	}

    
    /** Opens the image size dialog after a short delay. */
	private class DelayedAlertBuildertask extends MyAsyncTask<Void, Void, Void> {
		
		protected void onPostExecute(Void result) {
			openImageDialogBuilder(imageLoader.selectedImagePath);
			Log.e("DelayedAlertBuildertask", "DaleyedAlertBuildertask");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				synchronized (this) {
					this.wait(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e("During DelayedAlertBuildertask", "DelayedAlertBuildertask");
			return null;
		}
		
	}
}
