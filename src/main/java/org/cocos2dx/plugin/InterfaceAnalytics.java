package org.cocos2dx.plugin;

/**
 * An analytics plugin, as the engine loads it; results are reported through AnalyticsWrapper.
 */
public interface InterfaceAnalytics
{
}
