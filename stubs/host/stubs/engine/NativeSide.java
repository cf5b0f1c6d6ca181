package stubs.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's native side (native code, not rebuilt here): the shadows of the
 * Java classes' native methods record each call they receive here, and log it.
 */
public final class NativeSide {
    private static final List<String> calls = new ArrayList<String>();

    private NativeSide() {
    }

    static synchronized void record(String call) {
        Log.i("NativeSide", call);
        calls.add(call);
    }

    /** The calls received so far, oldest first, each as "method(arguments)". */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
