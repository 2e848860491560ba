// Stand-in for the Facebook sample's session events (com.cr.facebook.SessionEvents): tells the
// waiting auth listeners how a sign-in ended. Each listener hears one sign-in and is then dropped.
package com.cr.facebook;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {
    private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public static synchronized void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : takeListeners()) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : takeListeners()) {
            listener.onAuthFail(error);
        }
    }

    private static synchronized List<AuthListener> takeListeners() {
        List<AuthListener> listeners = new ArrayList<AuthListener>(authListeners);
        authListeners.clear();
        return listeners;
    }
}
