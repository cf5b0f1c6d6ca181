package stubs.engine;

import org.cocos2dx.plugin.AdsWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's native side of AdsWrapper: records the ad results it is handed. */
@Implements(AdsWrapper.class)
public class ShadowAdsWrapper {
    @Implementation
    protected static void nativeOnAdsResult(String className, int ret, String msg) {
        NativeSide.record("nativeOnAdsResult(" + className + ", " + ret + ", " + msg + ")");
    }
}
