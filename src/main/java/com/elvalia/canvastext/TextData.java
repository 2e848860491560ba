package com.elvalia.canvastext;

/**
 * A typed text and how it is drawn, kept across restarts and in SessionData.
 */
public class TextData extends BaseData {

	private static final long serialVersionUID = 1L;

	public String message;
	private boolean snapMode;

	public boolean getSnapMode() {
		return snapMode;
	}
}
