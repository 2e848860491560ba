/*
 * Runs SessionActivity's onCreate, then sets the main layout as its content.
 */
package com.elvalia.colorsplasheffect.pro;

import android.os.Bundle;

import com.dalrelia.splashofcolor.lib.SessionActivity;

public class ColorSplashActivity extends SessionActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

}
