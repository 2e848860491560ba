package com.elvalia.sticker;

import com.elvalia.canvastext.BaseData;

/**
 * A placed sticker: its art (resId) and drawing position (xPos, yPos) under its canvas matrix.
 */
public class StickerData extends BaseData {

	private static final long serialVersionUID = 1L;

	public int resId;
	public float xPos;
	public float yPos;
}
