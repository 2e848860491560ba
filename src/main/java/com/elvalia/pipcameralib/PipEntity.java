package com.elvalia.pipcameralib;

import android.content.Context;

import com.elvalia.pipserver.PipOnlineLib;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * One frame: its mask and shade (resources, or files of a downloaded frame) and the mask's offset in shade pixels.
 * A downloaded frame is a folder PipOnlineLib.getDirectory(context, id) holding conf.json ({"id", "dx", "dy"}),
 * mask.png, shade.png and an icon.
 */
public class PipEntity {

	public String id;
	public float dx;
	public float dy;
	public int shadeId;
	public int maskId;
	public boolean isFromSdCard;

	public PipEntity(String id, int shadeId, int maskId, float dx, float dy, boolean isFromSdCard) {
		this.id = id;
		this.shadeId = shadeId;
		this.maskId = maskId;
		this.dx = dx;
		this.dy = dy;
		this.isFromSdCard = isFromSdCard;
	}

	/** Reads a frame from its conf.json; null when it cannot. */
	public static PipEntity loadFromJson(String jsonPath, boolean isFromSdCard) {
		try (BufferedReader reader = new BufferedReader(new FileReader(jsonPath))) {
			StringBuilder text = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				text.append(line);
			}
			JSONObject o = new JSONObject(text.toString());
			return new PipEntity(o.getString("id"), 0, 0, (float) o.getDouble("dx"), (float) o.getDouble("dy"), isFromSdCard);
		} catch (Exception e) {
			return null;
		}
	}

	public String getFullShadePath(Context context) {
		return new File(PipOnlineLib.getDirectory(context, id), "shade.png").getAbsolutePath();
	}

	public String getFullMaskPath(Context context) {
		return new File(PipOnlineLib.getDirectory(context, id), "mask.png").getAbsolutePath();
	}
}
