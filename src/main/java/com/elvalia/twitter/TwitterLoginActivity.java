package com.elvalia.twitter;

import android.app.Activity;

/**
 * Twitter sign-in screen. Smallest compiling form: completed by the sharing issue.
 */
public class TwitterLoginActivity extends Activity {
}
