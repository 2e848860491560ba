/*
 * Holds one saved editing session and writes it out by hand: drawn paths with their actions, paint
 * states, colors, stroke widths, text items and effect settings. writeObject appends values after
 * the default form in a fixed order, and readObject reads them back in that same order. Every
 * value after selectedFilterIndex is read inside its own try, so a stream that ends early still
 * loads, with defaults for the values it lacks. When the effect parameter cannot be read, it is
 * rebuilt from parameterGlobal and the four selection indexes.
 */
package com.dalrelia.splashofcolor.lib;

import android.util.Log;

import com.elvalia.canvastext.TextData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SessionData implements Serializable{

	private static final long serialVersionUID = -6441576115844778611L;

	private static final String TAG = SessionData.class.getSimpleName();

	public String path;

	private int selectedFilterIndex=0;
	private int selectedBorderIndex=0;
	private int selectedTextureIndex=0;
	private int selectedOverlayIndex=0;

	public int inSampleSize =1 ;

	public ArrayList<ArrayList<MyPointF>> pathPointList = new ArrayList<ArrayList<MyPointF>>();
	public ArrayList<ArrayList<Integer>> actionList = new ArrayList<ArrayList<Integer>>();
	public ArrayList<Integer> paintStateList = new ArrayList<Integer>();
	public ArrayList<Integer> colorList = new ArrayList<Integer>();
	public ArrayList<Integer> paintTypeList = new ArrayList<Integer>();
	public ArrayList<Float> strokeWidthList = new ArrayList<Float>();
	private Parameter parameterGlobal = new Parameter();
	List<Integer> colorHistoryStack = new ArrayList<Integer>();
	public ArrayList<TextData> textDataList = new ArrayList<TextData>();

	public com.elvalia.lyrebirdlibrary.Parameter effectParameterGlobal = new com.elvalia.lyrebirdlibrary.Parameter();

	/**
	 * New sessions start with the effect filter index at 1, which matches the +1 shift that
	 * convertToEffectParameter applies to a stored filter index of 0.
	 */
	public SessionData(){
		effectParameterGlobal.setSelectedFilterIndex(1);
	}

	/**
	 * readObject mirrors this order exactly, so inserting or reordering a write shifts every later
	 * read and breaks loading of existing files unless readObject changes the same way.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		oos.writeObject(pathPointList);
		oos.writeObject(actionList);
		oos.writeObject(paintStateList);
		oos.writeObject(colorList);
		oos.writeObject(paintTypeList);
		oos.writeObject(strokeWidthList);
		oos.writeObject(path);
		oos.writeInt(selectedFilterIndex);
		oos.writeObject(parameterGlobal);
		oos.writeInt(inSampleSize);
		oos.writeObject(colorHistoryStack);
		oos.writeInt(selectedBorderIndex);
		oos.writeInt(selectedTextureIndex);
		oos.writeInt(selectedOverlayIndex);
		oos.writeObject(textDataList);
		oos.writeObject(effectParameterGlobal);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException , Exception{
		// These first reads are not guarded, so a failure anywhere up to selectedFilterIndex fails
		// the whole load.
		ois.defaultReadObject();
		pathPointList = (ArrayList<ArrayList<MyPointF>>) ois.readObject();
		actionList = (ArrayList<ArrayList<Integer>>) ois.readObject();
		paintStateList=(ArrayList<Integer>)ois.readObject();
		colorList= (ArrayList<Integer>)ois.readObject();
		paintTypeList= (ArrayList<Integer>)ois.readObject();
		strokeWidthList = (ArrayList<Float>)ois.readObject();
		path = (String) ois.readObject();
		selectedFilterIndex = ois.readInt();
		
		// the remaining fields fall back to defaults when missing from the stream
		try {
			parameterGlobal = (Parameter) ois.readObject();
		}
		catch(Exception e)
		{
			parameterGlobal = new Parameter();
		}
		try {
			inSampleSize = ois.readInt();
		}
		catch(Exception e)
		{
			inSampleSize = 1;
		}
		try{
			colorHistoryStack = (ArrayList<Integer>)ois.readObject();
		}catch(Exception ex)
		{
			colorHistoryStack = new ArrayList<Integer>();
		}


		// An empty catch leaves the index at whatever value defaultReadObject set.
		try{
			selectedBorderIndex=ois.readInt();
		}catch(Exception ex)
		{

		}

		try{
			selectedTextureIndex=ois.readInt();
		}catch(Exception ex)
		{

		}

		try{
			selectedOverlayIndex=ois.readInt();
		}catch(Exception ex)
		{

		}
		
		try {

			textDataList=(ArrayList<TextData>)ois.readObject();

		}catch(Exception ex)
		{

			textDataList=new ArrayList<TextData>();

		}

		try{
			effectParameterGlobal=(com.elvalia.lyrebirdlibrary.Parameter)ois.readObject();
		}catch(Exception ex)
		{
			// Builds an effect parameter from the values read above, so parameterGlobal and the
			// indexes must already be read or defaulted.
			effectParameterGlobal = convertToEffectParameter(parameterGlobal, selectedBorderIndex, 
                    selectedFilterIndex, selectedOverlayIndex, selectedTextureIndex);
		}
		
		// Handles a stream that stored an explicit null for the effect parameter.
		if(effectParameterGlobal==null)
		{
			effectParameterGlobal = convertToEffectParameter(parameterGlobal, selectedBorderIndex, 
                    selectedFilterIndex, selectedOverlayIndex, selectedTextureIndex);
		}
		
		Log.e(TAG,"selectedFilterIndex "+String.valueOf(selectedFilterIndex));
	}


	/**
	 * Copies brightness, contrast progress, temperature and the four indexes into a new effect
	 * parameter. The filter index is shifted up by one, so a stored filter 0 becomes 1 and 3
	 * becomes 4.
	 */
	com.elvalia.lyrebirdlibrary.Parameter convertToEffectParameter(Parameter param,
			int border, int filter, int overlay, int texture)
	{

		com.elvalia.lyrebirdlibrary.Parameter effectParam = new com.elvalia.lyrebirdlibrary.Parameter();

		effectParam.setBrightnessValue(param.brightness);
		effectParam.setContrast(param.getContrastProgress());
		effectParam.setTemperatureValue(param.temperature);
		effectParam.setSelectedBorderIndex(border);
		effectParam.setSelectedFilterIndex(filter+1);
		effectParam.setSelectedOverlayIndex(overlay);
		effectParam.setSelectedTextureIndex(texture);

		return effectParam;
	}

}
