package com.elvalia.cropimages;

import android.app.Activity;

/**
 * The crop screen. Smallest compiling form: completed by the crop issue.
 */
public class CropActivity extends Activity {
}
