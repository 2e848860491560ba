/*
 * Shows a saved image with a list of share, social and store actions for it. onCreate reads the
 * image path and options from the launching intent's extras and decodes a downscaled preview. It
 * then adds a banner and prepares an interstitial when ads are on, and wires the list to
 * ImageSaveAdapter. Clicks are dispatched on the adapter's action id rather than the list
 * position, and the path and computed sample size are forwarded to the share activities. Analytics
 * start and stop reports follow onStart and onStop, and onDestroy recycles the preview bitmap.
 */
package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageSavedActivity extends Activity {
	
    Context mContext = this;
    
    private InterstitialAd interstitial;
    LinearLayout layout_2;
	String recommendUrlFirst, recommendUrlSecond, twitterMessage;
    
    /**
     * Fallback package names used when the recommended-app resource strings are shorter than three
     * characters.
     */
    final String recommendUrlFirstDefault = "com.elvalia.hdr";
    final String recommendUrlSecondDefault = "com.elvalia.tinyplanet";
    
	String proVersionUrl, urlFacebookLike, folder, interstitialId;
	/**
	 * Both flags come from the intent extras. The interstitial is shown on back press only when
	 * both are true.
	 */
	boolean shouldShowAds = false;
	private boolean showInterstitialAd = false;

    /**
     * Target activity classes for the Facebook share, Twitter share, follow and like actions. They
     * are assigned in onCreate and used to build explicit intents in the click handler.
     */
    @SuppressWarnings("rawtypes")
	Class TwitterMainActivity, FacebookActivity, FollowUsActivity, FacebookLikeActivity;
    
	/**
	 * Preview bitmap decoded in onCreate and recycled in onDestroy.
	 */
	Bitmap screenshot;
	String imagePath;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView; here the activity drops the
        // title bar and goes fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_saved_layout);
                
        // The launching intent is expected to carry these extras. Absent boolean keys fall back to
        // false through Bundle.getBoolean.
        Bundle extras = getIntent().getExtras();
        
        //IMAGE Paths
        imagePath = extras.getString("imagePath");
        
        proVersionUrl = extras.getString("proVersionUrl");
        urlFacebookLike = extras.getString("urlFacebookLike");
        folder = extras.getString("folder");
        twitterMessage = extras.getString("twitter_message");
        shouldShowAds = extras.getBoolean("should_show_ads");
        showInterstitialAd = extras.getBoolean("show_inter_ad", false);
        	        
		FacebookActivity = com.dalrelia.splashofcolor.lib.FacebookActivity.class;
		
		if(android.os.Build.VERSION.SDK_INT == 7)
		    FacebookActivity = com.dalrelia.splashofcolor.lib.FacebookActivity.class;   
		
        TwitterMainActivity = com.elvalia.twitter.TwitterMainActivity.class;
        FollowUsActivity = com.elvalia.twitter.FollowUsActivity.class;
        FacebookLikeActivity = com.cr.facebook.FacebookLike.class;
	
		recommendUrlFirst = getString(R.string.recommend_url_first);
		recommendUrlSecond = getString(R.string.recommend_url_second);

		// A resource shorter than three characters, such as a two-letter placeholder, is replaced
		// by the default so the store link still carries a package name.
		if(recommendUrlFirst ==  null || recommendUrlFirst.length() < 3){
			recommendUrlFirst = recommendUrlFirstDefault;
		}
		
		if(recommendUrlSecond ==  null || recommendUrlSecond.length() < 3){
			recommendUrlSecond = recommendUrlSecondDefault;
		}
		
		
		// First pass: inJustDecodeBounds reads only the image width and height into o, without
		// allocating pixels. A read failure is printed and leaves the bounds unset.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		
		try (FileInputStream in = new FileInputStream(imagePath)) {
			BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		int max = ImageUtility.maxSizeForDimension();
		// The sample size targets half of ImageUtility.maxSizeForDimension() in each direction,
		// based on the bounds read above.
		o2.inSampleSize = ImageUtility.calculateInSampleSize(o, max/2, max/2);
		
		// Stored in the field so the Facebook and Twitter intents can pass the same value along as
		// the "insamplesize" extra.
		insampleSize = o2.inSampleSize;
		
		Log.e("insample size", "" + insampleSize);
		
		// Second pass decodes the pixels with that sample size. The result is what the ImageView
		// shows and what onDestroy recycles.
		screenshot = BitmapFactory.decodeFile(imagePath, o2);
        ImageView imageSaveImageView = (ImageView)findViewById(R.id.saveImageImageView);
        imageSaveImageView.setImageBitmap(screenshot);
        
        layout_2 = (LinearLayout)findViewById(R.id.saved_image_layout);
        
		//Admob
		if (shouldShowAds) {

			// The interstitial object exists whenever ads are on, but an ad is requested only when
			// the caller asked for one. displayInterstitial checks isLoaded, so an unrequested ad
			// is never shown.
			interstitial = new InterstitialAd(this);

			interstitial.setAdUnitId(getString(R.string.interstital_ad_id));

			if (showInterstitialAd) {

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);

			}
			
			AdView adWhirlLayout = new AdView(this);
	        // Inserted as child 0 so the banner comes before the layout's other children. The ad
	        // unit id and size are set before loadAd, which the ads library requires.
	        layout_2.addView(adWhirlLayout, 0);
	        adWhirlLayout.setAdUnitId(getString(R.string.admob_id));
	        adWhirlLayout.setAdSize(AdSize.BANNER);				
	        
			AdRequest adRequest = new AdRequest.Builder().build();	
	        adWhirlLayout.loadAd(adRequest);
			
		}
		
		ListView listView = (ListView) findViewById(R.id.listview_saved_image);
		

		final ImageSaveAdapter adapter = new ImageSaveAdapter(ImageSavedActivity.this, R.layout.image_saved_list_item, shouldShowAds);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// This is the action id from the adapter, not the list position, so the branches
				// below hold for both sets. With ads off, position 7 gives id 8 and opens the like
				// page. Ids 7 and 11 are headers and match no branch, so tapping them does
				// nothing.
				int itemIndex = adapter.getItem(pos);
				
				//SAVE IMAGE
				if (itemIndex == 0) {
					// Only reports the folder name; no file is written here.
					Toast msg = Toast.makeText(mContext, getString(R.string.image_saved) + " " + folder + " folder.", Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
				}
				//FACEBOOK
				else if (itemIndex == 1) {

					// Started only when an image path exists. The intent carries the path and the
					// preview sample size.
					Intent fbIntent = new Intent(mContext, FacebookActivity);
					if (imagePath != null) {
						fbIntent.putExtra("insamplesize", insampleSize);
						fbIntent.putExtra("imagePath", imagePath);
						startActivity(fbIntent);
					}
				}
				// INSTAGRAM
				else if (itemIndex == 3) {

					// setPackage limits the share to the Instagram app. When that app is not
					// installed, startActivity throws and the catch shows a message instead.
					try {

						Intent instagram = new Intent(android.content.Intent.ACTION_SEND);
						instagram.setType("image/*");
						instagram.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
						instagram.putExtra(android.content.Intent.EXTRA_TEXT, twitterMessage);
						instagram.setPackage("com.instagram.android");
						startActivity(instagram);

					} catch (Exception e) {

						Toast msg = Toast.makeText(mContext, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();

					}

				}
				else if (itemIndex == 4 || itemIndex == 5) {
					// Send Email or share
					try {
						// Email and share send the same generic image intent and let the system
						// choose the receiving app. When no app can handle it, the catch shows the
						// toast.
						Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
						picMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						picMessageIntent.setType("image/jpeg");
										
						if (imagePath != null) {
							picMessageIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(new File(imagePath)));
							startActivity(picMessageIntent);
						}
					} catch (Exception e) {
						Toast msg = Toast.makeText(mContext, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
					}
				}
				//TWITTER
				else if (itemIndex == 2) {			

					Intent twitterIntent = new Intent(mContext, TwitterMainActivity);

					if (imagePath != null) {
						twitterIntent.putExtra("imagePath", imagePath);
						Log.e("o2 insample size", "" + insampleSize);
						twitterIntent.putExtra("insamplesize", insampleSize);
						
						twitterIntent.putExtra("twitter_message", twitterMessage);
						startActivity(twitterIntent);

					}
				}//REMOVE ADS
				else if (itemIndex == 6) {

					String url = "";

					if (ImageUtility.getAmazonMarket(mContext))
						url = "amzn://apps/android?p=" + proVersionUrl;
					else
						url = "market://details?id=" + proVersionUrl;

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				//Facebook Like Us
				else if (itemIndex == 8) {
					// Hands the like page address and the like activity class to
					// ImageUtility.launchFacebook.
					ImageUtility.launchFacebook(mContext, FacebookLikeActivity, urlFacebookLike);
				}
				//Follow Us On Twitter
				else if (itemIndex == 9) {
					Intent tweet = new Intent(mContext, FollowUsActivity);	            
		            startActivity(tweet);
				}
				//Contact With Us
				else if (itemIndex == 10) {
					sendEmail();
				}
				//First recommended app
				else if (itemIndex == 12) {

					String url = "";

					// Same store choice as the remove-ads branch, applied to the first recommended
					// package; the second branch below repeats it for the other package.
					if (ImageUtility.getAmazonMarket(mContext))
						url = "amzn://apps/android?p=" + recommendUrlFirst;
					else
						url = "market://details?id=" + recommendUrlFirst;

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				//Second recommended app
				else if (itemIndex == 13) {

					String url = "";

					if (ImageUtility.getAmazonMarket(mContext))
						url = "amzn://apps/android?p=" + recommendUrlSecond;
					else
						url = "market://details?id=" + recommendUrlSecond;

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				//MORE APP
				else if (itemIndex == 14) {

					if (ImageUtility.getAmazonMarket(mContext)) {

						String url = "amzn://apps/android?p=" + getPackageName().toLowerCase() + "&showAll=1";

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);

					} else {

						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
						goToMarket.setData(Uri.parse("market://search?q=pub:Dalrelia Studio"));
						startActivity(goToMarket);

					}
				}//RATE MY APP
				else if (itemIndex == 15) {

					// Opens this app's own store page, with the package name lowercased for both
					// schemes.
					Intent intentRateMe = new Intent(Intent.ACTION_VIEW);

					if (ImageUtility.getAmazonMarket(mContext))
						intentRateMe.setData(Uri.parse("amzn://apps/android?p=" + getPackageName().toLowerCase()));
					else
						intentRateMe.setData(Uri.parse("market://details?id=" + getPackageName().toLowerCase()));

					startActivity(intentRateMe);
				}
				
			}
		});

		// Runs last in onCreate, after the list is wired.
		getGoogleAnalyticsTracker();
		
    }
    
    
    private void getGoogleAnalyticsTracker() {
		// The cast requires the application class to be MyApplicationForGoogleAnalytics. The
		// returned tracker is discarded.
		MyApplicationForGoogleAnalytics application = (MyApplicationForGoogleAnalytics) getApplication();
		application.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
	}

	private void hitGoogleAnalyticsTracker() {
		// Report the activity start to analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	private void stopHitGoogleAnalyticsTracker() {
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onStart() {
		// The start report is paired with the stop report in onStop.
		hitGoogleAnalyticsTracker();
		super.onStart();
	}

	@Override
	public void onStop() {
		stopHitGoogleAnalyticsTracker();
		super.onStop();
	}

    @Override
    protected void onResume() {
        super.onResume();   
    }

    @Override
    public void onDestroy() {
   	    // Frees the preview's pixel memory. The ImageView still refers to this bitmap, so the
   	    // recycle must stay at destruction and not run while the view can still draw.
   	    if(screenshot != null)
   	    	screenshot.recycle();
   	    
   	    super.onDestroy();
    }
    
	@Override
	public void onBackPressed() {
		
		// Shows the interstitial if one is loaded, then finishes the activity right away either
		// way. super.onBackPressed is not called; finish does the closing.
		if (shouldShowAds && showInterstitialAd) {			
			displayInterstitial();
		}	

		finish();
	}



	public void displayInterstitial() {
		    // If Ads are loaded, show Interstitial else show nothing.
		    if (interstitial != null && interstitial.isLoaded()) {
		      interstitial.show();
		    }
	  }
    
    //SEND EMAIL
    private void sendEmail()
  	{	
  		// The type is generic binary data. EXTRA_EMAIL takes an array, here holding the single
  		// support address from resources.
  		Intent sendIntent = new Intent(Intent.ACTION_SEND);
  		sendIntent.setType("application/octet-stream");
  			  		
  		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});
  		
  		String appName = getString(R.string.app_name);
  		
  		// Stays empty if the package lookup fails, leaving the subject as the app name plus a
  		// trailing space.
  		String versionName = "";
  		try {
  			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
  			versionName = pInfo.versionName;
  		} catch (PackageManager.NameNotFoundException e) {}
  		
  		
  		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + versionName);
  		  		  		
        // Blank lines come first so the user's message goes above the device report.
        String emailText = "\n\n\n\n\n";
        emailText += getString(R.string.email_using_custom_rom)+"\n";
        emailText += "--------------------\n";
        emailText += getString(R.string.email_do_not_edit_message)+"\n\n";
       
        // Build fields describing the device and system image are appended one per line as "NAME:
        // value".
        emailText += "BOARD: "+Build.BOARD+"\n";        
        emailText += "BRAND: "+Build.BRAND+"\n";
        emailText += "CPU_ABI: "+Build.CPU_ABI+"\n";
        emailText += "DEVICE: "+Build.DEVICE+"\n";
        emailText += "DISPLAY: "+Build.DISPLAY+"\n";
        emailText += "FINGERPRINT: "+Build.FINGERPRINT+"\n";        
        emailText += "HOST: "+Build.HOST+"\n";        
        emailText += "ID: "+Build.ID+"\n";        
        emailText += "MANUFACTURER: "+Build.MANUFACTURER+"\n";        
        emailText += "MODEL: "+Build.MODEL+"\n";        
        emailText += "PRODUCT: "+Build.PRODUCT+"\n";        
        emailText += "TAGS: "+Build.TAGS+"\n";        
        emailText += "TIME: "+Build.TIME+"\n";        
        emailText += "TYPE: "+Build.TYPE+"\n";                
        emailText += "USER: "+Build.USER+"\n";        
        emailText += "VERSION.CODENAME: "+Build.VERSION.CODENAME+"\n";        
        emailText += "VERSION.INCREMENTAL: "+Build.VERSION.INCREMENTAL+"\n";        
        emailText += "VERSION.RELEASE: "+Build.VERSION.RELEASE+"\n";        
        emailText += "VERSION.SDK: "+Build.VERSION.SDK+"\n";        
        emailText += "VERSION.SDK_INT: "+Build.VERSION.SDK_INT+"\n";       
        
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);
  		
  		// Wrapped in a chooser titled "Send Mail", so the user picks the sending app.
  		startActivity(Intent.createChooser(sendIntent, "Send Mail"));    
  	}
    
    /**
     * Default value that onCreate replaces with the computed sample size before the list can be
     * tapped.
     */
    int insampleSize=2;
    
}
