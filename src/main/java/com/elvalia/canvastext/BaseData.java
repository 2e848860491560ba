package com.elvalia.canvastext;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * What a decorate view (text or sticker) keeps: its matrix on the canvas and the photo matrix in effect when it was last moved.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private MyMatrix canvasMatrix = new MyMatrix();
	private MyMatrix imageSaveMatrix;

	public MyMatrix getCanvasMatrix() {
		return canvasMatrix;
	}

	public MyMatrix getImageSaveMatrix() {
		return imageSaveMatrix;
	}

	/** Keeps a copy of the given photo matrix. */
	public void setImageSaveMatrix(Matrix matrix) {
		imageSaveMatrix = matrix == null ? null : new MyMatrix(matrix);
	}
}
