package com.dalrelia.splashofcolor.lib;

import java.io.Serializable;

/**
 * A point of a brush stroke, in image coordinates, that can be kept in SessionData.
 */
public class MyPointF implements Serializable {
	private static final long serialVersionUID = 1L;
	public float x;
	public float y;

	public MyPointF(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
