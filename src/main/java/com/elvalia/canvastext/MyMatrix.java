package com.elvalia.canvastext;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that can be kept in serialized text and sticker data (its nine values are written).
 */
public class MyMatrix extends Matrix implements Serializable {

	private static final long serialVersionUID = 1L;

	public MyMatrix() {
		super();
	}

	public MyMatrix(Matrix src) {
		super(src);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		float[] values = new float[9];
		getValues(values);
		oos.writeObject(values);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		setValues((float[]) ois.readObject());
	}
}
