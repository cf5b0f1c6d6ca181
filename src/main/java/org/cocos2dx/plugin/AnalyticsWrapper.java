/*
 * Forwards an analytics plugin's result code and message to native code on the GL thread, tagging
 * it with the plugin's class name.
 */
package org.cocos2dx.plugin;

public class AnalyticsWrapper
{
    private static native void nativeOnAnalyticsResult(String className, String ret, String msg);

    public static void onAnalyticsResult(final InterfaceAnalytics curObj, final String curCode, final String curMsg)
    {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Dots become slashes, so org.cocos2dx.plugin.Foo is sent as
                // org/cocos2dx/plugin/Foo.
                nativeOnAnalyticsResult(curObj.getClass().getName().replace('.', '/'), curCode, curMsg);
            };
        });
    }
}
