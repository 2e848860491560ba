/*
 * Feeds the saved-image action list. Each row shows a label and either an icon or, for two section
 * rows, styled header text. The ads flag picks one of two parallel sets: a 16-row set with a
 * remove-ads row at id 6, and a 15-row set without it. For the chosen set, the id array, icon
 * array and label array line up by list position. getItem maps a position to an action id, which
 * getView uses to spot headers and the click handler keys on, so each action keeps its id
 * whichever set is shown.
 */
package com.elvalia.imagesavelib;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageSaveAdapter extends ArrayAdapter<Integer> {

	/**
	 * Icons by list position for the ads set. The -1 entries sit at the header positions 7 and 11
	 * and never reach setImageResource, because getView takes the header branch there.
	 */
	private static int[] iconResList = new int[]{
		R.drawable.image_save_save,
		R.drawable.image_save_facebook,
		R.drawable.image_save_twitter,
		R.drawable.image_save_instagram,
		R.drawable.image_save_mail,
		R.drawable.image_save_share,
		
		R.drawable.image_save_delete,
		       -1,
		       
        R.drawable.image_save_fb_like,
        R.drawable.image_save_follow_us,
        R.drawable.image_save_contact,
        		   -1,
        R.drawable.image_save_recommend_first,
        R.drawable.image_save_recommand_second,
        R.drawable.image_save_more,
        R.drawable.image_save_rate
	};	
	
	/**
	 * Same icons for the set without ads. Dropping the remove-ads row shifts every later row down
	 * by one, so the -1 header slots are at positions 6 and 10.
	 */
	private static int[] iconResListPro = new int[]{
		R.drawable.image_save_save,
		R.drawable.image_save_facebook,
		R.drawable.image_save_twitter,
		R.drawable.image_save_instagram,
		R.drawable.image_save_mail,
		R.drawable.image_save_share,
				   -1,
		       
        R.drawable.image_save_fb_like,
        R.drawable.image_save_follow_us,
        R.drawable.image_save_contact,
        		   -1,
        R.drawable.image_save_recommend_first,
        R.drawable.image_save_recommand_second,
        R.drawable.image_save_more,
        R.drawable.image_save_rate
	};
	
    private static Integer[] idList = new Integer[]{
    	0,
    	1,
    	2,
    	3,
    	4,
    	5,
    	6,
    	7,
    	8,
    	9,
    	10,
    	11,
    	12,
    	13,
    	14,
    	15
    };
    
    /**
     * Action ids for the set without ads. Id 6 is absent, so from position 6 on the id is the
     * position plus one; for example, position 10 gives id 11, the recommended header.
     */
    private static Integer[] idListPro = new Integer[]{
    	0,
    	1,
    	2,
    	3,
    	4,
    	5,
    	7,
    	8,
    	9,
    	10,
    	11,
    	12,
    	13,
    	14,
    	15
    };
    
    ImageView imageView;    
    LinearLayout.LayoutParams params;
    float headerTextSize = 20f;
    

    /**
     * Only the array for the active set is filled by the constructor. The other keeps null entries
     * and is not read, because getCount and getView both check the same flag before choosing an
     * array.
     */
    private String[] fxNameList;
    private String[] fxNameListPro;
       
    boolean shouldShowAds;
    Context mContext;
    
    int marginLeft;
    int marginTop;
    int marginBottom;
    int textSize;
    
    /**
     * getDimension returns pixels, which are truncated to int for the margins. Each label array is
     * sized from its matching id array, so getCount is 16 with ads and 15 without.
     */
    public ImageSaveAdapter(Context context, int textViewResourceId, boolean shouldShowAds) {
		super(context, textViewResourceId);
		
		mContext = context;
		this.shouldShowAds = shouldShowAds;
		
		marginLeft = (int)context.getResources().getDimension(R.dimen.image_saved_list_section_header_margin_left);
		marginTop = (int)context.getResources().getDimension(R.dimen.image_saved_list_section_header_margin_top);
		marginBottom = (int)context.getResources().getDimension(R.dimen.image_saved_list_section_header_margin_bottom);
		textSize = (int)context.getResources().getDimension(R.dimen.image_saved_list_section_header_text_size);
		
		fxNameList = new String[idList.length];
		fxNameListPro = new String[idListPro.length];
		
		if(shouldShowAds)
			initStrings(fxNameList);
		else
			initStrings(fxNameListPro);


		// Kept as a float in pixels and applied with COMPLEX_UNIT_PX in getView, so the size is
		// not scaled a second time.
		headerTextSize = context.getResources().getDimension(R.dimen.image_saved_list_section_header_text_size);
		
	}

	
	/**
	 * Fills the given array in list order, advancing the index once per row. The remove-ads label
	 * is inserted only when ads are on, which shifts the later labels to match the id and icon
	 * arrays of the set without ads. This order must stay in step with the three static arrays.
	 */
	private void initStrings(String[] fxNameList){

		int index = 0;
		
		fxNameList[index++] = mContext.getString(R.string.menu_button_save_image_text);		
		fxNameList[index++] = mContext.getString(R.string.menu_button_share_facebook);	
		fxNameList[index++] = mContext.getString(R.string.menu_button_post_to_tweet);
		fxNameList[index++] = mContext.getString(R.string.menu_button_post_to_instagram);	
		
		fxNameList[index++] = mContext.getString(R.string.send_to_email);			
		
		fxNameList[index++] = mContext.getString(R.string.menu_button_share_image_text);
		
		if(shouldShowAds)
			fxNameList[index++] = mContext.getString(R.string.remove_ads);
		
		fxNameList[index++] = mContext.getString(R.string.social);		
    	fxNameList[index++] = mContext.getString(R.string.facebook_like_us);     	        
        fxNameList[index++] = mContext.getString(R.string.follow_us_on_twitter);   
        
        fxNameList[index++] = mContext.getString(R.string.menu_button_contact_with_us);

		
		
		fxNameList[index++] = mContext.getString(R.string.recommended);
        
        fxNameList[index++] = mContext.getString(R.string.recommend_name_first);
        fxNameList[index++] = mContext.getString(R.string.recommend_name_second);
        
        fxNameList[index++] = mContext.getString(R.string.select_more_apps);
        
		fxNameList[index++] = "Rate " + mContext.getString(R.string.app_name);
	}

	@Override
	public int getCount() {
		return shouldShowAds ? fxNameList.length : fxNameListPro.length;
	}

	@Override
	public Integer getItem(int index) {
		// Returns an action id rather than a stored element. The constructor passes no objects to
		// ArrayAdapter, so both the count and the items come from these arrays instead.
		return shouldShowAds ? idList[index] : idListPro[index];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and convertView is not used, so header styling set
		// below never carries over to a later non-header row.
		View row = inflater.inflate(R.layout.image_saved_list_item, parent, false);

		TextView tv = (TextView) row.findViewById(R.id.image_saved_name);
		
		if (shouldShowAds) {
			tv.setText(fxNameList[position]);
		} else {
			tv.setText(fxNameListPro[position]);
		}
				
		imageView = (ImageView) row.findViewById(R.id.image_saved_icon);
		
		
		// Headers are detected by action id, so the test holds in both sets. With ads off,
		// position 6 maps to id 7 and is styled as the social header.
		if(getItem(position) == 7 || getItem(position) == 11){//section headers: social and recommended
			
			// The cast assumes the label's parent in the row layout is a LinearLayout. The margins
			// indent the header and add space above and below it.
			params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.setMargins(marginLeft, marginTop, 0, marginBottom);
			
			tv.setLayoutParams(params);
			tv.setTextColor(0xFF33B5E5);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);	
			tv.setTextAppearance(mContext, R.style.boldText);
			
		} else {
			
			// Non-header rows take the icon at the same position in the icon array of the active
			// set.
			if (shouldShowAds) {
				imageView.setImageResource(iconResList[position]);
			} else {
				imageView.setImageResource(iconResListPro[position]);
			}
						
		}
		
		return row;

	}

	
	
}
