package com.dalrelia.splashofcolor.lib;

/**
 * One row of the image size dialog: the size's name, a line about it and its WxH text.
 */
public class Pair {
	public String name;
	public String text;
	public String size;

	public Pair(String name, String text, String size) {
		this.name = name;
		this.text = text;
		this.size = size;
	}
}
