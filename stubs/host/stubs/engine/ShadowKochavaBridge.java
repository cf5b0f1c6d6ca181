package stubs.engine;

import com.evdania.KochavaBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's native side of KochavaBridge: records the attribution JSON it is handed. */
@Implements(KochavaBridge.class)
public class ShadowKochavaBridge {
    @Implementation
    public static void handleAttribution(String json) {
        NativeSide.record("handleAttribution(" + json + ")");
    }
}
