// Stand-in for the logger of Crashlytics' base library (served by no registry): g() gives the
// shared logger, and a(tag, message) writes the message to android.util.Log.
package a.a.a.a;

import android.util.Log;

public class c {

    private static final c instance = new c();

    public static c g() {
        return instance;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
