package org.cocos2dx.plugin;

public class SocialWrapper
{
    private static native void nativeOnSocialResult(String className, int ret, String msg);

    /**
     * curObj must not be null: its class name is read only later, on the GL thread.
     */
    public static void onSocialResult(final InterfaceSocial curObj, final int curCode, final String curMsg)
    {
        // Delivered on the GL thread, where the native callback runs.
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Slashes for dots, as in AdsWrapper, e.g. org/cocos2dx/plugin/PluginGoogleScore.
                nativeOnSocialResult(curObj.getClass().getName().replace('.', '/'), curCode, curMsg);
            };
        });
    }
}
