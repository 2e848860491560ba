/*
 * Serializable holder of one image's effect settings: three adjustment values and four selection
 * indices, each written through its own setter. Only the filter index has a getter.
 */
package com.elvalia.lyrebirdlibrary;

import java.io.Serializable;

/**
 * Effect settings of an image (adjustments and the selected filter, border, overlay and texture), kept in SessionData.
 */
public class Parameter implements Serializable {

	/**
	 * Pinned so that saved instances still deserialize after compatible field changes; a different
	 * value makes older streams fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private int brightnessValue;
	private int contrast;
	private int temperatureValue;
	/**
	 * Int fields start at 0, so a new Parameter selects index 0 for every choice until a setter
	 * runs.
	 */
	private int selectedFilterIndex;
	private int selectedBorderIndex;
	private int selectedOverlayIndex;
	private int selectedTextureIndex;

	public void setBrightnessValue(int brightnessValue) {
		this.brightnessValue = brightnessValue;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public void setTemperatureValue(int temperatureValue) {
		this.temperatureValue = temperatureValue;
	}

	public int getSelectedFilterIndex() {
		return selectedFilterIndex;
	}

	public void setSelectedFilterIndex(int selectedFilterIndex) {
		this.selectedFilterIndex = selectedFilterIndex;
	}

	public void setSelectedBorderIndex(int selectedBorderIndex) {
		this.selectedBorderIndex = selectedBorderIndex;
	}

	public void setSelectedOverlayIndex(int selectedOverlayIndex) {
		this.selectedOverlayIndex = selectedOverlayIndex;
	}

	public void setSelectedTextureIndex(int selectedTextureIndex) {
		this.selectedTextureIndex = selectedTextureIndex;
	}
}
