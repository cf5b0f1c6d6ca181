package stubs.engine;

import org.cocos2dx.plugin.SocialWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's native side of SocialWrapper: records the social results it is handed. */
@Implements(SocialWrapper.class)
public class ShadowSocialWrapper {
    @Implementation
    protected static void nativeOnSocialResult(String className, int ret, String msg) {
        NativeSide.record("nativeOnSocialResult(" + className + ", " + ret + ", " + msg + ")");
    }
}
