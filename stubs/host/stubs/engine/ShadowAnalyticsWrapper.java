package stubs.engine;

import org.cocos2dx.plugin.AnalyticsWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's native side of AnalyticsWrapper: records the analytics results it is handed. */
@Implements(AnalyticsWrapper.class)
public class ShadowAnalyticsWrapper {
    @Implementation
    protected static void nativeOnAnalyticsResult(String className, String ret, String msg) {
        NativeSide.record("nativeOnAnalyticsResult(" + className + ", " + ret + ", " + msg + ")");
    }
}
