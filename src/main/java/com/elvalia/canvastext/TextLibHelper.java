package com.elvalia.canvastext;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Opens the text-typing fragment, puts the texts as views in a container, draws them into a saved image and keeps them across restarts.
 */
public class TextLibHelper {

	/** Opens the text fragment in fragmentContainerId; the typed text becomes a CanvasTextView in viewContainer. */
	public void addCanvasText2(FragmentActivity activity, ViewGroup viewContainer, int fragmentContainerId) {
	}

	/** Hides a text fragment that the system restored. */
	public void hideForOncreate(FragmentActivity activity, ViewGroup viewContainer, int fragmentContainerId) {
	}

	/** True when back removed an open text fragment. */
	public boolean removeOnBackPressed(FragmentActivity activity) {
		return false;
	}

	/** True when back hid a shown text fragment. */
	public boolean hideOnBackPressed(FragmentActivity activity) {
		return false;
	}

	/** True when back cleared a selected decorate view in the container. */
	public static boolean onBackPressedForDecorateViewSelection(ViewGroup viewContainer) {
		return false;
	}

	/** Draws the text onto a canvas already set to the text's matrix. */
	public static void saveTextOnBitmap(Canvas canvas, TextData textData, int screenWidth) {
	}

	/** Stores the container's text and sticker data (and the extra texts, may be null) in the bundle. */
	public void saveTextAndStickerDataInstance(Bundle outState, ViewGroup viewContainer, ArrayList<TextData> textDataList) {
	}

	/** Re-creates the stored texts and stickers as views in the container. */
	public void loadTextAndStickerDataFromSavedInstance(FragmentActivity activity, Bundle savedInstanceState,
			ViewGroup viewContainer, int fragmentContainerId, ArrayList<TextData> textDataList) {
	}
}
