package event;

import android.util.Log;

/**
 * Announces app-wide actions by code; 2 = an APK update download is about to start. Nothing
 * listens for them yet, so they are logged.
 */
public class ActionDispatcher {

    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int code) {
        Log.i("ActionDispatcher", "action " + code);
    }
}
