package org.cocos2dx.plugin;

public class AdsWrapper
{
    private static native void nativeOnAdsResult(String className, int ret, String msg);

    /**
     * curObj must not be null: its class name is read only later, on the GL thread.
     */
    public static void onAdsResult(final InterfaceAds curObj, final int curCode, final String curMsg)
    {
        // Delivered on the GL thread, where the native callback runs.
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The class name goes with slashes for dots, e.g.
                // org/cocos2dx/plugin/PluginChartboost.
                nativeOnAdsResult(curObj.getClass().getName().replace('.', '/'), curCode, curMsg);
            };
        });
    }
}
