package com.dalrelia.splashofcolor.lib;

import android.app.Activity;

/**
 * The colour splash editor. Smallest compiling form: completed by the editor issue.
 */
public class ShaderActivity extends Activity {
}
