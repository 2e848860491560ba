package com.elvalia.canvastext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.elvalia.sticker.StickerData;
import com.elvalia.sticker.StickerView;

import java.util.ArrayList;

/**
 * Opens the text-typing fragment, puts the texts as views in a container, draws them into a saved image and keeps them across restarts.
 */
public class TextLibHelper {

	static final String FRAGMENT_TAG = "canvasTextFragment";
	static final String DATA_KEY = "decorateDataList";

	/** Opens the text fragment in fragmentContainerId; the typed text becomes a CanvasTextView in viewContainer. */
	public void addCanvasText(FragmentActivity activity, ViewGroup viewContainer, int fragmentContainerId) {
		CanvasTextFragment fragment = new CanvasTextFragment();
		fragment.viewContainer = viewContainer;
		activity.getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, fragment, FRAGMENT_TAG).commitNow();
	}

	/** Hides a text fragment that the system restored, giving it the new container. */
	public void hideForOncreate(FragmentActivity activity, ViewGroup viewContainer, int fragmentContainerId) {
		FragmentManager fm = activity.getSupportFragmentManager();
		CanvasTextFragment fragment = (CanvasTextFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			fragment.viewContainer = viewContainer;
			fm.beginTransaction().hide(fragment).commitNow();
		}
	}

	/** True when back removed an open text fragment. */
	public boolean removeOnBackPressed(FragmentActivity activity) {
		return close(activity, true);
	}

	/** True when back hid a shown text fragment (PipActivity asks removeOnBackPressed first). */
	public boolean hideOnBackPressed(FragmentActivity activity) {
		return close(activity, false);
	}

	static boolean close(FragmentActivity activity, boolean remove) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null || fragment.isHidden())
			return false;
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		(remove ? transaction.remove(fragment) : transaction.hide(fragment)).commitNow();
		return true;
	}

	/** True when back cleared a selected decorate view in the container. */
	public static boolean onBackPressedForDecorateViewSelection(ViewGroup viewContainer) {
		boolean cleared = false;
		for (int i = 0; i < viewContainer.getChildCount(); i++)
			cleared |= DecorateView.select(viewContainer.getChildAt(i), false);
		return cleared;
	}

	/** The text's paint: its size is an eighth of the screen width, so the matrix alone scales it. */
	static Paint textPaint(int screenWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(screenWidth / 8f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		return paint;
	}

	/** The text's bounds, centred on the origin of its matrix. */
	static void getTextBounds(TextData textData, int screenWidth, RectF rect) {
		Paint paint = textPaint(screenWidth);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float w = paint.measureText(textData.message) / 2, h = (fm.descent - fm.ascent) / 2;
		rect.set(-w, -h, w, h);
	}

	/** Draws the text onto a canvas already set to the text's matrix. */
	public static void saveTextOnBitmap(Canvas canvas, TextData textData, int screenWidth) {
		Paint paint = textPaint(screenWidth);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(textData.message, 0, -(fm.ascent + fm.descent) / 2, paint);
	}

	/** Stores the container's text and sticker data, in their order, in the bundle (textDataList is not used: PipActivity passes null). */
	public void saveTextAndStickerDataInstance(Bundle outState, ViewGroup viewContainer, ArrayList<TextData> textDataList) {
		ArrayList<BaseData> dataList = new ArrayList<BaseData>();
		for (int i = 0; i < viewContainer.getChildCount(); i++)
			dataList.add(((DecorateView) viewContainer.getChildAt(i)).getData());
		outState.putSerializable(DATA_KEY, dataList);
	}

	/** Re-creates the stored texts and stickers as views in the container. */
	@SuppressWarnings("unchecked")
	public void loadTextAndStickerDataFromSavedInstance(FragmentActivity activity, Bundle savedInstanceState,
			ViewGroup viewContainer, int fragmentContainerId, ArrayList<TextData> textDataList) {
		ArrayList<BaseData> dataList = (ArrayList<BaseData>) savedInstanceState.getSerializable(DATA_KEY);
		if (dataList == null)
			return;
		for (BaseData data : dataList)
			viewContainer.addView(data instanceof TextData ? new CanvasTextView(activity, (TextData) data)
					: new StickerView(activity, (StickerData) data));
	}
}
