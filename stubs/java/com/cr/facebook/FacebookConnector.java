// Stand-in for the Facebook connector (com.cr.facebook.FacebookConnector): signs in at once and
// "posts" by keeping the last caption and image in static fields that a test can read. No network.
package com.cr.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FacebookConnector {
    /** The caption of the last post; set after lastPostedImage. */
    public static volatile String lastPostedMessage;
    /** The image of the last post, as PNG bytes. */
    public static volatile byte[] lastPostedImage;

    private final Facebook facebook = new Facebook();

    public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
    }

    public Facebook getFacebook() {
        return facebook;
    }

    /** Signs in at once and tells SessionEvents' auth listeners. */
    public void login() {
        facebook.sessionValid = true;
        SessionEvents.onLoginSuccess();
    }

    public void facebookWallPost(String message, Bitmap image, boolean isPublic) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (image != null) {
            image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        }
        lastPostedImage = bytes.toByteArray();
        lastPostedMessage = message;
    }

    /** The session the connector signs in with. */
    public static class Facebook {
        volatile boolean sessionValid;

        public boolean isSessionValid() {
            return sessionValid;
        }

        /** Nothing to finish: login() completes at once. */
        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        }
    }
}
