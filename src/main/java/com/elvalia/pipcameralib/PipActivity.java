/*
 * Lets the user place a photo inside a framed mask over a blurred, square-cropped background,
 * filter either layer, add text and stickers, and save the result as a JPEG. onCreate decodes the
 * photo and builds the blur from it. It then loads the first frame's shade and mask through
 * updateCurrentIndex and creates PipView, whose setMatrices maps photo, blur, mask and shade onto
 * a square as wide as the screen, placed below the header. The bitmaps, matrices, filterMode and
 * pipCurrentIndex are activity fields shared by PipView's drawing, touch and saving code and by
 * the filter and image-picking callbacks. Saving runs in SaveImageTask, which redraws everything
 * through drawPipBitmap onto an offscreen bitmap.
 */
package com.elvalia.pipcameralib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.canvastext.BaseData;
import com.elvalia.canvastext.CanvasTextView;
import com.elvalia.canvastext.DecorateView;
import com.elvalia.canvastext.MyMatrix;
import com.elvalia.canvastext.TextData;
import com.elvalia.canvastext.TextLibHelper;
import com.elvalia.collagelib.Utility;
import com.elvalia.common_libs.CommonLibrary;
import com.elvalia.hdrlightlib.HdrLightHelper;
import com.elvalia.imagesavelib.ImageLoader;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LibUtility;
import com.elvalia.lyrebirdlibrary.MyRecyclerViewAdapter;
import com.elvalia.pipserver.PipOnlineLib;
import com.elvalia.sticker.StickerData;
import com.elvalia.sticker.StickerLibHelper;
import com.elvalia.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Display.getSize, used in onCreate, needs this API level; the SDK check there keeps the getWidth
 * and getHeight path for lower levels.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PipActivity extends FragmentActivity  {
	
	protected static final String TAG = PipActivity.class.getSimpleName();
	/**
	 * The three INDEX values are child positions in viewFlipper. The first two also index
	 * tabButtonList, but the invisible view has no tab button, which is why TAB_SIZE is 2.
	 */
	public static final int INDEX_PIP = 0;
	public static final int INDEX_PIP_FX = 1;
	public static final int INDEX_PIP_INVISIBLE_VIEW = 2;
	public static final int TAB_SIZE = 2;
	/**
	 * Index 0 of myDataset is the plain photo with no frame, so the screen opens on the first real
	 * frame, at index 1.
	 */
	final int initialIndex = 1;
	/**
	 * Position in myDataset of the frame shown; 0 makes PipView draw the photo alone and ignore
	 * drags.
	 */
	int pipCurrentIndex = initialIndex; 
	Context context = this;
	PipView pipView; 
	private RecyclerView mRecyclerView;
	private RecycleAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Frames shown in the picker: the built-in entries, with stored and downloaded ones inserted
	 * at index 1.
	 */
	ArrayList<PipEntity> myDataset;
	
	View[] tabButtonList;
	View[] fxTabButtonList;
	RelativeLayout mainLayout;
	/**
	 * Screen size in pixels. It is filled in onCreate before PipView is built, because PipView's
	 * layout maths reads it.
	 */
	int measuredWidth = 0, measuredHeight = 0;
	/**
	 * topOffset is the header height and totalOffset the header plus footer, in pixels (92dp and
	 * 140dp); at density 3 they are 276 and 420.
	 */
	float topOffset, totalOffset;
	public final static int MAX_SIZE_DEFAULT = 600;
	/**
	 * Decode limit for the starting photo, replaced in onCreate by the MAX_SIZE intent extra.
	 */
	int MAX_SIZE = MAX_SIZE_DEFAULT;
	/**
	 * bitmapSource is the photo in the frame and bitmapBlur the square blurred background.
	 * filterSource and filterBlur are mutable copies that the filters paint in place; drawing uses
	 * them instead of the originals when filterMode allows.
	 */
	Bitmap bitmapSource;
	Bitmap bitmapBlur;
	Bitmap filterSource; 
	Bitmap filterBlur; 
	/**
	 * bitmapMask is an alpha-only cutout and bitmapShade the frame artwork drawn on top; both are
	 * reloaded whenever the frame changes.
	 */
	Bitmap bitmapMask;
	Bitmap bitmapShade;
	/**
	 * Screen-space transforms built by PipView.setMatrices; matrixBitmap is also changed by
	 * dragging and pinching.
	 */
	Matrix matrixMask;
	Matrix matrixBubble;
	Matrix matrixBlur;
	Matrix matrixBitmap;
	/**
	 * Which layers get the filtered copy; the values also index fxTabButtonList.
	 */
	static final int FILTER_MODE_FG = 0; 
	static final int FILTER_MODE_BG = 1;
	static final int FILTER_MODE_BOTH = 2; 
	AlertDialog saveImageAlert;
	PipOnlineLib pipOnlineLib; 
	ViewFlipper viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	MyRecyclerViewAdapter filterAdapter;
	int filterMode = FILTER_MODE_BOTH;
	AdView adWhirlLayout;
	private InterstitialAd interstitial;
	int selectedFilterIndex; 
	HdrLightHelper hdrLightHelper;
	FragmentActivity activityFragment = this;
	int textFragmentContainerId = R.id.pip_text_view_fragment_container;
	TextLibHelper textLibHelper;
	int stickerFragmentContainerId = R.id.sticker_grid_fragment_container; 
	StickerLibHelper stickerLibHelper;
	FrameLayout textAndStickerViewContainer;
	/**
	 * Ids of frames already stored on the device, handed to PipOnlineLib.
	 */
	ArrayList<String> sdIdList = new ArrayList<String>();
	
	@Override
	protected void onCreate( final Bundle savedInstanceState) {
		
		// Window features have to be requested before setContentView, so these calls come first.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		super.onCreate( savedInstanceState);
		setContentView( R.layout.activity_pip);
		
		DisplayMetrics m = getResources().getDisplayMetrics();
	    topOffset = 92.0f * m.density;
	    totalOffset = 140.0f * m.density;
		
		Bundle extras = getIntent().getExtras();
		String selectedImagePath = extras.getString( "selectedImagePath");
		MAX_SIZE = extras.getInt( "MAX_SIZE");
		
		bitmapSource = ImageUtility.decodeBitmapFromFile( selectedImagePath, MAX_SIZE);

		// A path that cannot be decoded gives a toast and finishes the activity, and none of the
		// setup below runs.
		if( bitmapSource == null){
			
			final Toast msg = Toast.makeText( context, getString( R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            msg.setGravity( Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
			finish();
		}
		
		else{
			
			// The blur is built from the photo itself, so foreground and background show the same
			// picture until the user replaces one of them.
			createBlurBitmap( bitmapSource);
			
			final WindowManager w = getWindowManager();
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
	            final Point size = new Point();
	            w.getDefaultDisplay().getSize( size);
	            measuredWidth = size.x;
	            measuredHeight = size.y;
	        }
			else {
	            final Display d = w.getDefaultDisplay(); 
	            measuredWidth = d.getWidth(); 
	            measuredHeight = d.getHeight(); 
	        }
			
			mRecyclerView = (RecyclerView) findViewById( R.id.pip_recyler);
			mRecyclerView.setHasFixedSize( true);
			
			// use a linear layout manager
			mLayoutManager = new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false);
			mRecyclerView.setLayoutManager( mLayoutManager);
			
	        // specify an adapter
	        myDataset = new ArrayList<PipEntity>();
	    	 // load default frame
	    	for( int j = 0; j < UtilityPip.pipEntityArray.length; j++)
	    		myDataset.add( UtilityPip.pipEntityArray[j]);
	    	
	    	// Stored frames are added after the built-ins are listed, each one inserted at index
	    	// 1.
	    	addItemsFromSdCard( myDataset);
	    	
	        mAdapter = new RecycleAdapter( myDataset);
	        mAdapter.setPipRcListener(new RecycleAdapter.PipRecyclerIndexChanged() {
				
				@Override
				public void onIndexChanged( int position, boolean isOnline) {
					
					// isOnline forces a reload even when the position is unchanged: a downloaded
					// frame is inserted at index 1 and selected there, while index 1 may already
					// be current.
					if( pipCurrentIndex != position || isOnline)
						updateCurrentIndex( position);
					
				}
			});
	        
	        // This must run before PipView is built. With pipCurrentIndex at 1 it loads
	        // bitmapShade and bitmapMask, and the PipView constructor reads bitmapShade's size.
	        // pipView is still null here, so only the bitmaps are loaded.
	        updateCurrentIndex( pipCurrentIndex);
	        
	        mRecyclerView.setAdapter( mAdapter);
	        mAdapter.setSelectedItem( initialIndex, false);
	        
	    	mainLayout = (RelativeLayout) findViewById( R.id.layout_pip_main);
	    	pipView = new PipView( this); 
			
	    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// -1 is RelativeLayout.TRUE, so the view is centred in its parent.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mainLayout.addView( pipView, layoutParams);
			
			// openFilterFragment has to run before the adapter is set below, because it creates
			// filterAdapter; it also makes the mutable filter copies.
			openFilterFragment();
			RecyclerView filterRecyclerView = (RecyclerView) findViewById(R.id.pip_filter_recycler_view);
			
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			filterRecyclerView.setLayoutManager(layoutManager);
			filterRecyclerView.setAdapter(filterAdapter);
			filterRecyclerView.setItemAnimator( new DefaultItemAnimator());
			
			viewFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
			slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
	        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
	        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			setSelectedTab( INDEX_PIP);
			
			// The banner, and an interstitial when the resource flag allows it, load only in the
			// free version. The interstitial is shown later, in onActivityResult.
			if( !CommonLibrary.isAppPro( context)){
			
				adWhirlLayout = (AdView) findViewById(R.id.pip_editor_id);
		        AdRequest adRequest = new AdRequest.Builder()
				.build();
		        adWhirlLayout.loadAd( adRequest);
		        
		        if( context.getResources().getBoolean(R.bool.showInterstitialAds)){
					// Create the interstitial.
					interstitial = new InterstitialAd( context);
					interstitial.setAdUnitId( getString( R.string.interstital_ad_id));
			
					// Create ad request.
					AdRequest adRequestInterstitial =  new AdRequest.Builder().build();
			
					// Begin loading your interstitial.
					interstitial.loadAd( adRequestInterstitial);
				}
			}	
	        else{
	            adWhirlLayout = (AdView) findViewById(R.id.pip_editor_id);
	            adWhirlLayout.setVisibility(View.GONE);
	        }
			
			// The text and sticker helper libraries add their views to this container.
			textAndStickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			textAndStickerViewContainer.bringToFront();
			// add listener here for text and sticker view
			textAndStickerViewContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				
				@Override
				public void onChildViewRemoved(View parent, View child) {
					// do nothing
				}
				
				@Override
				public void onChildViewAdded(View parent, View child) {
					// add listener to sticker and save matrix
					DecorateView  decorateView = (DecorateView) child;
					decorateView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUp() {
						
						@Override
						public void onTouchUp(final BaseData mData) {
							
							// On touch up, the photo matrix in effect is stored with the item.
							// checkDecorateViewPositions only re-maps items that have this saved
							// matrix.
							mData.setImageSaveMatrix(getCurrentMatrixForSticker());
						}
					});
				}
			});
			
			// Each bringToFront lifts its view above the rest, so the order matters. The sticker
			// and text fragment containers end up topmost, then the header, footer and panels, all
			// above the decorations container.
			viewFlipper.bringToFront();
			findViewById(R.id.pip_footer).bringToFront();
			findViewById(R.id.pip_header).bringToFront();
			findViewById(textFragmentContainerId).bringToFront();
			textLibHelper = new TextLibHelper();
			findViewById(stickerFragmentContainerId).bringToFront();
			stickerLibHelper = new StickerLibHelper();
			
			// On recreation the helpers only hide their fragments; the decorations themselves are
			// rebuilt in onRestoreInstanceState.
			if (savedInstanceState != null) {
				if (textLibHelper != null) {
					textLibHelper.hideForOncreate(activityFragment, textAndStickerViewContainer, textFragmentContainerId);
				}
				if (stickerLibHelper  != null) {
					stickerLibHelper.hideForOncreate(activityFragment, textAndStickerViewContainer); 
				}
			}
		}
		
	}

	/**
	 * Adds each stored frame folder that holds exactly four files and whose conf.json loads. Each
	 * is inserted at index 1, so sorted folders a, b, c end up as built-in 0, c, b, a, built-in 1
	 * and so on.
	 */
	void addItemsFromSdCard( final ArrayList<PipEntity> myDataset){
		
		File f = PipOnlineLib.getDirectory(context, "");
		File[] fileList;

		// check for failure on create
		if (f != null && f.getParentFile().isDirectory()) {
			// Reached only when the parent of the frames folder is a directory. listFiles returns
			// null if the folder itself is missing, and the next check handles that.
			fileList = f.listFiles();
			if (fileList != null && fileList.length > 0) {
				PipOnlineLib.sortFiles(fileList);
				for (int i = 0; i < fileList.length; i++) {
					// check if 4 files exist
					File[] frameFiles = fileList[i].listFiles();
					if (frameFiles != null && frameFiles.length == 4) {
						String jsonPath = fileList[i].getAbsolutePath() + "/conf.json";
						final PipEntity pipEntity = PipEntity.loadFromJson(jsonPath, true);
						if (pipEntity != null) {
							myDataset.add(1, pipEntity);
							sdIdList.add(pipEntity.id);
						}
					}
				}
			}
		}		
	}
	
	@Override
	public void onDestroy(){
		
		// Each field is set to null after it is recycled, so the null and isRecycled checks in
		// drawing skip the bitmap if a draw still arrives.
		if( bitmapBlur != null)
			bitmapBlur.recycle();
		bitmapBlur = null;
		
		if( bitmapMask != null)
			bitmapMask.recycle();
		bitmapMask = null;
		
		if( bitmapShade != null)
			bitmapShade.recycle();
		bitmapShade = null;
		
		if( bitmapSource != null)
			bitmapSource.recycle();
		bitmapSource = null;
		super.onDestroy();
	}	

	/**
	 * The button views are looked up once and cached. Every tab is reset to the normal background,
	 * then the one at num is highlighted; the negative num used for the invisible view leaves none
	 * highlighted.
	 */
	private void setTabBg(int num) {
		if (tabButtonList == null) {
			tabButtonList = new View[TAB_SIZE];
			tabButtonList[INDEX_PIP] = findViewById(R.id.button_pip);
			tabButtonList[INDEX_PIP_FX] = findViewById(R.id.button_pip_adj);
		}

		for (int i = 0; i < tabButtonList.length; i++) {
			tabButtonList[i].setBackgroundResource(R.drawable.collage_footer_button);
		}

		if (0 <= num) {
			tabButtonList[num].setBackgroundResource(R.color.footer_button_color_pressed);
		}
	}
	
	/**
	 * Same pattern as setTabBg, for the three filter-target buttons indexed by the FILTER_MODE
	 * values.
	 */
	private void setTabBgForFxMode(int num) {
		if (fxTabButtonList == null) {
			fxTabButtonList = new View[3];
			fxTabButtonList[FILTER_MODE_FG] = findViewById( R.id.button_pip_fx_fg);
			fxTabButtonList[FILTER_MODE_BG] = findViewById( R.id.button_pip_fx_bg);
			fxTabButtonList[FILTER_MODE_BOTH] = findViewById( R.id.button_pip_fx_both);
		}

		for (int i = 0; i < fxTabButtonList.length; i++) {
			fxTabButtonList[i].setBackgroundResource(R.drawable.collage_footer_button);
		}

		if (0 <= num) {
			fxTabButtonList[num].setBackgroundResource(R.color.footer_button_color_pressed);
		}
	}

	/**
	 * Switches the flipper panel and the tab highlight. Panels are ordered PIP, FX, invisible, and
	 * the animations follow that order: moving to a higher index slides the new panel in from the
	 * right, and moving to a lower one from the left. The highlight is set even when the panel is
	 * already showing, in which case the flip is skipped.
	 */
	void setSelectedTab( int index){

		if( viewFlipper != null){
			int currentIndex  = viewFlipper.getDisplayedChild();
			if( index == INDEX_PIP){
				setTabBg(INDEX_PIP);
				if( currentIndex == INDEX_PIP)
					return;

				viewFlipper.setInAnimation(slideLeftIn);
				viewFlipper.setOutAnimation(slideRightOut);
				viewFlipper.setDisplayedChild(INDEX_PIP);
			}

			if( index == INDEX_PIP_FX){
				setTabBg(INDEX_PIP_FX);
				if( currentIndex == INDEX_PIP_FX)
					return;
				// From PIP the FX panel lies to the right; from the invisible view it lies to the
				// left.
				if( currentIndex == INDEX_PIP){
					viewFlipper.setInAnimation( slideRightIn);
					viewFlipper.setOutAnimation( slideLeftOut);
				}
				else{
					viewFlipper.setInAnimation( slideLeftIn);
					viewFlipper.setOutAnimation( slideRightOut);
				}
				viewFlipper.setDisplayedChild(INDEX_PIP_FX);
			}
			
			if( index == INDEX_PIP_INVISIBLE_VIEW){
				setTabBg( -1);
				if( currentIndex == INDEX_PIP_INVISIBLE_VIEW)
					return;
				
				viewFlipper.setInAnimation( slideRightIn);
				viewFlipper.setOutAnimation( slideLeftOut);
				viewFlipper.setDisplayedChild(INDEX_PIP_INVISIBLE_VIEW);
			}
		}

	} 
	
	/**
	 * Handles every button click by view id. Each branch switches panels, changes filterMode and
	 * redraws, or opens a dialog, the picker, a save or the online panel.
	 */
	public void myClickHandler(View target) {

		final int id = target.getId();

		if (id == R.id.button_pip_replace) {

			// Three choices; the third, cancel, matches neither branch below and simply closes the
			// dialog.
			final CharSequence[] items = {getString( R.string.pip_lib_foreground), getString( R.string.pip_lib_background), getString( android.R.string.cancel)};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( getString( R.string.pip_lib_select_image));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if (item == 0) {
			    		Intent intent = new Intent();
			    		intent.setType("image/*");
			    		intent.setAction(Intent.ACTION_GET_CONTENT);
			    		// The loader is created before the picker starts. The request code tells
			    		// onActivityResult whether the chosen picture replaces the photo or the
			    		// background.
			    		PipActivity.this.selectImage();
			    		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE_FG);
			    	} 
			    	if( item == 1){
			    		Intent intent = new Intent();
			    		intent.setType("image/*");
			    		intent.setAction(Intent.ACTION_GET_CONTENT);
			    		PipActivity.this.selectImage();
			    		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE_BG);
			    	}
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} 
		else if (id == R.id.button_pip_sticker) {
			// Switching to the invisible panel clears the footer while the sticker or text editor
			// is open.
			setSelectedTab(INDEX_PIP_INVISIBLE_VIEW);
			if (stickerLibHelper != null) {
				stickerLibHelper.addStickerGalleryFragment(activityFragment, textAndStickerViewContainer, stickerFragmentContainerId);
			}
		} 
		else if (id == R.id.button_pip_text) {
			setSelectedTab(INDEX_PIP_INVISIBLE_VIEW);
			if (textLibHelper != null) {
				textLibHelper.addCanvasText(activityFragment, textAndStickerViewContainer, textFragmentContainerId);
			}
		}
		else if( id == R.id.button_pip_adj){
			setSelectedTab( INDEX_PIP_FX);
			// Makes sure the mutable filter copies exist before any filter is applied.
			openFilterFragment();
		}
		else if( id == R.id.button_pip){
			setSelectedTab( INDEX_PIP);
		}

		else if (id == R.id.button_pip_fx_fg) {
			// drawPipBitmap reads filterMode on every draw, so an invalidate is enough to apply
			// the new target.
			filterMode = FILTER_MODE_FG;
			setTabBgForFxMode(filterMode);
			pipView.invalidate();
		}
		
		else if (id == R.id.button_pip_fx_bg) {
			filterMode = FILTER_MODE_BG;
			setTabBgForFxMode(filterMode);
			pipView.invalidate();
		}
		
		else if (id == R.id.button_pip_fx_both) {
			filterMode = FILTER_MODE_BOTH;
			setTabBgForFxMode(filterMode);
			pipView.invalidate();
		}

		else if( id == R.id.button_save_pip_image){
			
			// SAVE_NORMAL leads to the saved-image screen once the file is written.
			new SaveImageTask().execute( SAVE_NORMAL);
		}
		
		else if( id == R.id.button_cancel_pip_image){
			backButtonAlertBuilder();
		}
		
		else if( id == R.id.pip_online_open_lib){
			
			// The online panel is created once, with the ids of frames already stored, and then
			// reused; its listener is set again each time it opens.
			if( isNetworkAvailable()){
				if( pipOnlineLib == null){
					pipOnlineLib = new PipOnlineLib( context, sdIdList);
					mainLayout.addView( pipOnlineLib);
				}
				
				if( target.getParent() == null)
					mainLayout.addView( pipOnlineLib);
				pipOnlineLib.setVisibility( View.VISIBLE);
				pipOnlineLib.setPipOnlineListener( createPipOnlineListener());
				pipOnlineLib.showSelf();
			}
			else {
				// Create and show alert
				DialogFragment newFragment = MyAlertDialogFragment.newInstance( R.string.no_network_dialog_title, getString( R.string.pip_lib_connection_error));
			    newFragment.show( getSupportFragmentManager(), "dialog");
			}
		}
		else if( id ==  R.id.pip_online_nav_back){
			pipOnlineLib.setVisibility( View.GONE);
		}
	}

	
	/**
	 * The title resource and the message travel in the arguments bundle, so the dialog can be
	 * rebuilt after recreation; a null message falls back to the no-network text.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {
	    public static MyAlertDialogFragment newInstance( int title, String msg) {
	        MyAlertDialogFragment frag = new MyAlertDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt("title", title);
	        args.putString( "msg", msg);
	        frag.setArguments(args);
	        return frag;
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        int title = getArguments().getInt("title");
	        
	        String msg = getArguments().getString( "msg");
	        if( msg == null)
	        	msg = getString( R.string.pip_lib_no_network);

	        return new AlertDialog.Builder(getActivity())
	                .setMessage( msg)
	                .setTitle(title)
	                .setPositiveButton( R.string.ok,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            
	                        }
	                    }
	                )
	               
	                .create();
	    }
	    
	    /**
	     * Commits with state loss allowed and drops the IllegalStateException a transaction can
	     * throw, so showing the dialog after the activity has saved its state does not crash.
	     */
	    @Override
	    public void show(FragmentManager manager, String tag) {
	        try {

	            FragmentTransaction ft = manager.beginTransaction();
	            ft.add( this, tag);
	            ft.commitAllowingStateLoss();
	  
	        } catch (IllegalStateException e) {
	        }
	    }
	}
	
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Every outcome hides the online panel. A loaded frame is inserted at index 1 and selected
	 * with isOnline true, so the picker listener reloads index 1 even if pipCurrentIndex is
	 * already 1. The two failure callbacks each show a dialog.
	 */
	private PipOnlineLib.PipOnlineImageLoadedListener createPipOnlineListener(){
		
		PipOnlineLib.PipOnlineImageLoadedListener listener = new PipOnlineLib.PipOnlineImageLoadedListener() {
			
			@Override
			public void onImageLoaded( final String jsonPath) {
				pipOnlineLib.setVisibility( View.GONE);
				// add the selected file here
				final PipEntity pipEntity = PipEntity.loadFromJson( jsonPath, true);
				if( pipEntity != null){
					myDataset.add( 1, pipEntity);
					mAdapter.notifyDataSetChanged();
					mAdapter.setSelectedItem( 1, true);
				}
				
			}

			@Override
			public void onImageCancel() {
				pipOnlineLib.setVisibility( View.GONE);
			}

			@Override
			public void onIconListDownloadFailure() {
				pipOnlineLib.setVisibility( View.GONE);
				DialogFragment newFragment = MyAlertDialogFragment.newInstance( R.string.no_network_dialog_title, getString( R.string.pip_lib_download_error));
			    newFragment.show( getSupportFragmentManager(), "dialog");
				
			}

			@Override
			public void onFilesDownloadFailure() {
				pipOnlineLib.setVisibility( View.GONE);
				DialogFragment newFragment = MyAlertDialogFragment.newInstance( R.string.no_network_dialog_title, getString( R.string.pip_lib_file_download_error));
			    newFragment.show( getSupportFragmentManager(), "dialog");
			}
		};
		
		
		return listener;
	}
	
	/**
	 * Created by selectImage before each picker launch, or in onActivityResult if it is missing.
	 */
	ImageLoader imageLoader;
	void selectImage() {
		
		imageLoader = new ImageLoader(this);
		imageLoader.setListener( imageLoadedListener);
		
	}

	/**
	 * Runs once the loader holds a path in selectedImagePath. It decodes with a limit from
	 * Utility.maxSizeForDimension, acts on selectImageMode, and resets the mode to -1.
	 */
	ImageLoader.ImageLoaded imageLoadedListener = new ImageLoader.ImageLoaded() {

		@Override
		public void callFileSizeAlertDialogBuilder() {

            int size = Utility.maxSizeForDimension(context, 1, MAX_SIZE_DEFAULT);
            String path  = imageLoader.selectedImagePath;
            
            if (selectImageMode == SELECT_IMAGE_FG) {
                Bitmap btm = ImageUtility.decodeBitmapFromFile( path, size);

                if( btm == null){
                	selectImageMode = -1;
                	return;
                }

                if( bitmapSource != null)
                	bitmapSource.recycle();
                bitmapSource = btm;
                
                // filterSource is dropped because the filter listener draws bitmapSource onto it
                // at 0,0, and a copy at the old size would no longer match. A null copy is made
                // again at the new size.
                if( filterSource != null)
                	filterSource.recycle();
                
                filterSource = null;
                
                if( pipView != null){
                	pipView.setMatrices();
                	pipView.invalidate();
                }
                
                selectImageMode = -1;
            }
            
            if( selectImageMode == SELECT_IMAGE_BG)
            {
            	// readBitmapBlur keeps the old background if decoding fails.
            	readBitmapBlur( path, size);
            }
            
            if( pipView != null){
            	pipView.setMatrices();
            	pipView.invalidate();
            }
            selectImageMode = -1;

        }
		
	};
	
	/**
	 * -1 while no pick is pending, otherwise the request code of the pick in progress. The three
	 * request codes only need to differ from each other.
	 */
	private int selectImageMode = -1; 
    private final int SELECT_IMAGE_BG = 221;
    private final int SELECT_IMAGE_FG = 443;
	final private int PIP_SAVE = 357; 
	
	/**
	 * Builds the starting background: the centred square of the photo at 40 percent size, blurred
	 * in place. The radius grows with the source width as width/1000 times 9, rounded, with a
	 * minimum of 2. A photo 600 pixels wide gives 5.4, so 5; one 200 wide gives 1.8, raised to 2.
	 */
	public void createBlurBitmap( Bitmap sourceBitmap ) {
		float ratio = sourceBitmap.getWidth() * sourceBitmap.getWidth() / 1000000f;
		ratio = (float) Math.sqrt( ratio);
        int radius =  Math.round( (9 * ratio)); 
        
        if( radius < 2)
        	radius = 2;
        
        Bitmap outputBitmap;
        
        // For an 800x600 photo, left is 400 - 300 = 100 and the side is 600, so the output is
        // 240x240. A portrait photo is cropped vertically instead.
        if( sourceBitmap.getWidth() > sourceBitmap.getHeight()){
        	
        	outputBitmap = 
            		createCroppedScaledBitmap( sourceBitmap, 
            				(sourceBitmap.getWidth() / 2) - (sourceBitmap.getHeight() / 2), 0, sourceBitmap.getHeight(), sourceBitmap.getHeight(), false);
        }
        else {
        	outputBitmap = 
            		createCroppedScaledBitmap( sourceBitmap, 
            				0, (sourceBitmap.getHeight() / 2) - (sourceBitmap.getWidth() / 2), sourceBitmap.getWidth(), sourceBitmap.getWidth(), false);
        	
        }
        
		// The blur changes outputBitmap in place. That bitmap is mutable because
		// createCroppedScaledBitmap always creates a new ARGB_8888 bitmap.
		EffectFragment.functionToBlur( outputBitmap, radius);
        bitmapBlur = outputBitmap;
                
	}
	
    /**
     * Copies the w by h region at left, top from src, scaled to 0.4. The matrix scales first and
     * then shifts by the scaled offset, so the source point (left, top) lands at the output
     * origin. With w = h = 600 the output is 240x240; a size that rounds to 0 is raised to 1.
     */
    public static  Bitmap createCroppedScaledBitmap(final  Bitmap src, final int left, final int top, final int w, final int h, final boolean filter) {
        final Matrix m = new Matrix();
        final float smallScale = 0.4f;
        m.setScale( smallScale, smallScale);
        m.postTranslate( -left * smallScale, -top * smallScale);
        int width = (int) ( smallScale * w), height = (int)( smallScale * h);
        if( width <= 0)
        	width = 1;
        if( height <= 0)
        	height = 1;
        final Bitmap result =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        final Canvas canvas = new Canvas( result);
        final Paint paint = new Paint();
        paint.setFilterBitmap( filter);
        canvas.drawBitmap( src, m, paint);
        return result;
    }
    
    /**
     * This replaces the background with a new image. It is decoded at half the size limit, cropped
     * to its centred square (a square one is copied too), then blurred in place.
     */
    private void readBitmapBlur( String selectedImage, int max_size) {
    	
    	// Half the given limit is enough, since the background is blurred anyway. A null decode
    	// returns early and keeps the current background.
    	Bitmap readTemp = ImageUtility.decodeBitmapFromFile( selectedImage, (max_size / 2));
    	
    	if( readTemp != null){
    		if( bitmapBlur != null)
    			bitmapBlur.recycle();
    		bitmapBlur = readTemp;
    	}
    	else
    		return;
    	
		Bitmap temp = null;
		// Unlike createBlurBitmap, the centred square is cut at full decoded size, with no
		// scaling.
		if (bitmapBlur.getWidth() > bitmapBlur.getHeight()) {
			temp = createCroppedBitmap( bitmapBlur, bitmapBlur.getWidth() / 2 - bitmapBlur.getHeight() / 2, 0, bitmapBlur.getHeight(), bitmapBlur.getHeight(), false);
		} 
		else {
			temp = createCroppedBitmap( bitmapBlur, 0, bitmapBlur.getHeight() / 2 - bitmapBlur.getWidth() / 2, bitmapBlur.getWidth(), bitmapBlur.getWidth(), false);
		}
		// A square image is copied too: the decoded bitmap is immutable and the blur works in place.
		if( temp != null && bitmapBlur != temp){
			if( bitmapBlur != null)
				bitmapBlur.recycle();
			bitmapBlur = temp;
		}
		// filterBlur is dropped so that openFilterFragment or the filter listener copy the new
		// background at its own size.
		if( filterBlur != null)
			filterBlur.recycle();
		
		filterBlur = null;
		// The radius here is width/400 times 9: a 300-pixel square gives 0.75, then 6.75, rounded
		// to 7.
		final float ratio = bitmapBlur.getWidth() * bitmapBlur.getWidth() / 160000f;
		float fRatio = (float) Math.sqrt( ratio);
        int radius =  Math.round( (9 * fRatio));  
        if( radius < 2)
        	radius = 2;
		EffectFragment.functionToBlur( bitmapBlur, radius);

	}

    /**
     * Draws src shifted by -left, -top onto a new width by height ARGB_8888 bitmap, so the region
     * starting at left, top fills it. Any part outside src stays transparent, and a new bitmap is
     * returned on every call.
     */
    public static Bitmap createCroppedBitmap(final Bitmap src, final int left, final int top, final int width, final int height, final boolean filter) {
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas( result);
        final Paint paint = new Paint();
        paint.setFilterBitmap( filter);
        canvas.drawBitmap( src, -left, -top, paint);
        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // returning from the save screen
        if( requestCode == PIP_SAVE){
        	if (!CommonLibrary.isAppPro(context)) {
				if (context.getResources().getBoolean(R.bool.showInterstitialAds)) {
					ImageUtility.displayInterstitialWithSplashScreen(interstitial, this, ImageUtility.SPLASH_TIME_OUT_DEFAULT, "COLOR_SPLASH_PIP");
				}
			}
        }
        
        if (resultCode == RESULT_OK) {
            // The loader is recreated here if it is missing, so a result can still be handled.
            if( imageLoader == null)
            	selectImage(); 
        	
        	// selectImageMode is set before getImageFromIntent because the loader's callback
        	// branches on it.
        	if( requestCode == SELECT_IMAGE_FG)
            {
            	selectImageMode = SELECT_IMAGE_FG;
                imageLoader.getImageFromIntent(data);
               
            }
        	
        	if( requestCode == SELECT_IMAGE_BG)
        	{
        		selectImageMode = SELECT_IMAGE_BG;
        		imageLoader.getImageFromIntent(data);

        	}
        }
    }
	
    /**
     * Draws and saves the composite and moves the photo inside the mask. All geometry is in screen
     * pixels: setMatrices maps each bitmap onto a square as wide as the screen, centred in the
     * space between header and footer.
     */
    class PipView extends View{
    	
    	private final String TAG = PipView.class.getSimpleName();
		/**
		 * Smallest photo scale that still covers the mask; pinching is clamped to it.
		 */
		float minScale = 1;
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		/**
		 * SRC_IN keeps the photo only where the layer already holds mask alpha.
		 */
		Paint paintXfermode = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		RectF r = new RectF();	
		RectF maskRect = new RectF();
	    private static final int INVALID_POINTER_ID = -1;
	    float screenWidth;
	    float viewWidth;
	    float viewHeight;
	    float mLastTouchX;
	    float mLastTouchY;
	    float offsetX;
	    float offsetY;
	    private int mActivePointerId = INVALID_POINTER_ID;
	    /**
	     * Set on each touch down; a drag that starts outside the mask does not move the photo.
	     */
	    boolean touchOutSide = true;
	    private ScaleGestureDetector mScaleDetector;
		
		public PipView(Context context) { 
			super(context);

			Xfermode xferMode = new PorterDuffXfermode( PorterDuff.Mode.SRC_IN);
			paintXfermode.setXfermode( xferMode);
			// bitmapShade must already be loaded, because setViewSize reads its size.
			screenWidth = measuredWidth;
			setViewSize();
			setMatrices();
			
			mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		}
		
		/**
		 * Scales the photo around the mask's centre. Each step's factor is clamped to 0.1 to 5,
		 * and if the total scale falls below minScale it is scaled back up. For example, with
		 * minScale 2 and a result of 1.6, a further 1.25 brings it back to 2.
		 */
		private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	        @Override
	        public boolean onScale( ScaleGestureDetector detector) {
	            float mScaleFactor = detector.getScaleFactor();
	            if( detector.isInProgress()){
	            	
	            }
	            
	            float p[] = getCenterOfMask();
	
	            mScaleFactor = Math.max( 0.1f, Math.min(mScaleFactor, 5.0f));
				matrixBitmap.postScale(mScaleFactor, mScaleFactor, p[0], p[1]);

	            matrixBitmap.getValues( values);
				// values[0] is the x scale, which equals the total scale while the matrix holds
				// only scale and translation.
				float scale = values[0]; // current scale
				if( scale < minScale)
					matrixBitmap.postScale( minScale / scale, minScale / scale, p[0], p[1]);
				
				checkBoundaries();
	            invalidate();
	            return true;
	        }
	    }
		
		float []pts = new float[2];
		
		/**
		 * Maps the mask's centre to screen coordinates; the same pts array is filled and returned
		 * on every call.
		 */
		float[] getCenterOfMask(){
			pts[0] = bitmapMask.getWidth() / 2f;
			pts[1] = bitmapMask.getHeight() / 2f;
			matrixMask.mapPoints( pts);
			return pts;
		}
		
		RectF bitmapRect = new RectF();
		float [] values = new float[9];
		
		/**
		 * Shifts the photo so that its screen bounds never leave a gap inside maskRect. If the
		 * photo's left edge is at 120 and the mask's at 100, dx is -20. A gap on the right is
		 * checked after the left one and overrides it, and bottom likewise overrides top.
		 * Decorations are then re-mapped to the moved photo.
		 */
		private void checkBoundaries(){
			bitmapRect.set( 0, 0, bitmapSource.getWidth(), bitmapSource.getHeight());
			matrixBitmap.mapRect( bitmapRect);			
			float dx = 0, dy = 0;
			if( bitmapRect.left > maskRect.left){
				dx = maskRect.left - bitmapRect.left;
			}
			if( bitmapRect.top > maskRect.top){
				dy = maskRect.top - bitmapRect.top;
			}
			if( bitmapRect.right < maskRect.right){
				dx = maskRect.right - bitmapRect.right;
			}
			if( bitmapRect.bottom < maskRect.bottom){
				dy = maskRect.bottom - bitmapRect.bottom;
			}
			matrixBitmap.postTranslate( dx, dy);
			checkDecorateViewPositions( getCurrentMatrixForSticker());
		}

		/**
		 * The view area is the full screen width and the height left over after header and footer.
		 */
		void setViewSize(){
			
			int bw = bitmapShade.getWidth();	
            int bh = bitmapShade.getHeight();
            
            float minscale = Math.min( (float) measuredWidth / (float) bw, (measuredHeight - totalOffset) / (float) bh);

            viewWidth = measuredWidth;
            viewHeight = measuredHeight - totalOffset;
		}
		
		// do mask matrix stuff here
		public void setMatrices(){
			
			// Until a frame and both pictures are loaded, the matrices are left as they are.
			if( bitmapMask == null || bitmapSource == null || bitmapBlur == null)
				return;
			
			setViewSize();
            // viewWidth equals measuredWidth, so offsetX is 0. offsetY centres a screen-wide
            // square in the space under the header: at 1080x1920 and density 3 it is 276 + (1500 -
            // 1080) / 2 = 486.
            offsetX = (int) (( measuredWidth - viewWidth) / 2f);
            offsetY = (int) (topOffset + ( measuredHeight - totalOffset - measuredWidth) / 2f);
            
            screenWidth = measuredWidth;
            
            float maskWidth = bitmapMask.getWidth();
			float maskHeight = bitmapMask.getHeight();
			float photoWidth = bitmapSource.getWidth();
			float photoHeight = bitmapSource.getHeight();
			// Cover scale of the photo against the mask: an 800x600 photo and a 400x400 mask give
			// max(0.5, 0.667) = 0.667.
			float scale = Math.max( maskWidth / photoWidth, maskHeight / photoHeight);
			
			// Frame index 0 fits the whole photo inside the view area, centred below the header,
			// with no mask.
			if( pipCurrentIndex == 0){
				float scaleSolo = Math.min( viewWidth / photoWidth, viewHeight / photoHeight);
				
				if( matrixBitmap == null)
					matrixBitmap = new Matrix();
				matrixBitmap.reset();
				matrixBitmap.postScale( scaleSolo, scaleSolo);
				float offX = ( viewWidth - photoWidth * scaleSolo) / 2;
				float offY = topOffset + ( viewHeight - photoHeight * scaleSolo) / 2;
				matrixBitmap.postTranslate( offX, offY);
				
			}
			else{
				
				minScale = scale;
				
				if( matrixBitmap == null)
					matrixBitmap = new Matrix();
				matrixBitmap.reset();
				matrixBitmap.postScale( scale, scale);
			}
			
			// These offsets centre the oversized photo on the mask, in mask pixels. With the 533x400
			// example, ddx = -(533-400)/2 = -66.7 and ddy = 0.
			float ddx = -( (scale * photoWidth) - maskWidth ) / 2f; 
			float ddy = -( (scale*photoHeight) - maskHeight ) / 2f; 
			
			// init bubble matrix here
			float w = bitmapShade.getWidth();	
			// Shade, mask and photo share bubbleScale, so positions given in shade pixels carry
			// over to the screen. A shade 800 wide on a 1080 screen gives 1.35.
			float bubbleScale = screenWidth / w;
            matrixBubble = new Matrix();
            matrixBubble.reset();
            matrixBubble.postScale( bubbleScale, bubbleScale);
            matrixBubble.postTranslate( offsetX, offsetY);
            
            // The blur is also stretched to screen width and placed on the same square.
            w = bitmapBlur.getWidth();
            scale = screenWidth / w;
            matrixBlur = new Matrix();
            matrixBlur.reset();
            matrixBlur.postScale( scale, scale);
            matrixBlur.postTranslate( offsetX, offsetY);
            
            matrixMask = new Matrix();
            matrixMask.reset();
            
            // minScale is converted to screen scale, to match matrixBitmap after its second
            // postScale below.
            minScale *= bubbleScale;
            matrixMask.postScale( bubbleScale, bubbleScale);
            
            if( pipCurrentIndex != 0)
            	matrixBitmap.postScale( bubbleScale, bubbleScale);
            
            float shadeScale = screenWidth / (float) bitmapShade.getWidth();
            // The entity's dx and dy place the mask inside the shade, in shade pixels.
            float dx = offsetX + (shadeScale * myDataset.get(pipCurrentIndex).dx);
			float dy = offsetY +( shadeScale * myDataset.get(pipCurrentIndex).dy);
			matrixMask.postTranslate( dx, dy);
			
			// The centring offsets are in mask pixels, so they are scaled by bubbleScale as well.
			if( pipCurrentIndex != 0)
				matrixBitmap.postTranslate( dx + ddx * bubbleScale, dy + ddy * bubbleScale);
			
			// maskRect holds the mask's bounds on screen. Touch hit testing and checkBoundaries
			// both depend on it being refreshed whenever the matrices change.
			maskRect.set( 0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
			matrixMask.mapRect( maskRect);
			
			checkDecorateViewPositions( getCurrentMatrixForSticker());
		}
		
		@Override
		public void onDraw(Canvas canvas) {
					
			drawPipBitmap( canvas);
			
		}
		
		/**
		 * Shared by onDraw and saveBitmap, so the saved file shows what the screen shows. For
		 * frames it draws the background first. Then, in a separate layer, it draws the mask and
		 * the photo with SRC_IN, so the photo appears only through the mask. The shade goes over
		 * both.
		 */
		private void drawPipBitmap(Canvas canvas){
			
			if( pipCurrentIndex == 0){
				if( bitmapSource != null && !bitmapSource.isRecycled()){
					if( filterSource != null && !filterSource.isRecycled() && (filterMode == FILTER_MODE_FG || filterMode == FILTER_MODE_BOTH))
						canvas.drawBitmap( filterSource, matrixBitmap, paint);
					else
						canvas.drawBitmap( bitmapSource, matrixBitmap, paint);
				}
			}
			else {
				if( bitmapBlur != null && !bitmapBlur.isRecycled()){
					if( filterBlur != null && !filterBlur.isRecycled() && (filterMode == FILTER_MODE_BG || filterMode == FILTER_MODE_BOTH))
						canvas.drawBitmap( filterBlur, matrixBlur, paint);
					else
						canvas.drawBitmap( bitmapBlur, matrixBlur, paint);
				}
				// The layer covers the whole screen rect, and restoreToCount merges it back onto
				// the background.
				r.set( 0, 0, measuredWidth, measuredHeight);
				if( bitmapMask != null && !bitmapMask.isRecycled()){
					final int k = canvas.saveLayer( r, null, Canvas.ALL_SAVE_FLAG);
					canvas.drawBitmap( bitmapMask, matrixMask, paint);
					if( bitmapSource != null && !bitmapSource.isRecycled()){
						if( filterSource != null && !filterSource.isRecycled() && (filterMode == FILTER_MODE_FG || filterMode == FILTER_MODE_BOTH))
							canvas.drawBitmap( filterSource, matrixBitmap, paintXfermode);
						else
							canvas.drawBitmap( bitmapSource, matrixBitmap, paintXfermode);
					}
					
					canvas.restoreToCount( k);
				}
				if( bitmapShade != null && !bitmapShade.isRecycled()){
					canvas.drawBitmap( bitmapShade, matrixBubble, paint);
				}
			}
			
		}

		@Override
	    public boolean onTouchEvent(MotionEvent ev) {
			
			boolean retValue = true;
			// The scale detector receives every event, including those for index 0, before the
			// early return.
			mScaleDetector.onTouchEvent(ev);
			
			final int action = ev.getAction();
			
			// The plain photo cannot be dragged; returning false leaves the gesture to other
			// views.
			if( pipCurrentIndex == 0)
				return false;
			
	        switch ( action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN: {
	            final float x = ev.getX();
	            final float y = ev.getY();

	            mLastTouchX = x;
	            mLastTouchY = y;
	            mActivePointerId = ev.getPointerId(0);
	            if( x < maskRect.left || x > maskRect.right || y < maskRect.top || y > maskRect.bottom)
	            	touchOutSide = true;
	            else 
	            	touchOutSide = false;
	            
	            break;
	        }

	        case MotionEvent.ACTION_MOVE: {
	        	
	        	if( touchOutSide){
	        		retValue = false;
	        		break;
	        	}
	            // Find the index of the active pointer and fetch its position
	            final int pointerIndex = ev.findPointerIndex( mActivePointerId);
	            final float x = ev.getX( pointerIndex);
	            final float y = ev.getY( pointerIndex);

	            // Calculate the distance moved
	            final float dx = x - mLastTouchX;
	            final float dy = y - mLastTouchY;

				// Every move is applied first, then checkBoundaries pulls the photo back so the
				// mask stays covered.
				matrixBitmap.postTranslate( dx, dy);
				
				checkBoundaries();
	            // Remember this touch position for the next move event
	            mLastTouchX = x;
	            mLastTouchY = y;

	            invalidate();
	            break;
	        }

	        case MotionEvent.ACTION_UP: {
	            mActivePointerId = INVALID_POINTER_ID;
	            break;
	        }
	        
	        case MotionEvent.ACTION_CANCEL: {
	            mActivePointerId = INVALID_POINTER_ID;
	            break;
	        }
	        
	        // When the tracked finger lifts, tracking moves to the other pointer, and its position
	        // becomes the new start so the photo does not jump.
	        case MotionEvent.ACTION_POINTER_UP: {
	            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
	                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            final int pointerId = ev.getPointerId(pointerIndex);
	            if (pointerId == mActivePointerId) {
	                // This was our active pointer going up. Choose a new
	                // active pointer and adjust accordingly.
	                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                mLastTouchX = ev.getX( newPointerIndex);
	                mLastTouchY = ev.getY( newPointerIndex);
	                mActivePointerId = ev.getPointerId( newPointerIndex);
	            }
	            break;
	        }
	    }       
	        return retValue;
		}
		
		/**
		 * Draws the composite and the decorations into an offscreen bitmap whose longer side is
		 * upSize, then writes it as a JPEG. The canvas matrix shifts by the picture's on-screen
		 * origin and then scales, so drawPipBitmap's screen coordinates land inside the output.
		 * Returns the file path, or null if writing failed.
		 */
		private String saveBitmap(){
			
				int upSize = Utility.maxSizeForSave( context, UPPER_SIZE_LIMIT);
				Bitmap savedBitmap;
				// set a clipped portion for pip with transparent parts for all
				float offX, offY;
				float scale;
				Canvas canvas;
				if( pipCurrentIndex == 0){
					int bw = bitmapSource.getWidth();	
		            int bh = bitmapSource.getHeight();
		            
		            float photoWidth = bitmapSource.getWidth(), photoHeight = bitmapSource.getHeight(); 
		            
					// Recomputes the fitted on-screen size. An 800x600 photo in a 1080x1500 view
					// gives min(1.35, 2.5) = 1.35, so 1080x810; if upSize is 1280 the scale is
					// 1280/1080 and the output is 1280x960.
					float minscale = Math.min( viewWidth / photoWidth, viewHeight / photoHeight);

					offX = (viewWidth - photoWidth * minscale) / 2f;
					offY = topOffset + (viewHeight - photoHeight * minscale) / 2f;
					
		            int newBtmWidth = (int) ( bw * minscale );
		            int newBtmHeight = (int) ( bh * minscale );
					
			        float max = Math.max( newBtmHeight, newBtmWidth);
			        scale = upSize / max;
			        
			        newBtmWidth = (int) ( newBtmWidth * scale );
		            newBtmHeight = (int) ( newBtmHeight * scale );
		            
		            // A size that comes out as zero falls back to the on-screen size.
		            if( newBtmWidth <= 0){
		            	newBtmWidth = (int) ( bw * minscale );
		            	Log.e( TAG, "newBtmWidth");
		            }
		            
		            if( newBtmHeight <= 0){
		            	newBtmHeight = (int) ( bh * minscale );
		            	Log.e( TAG, "newBtmHeight");
		            }
			        
			        savedBitmap = Bitmap.createBitmap( newBtmWidth, newBtmHeight, Bitmap.Config.ARGB_8888);
			        canvas = new Canvas( savedBitmap);
			        
			        Matrix m = new Matrix();
			        m.reset();
			        m.postTranslate( -offX, -offY);
			        m.postScale( scale, scale);
			        
			        canvas.setMatrix( m);
					
				}
				else{
		            // For frames the saved area is the screen-wide square placed by setMatrices.
		            offX = this.offsetX;
		            offY = this.offsetY;
		            
		            int bw = (int) (this.screenWidth);
		            int bh = (int) (this.screenWidth);
		            
			        float max = Math.max( bh, bw);
			        scale = upSize / max;
			        
			        int newBtmWidth = (int) ( bw * scale);
		            int newBtmHeight = (int) ( bh * scale);
		            
		            if( newBtmWidth <= 0){
		            	newBtmWidth = bw;
		            	Log.e( TAG, "newBtmWidth");
		            }
		            
		            if( newBtmHeight <= 0){
		            	newBtmHeight = bh;
		            	Log.e( TAG, "newBtmHeight");
		            }
	            
				
			        savedBitmap = Bitmap.createBitmap( newBtmWidth, newBtmHeight, Bitmap.Config.ARGB_8888);
			        canvas = new Canvas( savedBitmap);
			        
			        Matrix m = new Matrix();
			        m.reset();
			        m.postTranslate( -offX, -offY);
			        m.postScale( scale, scale);
			        canvas.setMatrix( m);
				}
				
				drawPipBitmap( canvas);
				
				// Each decoration is drawn with its own canvas matrix, followed by the same shift
				// and scale as the picture.
				for( int i = 0; i < textAndStickerViewContainer.getChildCount(); i++){
					
					final Matrix mat = new Matrix();
					View v = textAndStickerViewContainer.getChildAt( i);
					if( v instanceof StickerView){
						StickerView view = (StickerView) v;
						StickerData data = view.getStickerData();
						mat.set(data.getCanvasMatrix());
						mat.postTranslate( -offX, -offY);
						mat.postScale( scale, scale);
						canvas.setMatrix( mat);
						if( view.stickerBitmap != null && !view.stickerBitmap.isRecycled())
							canvas.drawBitmap( view.stickerBitmap, data.xPos, data.yPos, view.paint);
					}
					else if( v instanceof CanvasTextView){
						CanvasTextView view = (CanvasTextView) v;
						TextData textData = view.getTextData();
						// In snap mode the text gets only the shift and scale.
						if( !textData.getSnapMode())
							mat.set(textData.getCanvasMatrix());
						mat.postTranslate( -offX, -offY);
						mat.postScale( scale, scale);
						canvas.setMatrix( mat);			

						TextLibHelper.saveTextOnBitmap(canvas, textData, measuredWidth);
					}
				}
				
				
				// The file is named by the current time in milliseconds, under the app's directory
				// on external storage; mkdirs creates that directory if needed.
				final String fileName = String.valueOf( System.currentTimeMillis());
		      	final String resultPath = Environment.getExternalStorageDirectory().toString() + getString( R.string.directory) + fileName + ".jpg";
		      	final File f = new File( resultPath);
		      	f.getParentFile().mkdirs();
		      	
				boolean saved = false;
				try (final FileOutputStream out = new FileOutputStream( resultPath)) {
					// A false result from compress, or an IOException, makes the method return
					// null.
					saved = savedBitmap.compress( Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
				// The offscreen bitmap is recycled whether or not the write succeeded.
				savedBitmap.recycle();
				// null when the image could not be written
				return saved ? resultPath : null;
				
			}

		int UPPER_SIZE_LIMIT = 1280;
    	
    }
    
	/**
	 * Switches the frame. A negative index becomes 0, which only refits the photo and keeps the
	 * previous shade and mask. Larger indexes are clamped to the last entry: with 10 frames, 15
	 * becomes 9. The old shade and mask are recycled before the new ones are decoded, from a
	 * resource or from a stored file.
	 */
	private void updateCurrentIndex( int index){
		
		if( index < 0)
			index = 0;
		
		// put the selected image here
		if( index == 0){
			
			pipCurrentIndex = index;
			if( pipView != null){
				pipView.setMatrices();
				pipView.invalidate();
			}
		}
		else
		{
			pipCurrentIndex = index > (myDataset.size() - 1) ? (myDataset.size()-1) : index;
			
			if( bitmapShade != null) 
				bitmapShade.recycle();
			
			if( myDataset.get( pipCurrentIndex).isFromSdCard)
				bitmapShade = BitmapFactory.decodeFile( myDataset.get( pipCurrentIndex).getFullShadePath( context));
			else
				bitmapShade = BitmapFactory.decodeResource( getResources(), myDataset.get( pipCurrentIndex).shadeId);
			
			if( bitmapMask != null) 
				bitmapMask.recycle();
			
			if( myDataset.get( pipCurrentIndex).isFromSdCard)
				bitmapMask = loadMaskBitmapFromFile( myDataset.get( pipCurrentIndex).getFullMaskPath( context));
			else
				bitmapMask = loadMaskBitmapFromResource( myDataset.get( pipCurrentIndex).maskId);
			
			// pipView is null during onCreate, so at that point only the bitmaps are loaded.
			if( pipView != null){
				pipView.setMatrices();
				pipView.invalidate();
			}
			Utility.logFreeMemory( context);
		}
	}
	
	Bitmap loadMaskBitmapFromResource( int resId){
		
		Bitmap mask = BitmapFactory.decodeResource( getResources(), resId);
        mask = convertToAlphaMask( mask);
		return mask;
	}
	
	Bitmap loadMaskBitmapFromFile( String path){
		
		Bitmap mask = BitmapFactory.decodeFile( path);
        mask = convertToAlphaMask( mask);
		return mask;
	}
	
	/**
	 * Copies only the alpha channel into an ALPHA_8 bitmap, which is what SRC_IN compositing
	 * needs, and recycles the input. b must not be null.
	 */
	private Bitmap convertToAlphaMask(Bitmap b) {
        Bitmap a = Bitmap.createBitmap( b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas( a);
        c.drawBitmap( b, 0.0f, 0.0f, null);
        b.recycle();
        return a;
    }
	
	/**
	 * Save modes passed to SaveImageTask; they decide what happens once the file is written.
	 */
	int SAVE_NORMAL = 3;
	int SAVE_FINISH = 4;
	int SAVE_INSTAGRAM = 5;
	
	/**
	 * Asks the media scanner to index a saved file. The connection starts in the constructor, the
	 * scan runs once it is connected, and the connection closes when the scan completes. mMimetype
	 * stays null, so the scanner infers the type from the file extension.
	 */
	final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
		    private MediaScannerConnection mConn;
		    private String mFilename;
		    private String mMimetype;

		    public MyMediaScannerConnectionClient(final Context ctx, final File file, final String mimetype) {
		        mFilename = file.getAbsolutePath();
		        mConn = new MediaScannerConnection( ctx, this);
		        mConn.connect();
		    }

		    @Override
		    public void onMediaScannerConnected() {
		        mConn.scanFile( mFilename, mMimetype);
		    }

		    @Override
		    public void onScanCompleted(final String path, final Uri uri) {
		        mConn.disconnect();
		    }
		}
	
	/**
	 * Opens the saved-image screen for a written file; PIP_SAVE lets onActivityResult show the
	 * interstitial on return. A null path does nothing.
	 */
	void saveNormal( final String resultPath){
		
		if( resultPath != null){
			
			startActivityForResult( ImageUtility.savedScreenIntent( context, resultPath), PIP_SAVE);
		}

	}
	
	/**
	 * Writes the image off the main thread. onPreExecute and onPostExecute run on the main thread,
	 * before and after saveBitmap.
	 */
	private class SaveImageTask extends AsyncTask<Object, Object, Object>{
		
		ProgressDialog progressDialog;
		int saveMode = 0;
		String resultPath = null; 
		
		@Override
		protected Object doInBackground( final Object... params) {
			
			// params[0] must be an Integer SAVE_ mode. saveBitmap then runs on this background
			// thread and reads the activity's bitmaps and matrices.
			if( params != null)
				saveMode = (Integer) params[0];
			
			// do the save here
			resultPath = pipView.saveBitmap();
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog( context);
			progressDialog.setMessage("Saving image ...");
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute( final Object result) {
			
			try {
				// Dismissing can throw if the window is already gone; the exception is ignored.
				if( progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
			}
			catch (final Exception e){
				
			}

			// A null path means the JPEG was not written, so only an error toast is shown.
			if( resultPath == null){
				final Toast msg = Toast.makeText( context, getString( R.string.save_image_lib_save_error_message), Toast.LENGTH_LONG);
				msg.setGravity( Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
				return;
			}

			// SAVE_FINISH shows a confirmation, scans the file and closes the editor.
			if( saveMode == SAVE_FINISH){

				super.onPostExecute(result);
				
				final Toast msg = Toast.makeText( context, String.format( getString( R.string.save_image_lib_image_saved_message), getString( R.string.directory)), Toast.LENGTH_LONG);
                msg.setGravity( Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                msg.show();
                
                // do refresh here
        		new MyMediaScannerConnectionClient( getApplicationContext(), new File( resultPath), null);
                
        		finish();
				
			}
			else if( saveMode == SAVE_INSTAGRAM){
				// Sends the file to the app named by setPackage. If starting it throws, for
				// example because that app is not installed, a toast appears and the normal
				// saved-image screen opens instead.
				try{
				
				final Intent instagram = new Intent(android.content.Intent.ACTION_SEND);
			    instagram.setType("image/*");

			    instagram.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File( resultPath)));

			    instagram.putExtra(Intent.EXTRA_TEXT, getString( R.string.hashtag_twitter) + " ");
			    instagram.setPackage("com.instagram.android");

			    startActivity( instagram);
				}
				catch( Exception e){
					
					final Toast msg = Toast.makeText( context, getString( R.string.no_instagram_app), Toast.LENGTH_LONG);
		            msg.setGravity( Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		            msg.show();
		            
		            saveNormal( resultPath);
				}
			}	
			else if( saveMode == SAVE_NORMAL){
				saveNormal( resultPath);
			}
			
    		// Every successful save is handed to the media scanner.
    		new MyMediaScannerConnectionClient( getApplicationContext(), new File( resultPath), null);

		}
		
	}

	/**
	 * Each back press is handled by the first step that applies. In order: hide the online panel,
	 * let the text and sticker helpers close their editors, clear a decoration selection, hide the
	 * footer panel, and only then ask whether to save.
	 */
	@Override
	public void onBackPressed() {
		if (stickerLibHelper == null)
			stickerLibHelper = new StickerLibHelper();
		if (textLibHelper == null)
			textLibHelper = new TextLibHelper();
		
		if (pipOnlineLib != null && (pipOnlineLib.getVisibility() == View.VISIBLE)) {
			pipOnlineLib.setVisibility( View.GONE);
		} else if (textLibHelper != null && textLibHelper.removeOnBackPressed(activityFragment)) {
			
		} else if (textLibHelper != null && textLibHelper.hideOnBackPressed(activityFragment)) {
			
		} else if (stickerLibHelper != null && stickerLibHelper.hideOnBackPressed()) {
			
		} else if (textLibHelper != null && textAndStickerViewContainer != null &&
				TextLibHelper.onBackPressedForDecorateViewSelection(textAndStickerViewContainer)) {
			
		} else if (viewFlipper.getDisplayedChild() != INDEX_PIP_INVISIBLE_VIEW) {
			setSelectedTab(INDEX_PIP_INVISIBLE_VIEW);
		} else {
			backButtonAlertBuilder();
		}
	}
	
	/**
	 * Yes saves with SAVE_FINISH, which closes the editor after saving. The neutral button closes
	 * without saving, and cancel keeps editing.
	 */
	private void backButtonAlertBuilder() {		
		AlertDialog.Builder builder = new AlertDialog.Builder( context);
		builder.setMessage( getString( R.string.save_image_lib_save_image_message))
			.setCancelable( true)
			.setPositiveButton( getString( android.R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id) {
						new SaveImageTask().execute( SAVE_FINISH);
	             	}
			})
			.setNegativeButton( getString( android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id) {
						
					}
			})
			.setNeutralButton( getString( R.string.save_image_lib_save_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish(); // close without saving
				}
			});
		
		saveImageAlert = builder.create();
		saveImageAlert.show();
	}
	
	/**
	 * Reused by getCurrentMatrixForSticker and checkDecorateViewPositions, so no new matrix is
	 * allocated on each touch move.
	 */
	Matrix stickerMatrix = new Matrix();
	Matrix identityMatrix = new Matrix();

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The text and sticker data in the container go into the bundle and are read back in
		// onRestoreInstanceState.
		if (textLibHelper != null) {
			textLibHelper.saveTextAndStickerDataInstance(savedInstanceState, textAndStickerViewContainer, null);
		}
		super.onSaveInstanceState(savedInstanceState);
	} 
	
	/**
	 * This always returns the same shared Matrix instance, stickerMatrix, holding a copy of
	 * matrixBitmap. identityMatrix is reset to identity, so the concat leaves it unchanged.
	 * matrixBitmap must already be set.
	 */
	Matrix getCurrentMatrixForSticker(){
		
		stickerMatrix.reset();
		identityMatrix.reset();
		stickerMatrix.set( matrixBitmap);
		stickerMatrix.postConcat(identityMatrix);
		return stickerMatrix;

		
	}
	
	/**
	 * Re-anchors decorations after the photo moves. An item with a saved photo matrix gets its own
	 * canvas matrix followed by the current photo matrix. Items without a saved matrix are left
	 * alone, and an empty container returns at once.
	 */
	void checkDecorateViewPositions( final Matrix cvsMtrx){
		
		if( cvsMtrx == null || textAndStickerViewContainer == null || textAndStickerViewContainer.getChildCount() <= 0)
			return;
		
		final int size = textAndStickerViewContainer.getChildCount(); 
			
		for( int i = 0; i < size; i++){
			
			DecorateView decorateView = (DecorateView) textAndStickerViewContainer.getChildAt( i);
			BaseData data = decorateView.getData();
			
			MyMatrix imageSaveMatrix = data.getImageSaveMatrix();
			if( imageSaveMatrix != null){
				decorateView.setMatrix( imageSaveMatrix);
				
				// The concat uses the field stickerMatrix, which is the same object that
				// getCurrentMatrixForSticker returned to every caller.
				MyMatrix mat = new MyMatrix( data.getCanvasMatrix());	// current canvas matrix
				mat.postConcat( stickerMatrix);	
				
				decorateView.setMatrix( mat);
				decorateView.postInvalidate();
			}
		}

	}
	
	/**
	 * Recreates any missing helper and the container reference before restoring the text and
	 * sticker views saved by onSaveInstanceState.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (textLibHelper == null) {
			textLibHelper = new TextLibHelper();
		}
		if (stickerLibHelper == null) {
			stickerLibHelper = new StickerLibHelper();
		}
		if (textAndStickerViewContainer == null) {
			textAndStickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			textAndStickerViewContainer.bringToFront();
		}
		if (textLibHelper != null) {
			textLibHelper.loadTextAndStickerDataFromSavedInstance(activityFragment, savedInstanceState,
					textAndStickerViewContainer, textFragmentContainerId, null);
		}
	}
	
	/**
	 * Prepares filtering. It makes mutable ARGB copies of the photo and background for the filters
	 * to paint in place, sets up the shared effect paints, and builds a new filterAdapter whose
	 * listener applies a filter to both copies. filterMode then decides which copy gets drawn.
	 */
	public void openFilterFragment(){
		
		// Copies are made only when missing; existing ones are kept.
		if( filterSource == null)
			filterSource = bitmapSource.copy(Bitmap.Config.ARGB_8888, true);
		
		if( filterBlur == null)
			filterBlur = bitmapBlur.copy(Bitmap.Config.ARGB_8888, true);
						
		if (EffectFragment.sepiaPaint == null)
			EffectFragment.initPaints();

		MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener indexListener = new MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {
							
			@Override
			public void onIndexChanged(int position) {

				// Each selection starts from clean copies: the originals are drawn over the
				// previous result, so filters never stack.
				if( filterSource == null)
					filterSource = bitmapSource.copy(Bitmap.Config.ARGB_8888, true);
				else{
					Canvas cvs = new Canvas( filterSource);
					cvs.drawBitmap( bitmapSource, 0, 0, new Paint());
				}
				if( filterBlur == null)
					filterBlur = bitmapBlur.copy(Bitmap.Config.ARGB_8888, true);
				else{
					Canvas cvs = new Canvas( filterBlur);
					if( bitmapBlur != null && !bitmapBlur.isRecycled())
						cvs.drawBitmap( bitmapBlur, 0, 0, new Paint());
				}


				// Positions 0 to 33 are EffectFragment filters. Higher positions are HDR effects
				// counted from 34, so position 36 uses HDR effect 2.
				if( position <= 33) {

					EffectFragment.setFilter(position, filterSource);
					EffectFragment.setFilter(position, filterBlur);

				} else {

					if( hdrLightHelper == null)
						hdrLightHelper = new HdrLightHelper( context);
					hdrLightHelper.applyHdr( filterSource, position - 34);
					hdrLightHelper.applyHdr( filterBlur, position - 34);
				}

				pipView.invalidate();
			}
		};
		
		filterAdapter = new MyRecyclerViewAdapter( LibUtility.filterResThumb, indexListener, R.color.lib_footer_second_bg,
				R.color.lib_footer_button_color_pressed, 0x64, false);
		
		filterAdapter.setSelectedIndexChangedListener( new MyRecyclerViewAdapter.SelectedIndexChangedListener() {
			
			@Override
			public void selectedIndexChanged( int index) {
				// The index is only recorded here; the filter itself is applied by indexListener.
				selectedFilterIndex = index;
			}
		});

	}
	
	/**
	 * Same folder scan as addItemsFromSdCard, but it reads a fixed folder on external storage,
	 * after first copying that folder into the app's files directory.
	 */
	void addItemsFromSdCardForTesting( final ArrayList<PipEntity> myDataset){

		String sdcardPath = "/storage/emulated/0/pip_items/";
		File f = new File( sdcardPath);
		copyTestDirectories();
		
		File[] fileList = f.listFiles();
		
		// check for failure on create
		if( fileList != null)
			Log.e( TAG, "fileList size:" + fileList.length);
		if( fileList != null && fileList.length > 0){
			
			PipOnlineLib.sortFiles( fileList);
			for( int i = 0; i < fileList.length; i++){
				// check if 4 files exist
				File[] frameFiles = fileList[i].listFiles();
				
				if(	frameFiles != null && frameFiles.length == 4){
					
					String jsonPath = fileList[i].getAbsolutePath() + "/conf.json";
					final PipEntity pipEntity = PipEntity.loadFromJson( jsonPath, true);
					if( pipEntity != null){
						myDataset.add( 1, pipEntity);
						sdIdList.add( pipEntity.id);
					}
				}
			}
		}
		
	}
	
	/**
	 * Copies the fixed external folder tree into filesDir/pip_items. An IOException is printed and
	 * the copy stops at that point.
	 */
	private void copyTestDirectories(){
		
		String sdcardPath = "/storage/emulated/0/pip_items/";
		File f = new File( sdcardPath); 
		File filesDir = context.getFilesDir();
		File newfile = new File( filesDir.getAbsolutePath() + "/pip_items/");

        try {
			copyDirectory( f, newfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * Recurses through copyDirectory for folders and uses copyFile for files.
	 */
	public void copy(File src, File dst) throws IOException {
	    if (src.isDirectory()) {
	        copyDirectory(src, dst);
	    } else {
	        copyFile(src, dst);
	    }
	}
	
	/**
	 * mkdir creates only the last level, so the parent of dst must already exist. The walk goes
	 * depth first.
	 */
	private void copyDirectory(File src, File dst) throws IOException {
		if( !dst.exists())
			dst.mkdir();
	    for (String file : src.list()) {
	        File srcFile = new File(src, file);
	        File destFile = new File(dst, file);
	        copy(srcFile, destFile);
	    }
	}
	
	/**
	 * The annotation silences lint's API-level check for this method; try-with-resources closes
	 * both streams.
	 */
	@SuppressLint("NewApi")
	private void copyFile(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src)) {
	        try (OutputStream out = new FileOutputStream(dst)) {
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at the end of the stream, which ends the loop.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        }
	    }
	}
	
}
