/*
 * Implements Logger by passing debug and info messages to Android's Log.d and Log.i.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public int debug(String tag, String message) {
        return Log.d(tag,message);
    }

    @Override
    public int info(String tag, String message) {
        return Log.i(tag,message);
    }

}
