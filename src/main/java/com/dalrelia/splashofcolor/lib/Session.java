package com.dalrelia.splashofcolor.lib;

/**
 * A saved session of the sessions list: its date text, a short label and its folder name.
 */
public class Session {
	public String name;
	public String abbreviation;
	public String resourceId;

	public Session(String name, String resourceId) {
		this.name = name;
		this.resourceId = resourceId;
		this.abbreviation = name.length() > 0 ? name.substring(0, 1) : "";
	}
}
