package com.elvalia.twitter;

import android.app.Activity;

/**
 * Twitter posting screen. Smallest compiling form: completed by the sharing issue.
 */
public class TwitterMainActivity extends Activity {
}
