/*
 * Builds a tab row and a thin progress strip above it, and animates the strip to show how far the
 * current video's upload has got. The object is itself the list of tabs. The constructor fills the
 * list, adds each tab's view to the row and sends taps to onTabClicked, which restyles the tab and
 * reports it to the TabBarListener; highlighting changes only through selectTab. Upload events
 * reach it through UploadListenerRegistry and drive one shared ValueAnimator, whose frames come
 * back through onAnimationUpdate to set the strip's width. Call cleanUp to unregister and stop the
 * animations.
 */
package com.norratia.android.ui.views;

import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norratia.android.Norratia;
import com.norratia.android.TabBarUploadListener;
import com.norratia.android.UploadListenerRegistry;
import com.norratia.android.core.ShareVideo;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.tabs.TabBarListener;
import com.norratia.android.ui.tabs.TabBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tab position in this list is the value passed to onTabClicked, highlightTab and selectTab, so
 * tabs must stay in the order the constructor adds them.
 */
public class NorratiaTabBar extends ArrayList<NorratiaTab> implements ValueAnimator.AnimatorUpdateListener, TabBarUploadListener {

    /**
     * The whole bar. Its visibility is toggled by show/hide, and its current pixel width is the
     * full-length target for the progress strip.
     */
    RelativeLayout tabBarView;
    /**
     * Held weakly so the bar does not keep the screen alive. Every UI-thread hop first checks that
     * the screen still exists and silently drops the work if it has been collected.
     */
    WeakReference<ScreenContext> contextRef;
    /**
     * Strip whose layout width is animated. Its alpha is faded after a finished upload and reset
     * to 1 before any new width animation.
     */
    View progressView;
    private TabBarListener listener;
    /**
     * The only width animator in use. It is replaced, not reused, by updateProgress,
     * uploadFinished and the shrink step after the fade. Each replacement happens inside a
     * runnable posted to the UI thread, and the old one is cancelled first so two animators never
     * fight over the width.
     */
    ValueAnimator animator;

    public NorratiaTabBar(ScreenContext context, View view, int numberOfTabs, int selectedIndex) {
        this.contextRef = new WeakReference<ScreenContext>(context);
        // The layout passed in must contain views with these ids. The casts to RelativeLayout and
        // LinearLayout fail with ClassCastException otherwise.
        tabBarView = (RelativeLayout) view.findViewById(StringResources.getResourceId("id", "tabbar"));
        progressView = view.findViewById(StringResources.getResourceId("id", "tabbar_progress"));

        LinearLayout tabsView = (LinearLayout) tabBarView.findViewById(StringResources.getResourceId("id", "tabbar_items"));
        // With 0, three tabs are built (share, watch, profile). With 1, two are built (watch,
        // profile). Any other value builds none, and the highlightTab call at the end then throws
        // because the list is empty.
        if (numberOfTabs == 0) {
            TabBuilder tb = new TabBuilder();
            // Labels are uppercased with Locale.ENGLISH so the result does not change with the
            // device language (for example Turkish dotted and dotless i). The share tab is built
            // disabled.
            final NorratiaTab shareTab = tb.setActivity(context.getActivity()).setType(NorratiaTab.TabType.SHARE).setLabel(StringResources
                    .getString("norratiaShare").toUpperCase(Locale.ENGLISH)).setTextSize(11).setEnabled(false).setIndex(0).build();
            this.add(0, shareTab);

            tb = new TabBuilder();
            final NorratiaTab watchTab = tb.setActivity(context.getActivity()).setType(NorratiaTab.TabType.WATCH)
                    .setLabel(StringResources.formatString("norratiaVideosSansCount", 1000, 1000L).toUpperCase(Locale.ENGLISH)).setTextSize(11)
                    .setEnabled(true).setIndex(1).build();
            this.add(1, watchTab);
            tb = new TabBuilder();
            final NorratiaTab profileTab = tb.setActivity(context.getActivity()).setType(NorratiaTab.TabType.PROFILE).setLabel(StringResources
                    .getString("norratiaProfile").toUpperCase(Locale.ENGLISH)).setTextSize(11).setEnabled(true).setIndex(2).build();
            this.add(2, profileTab);

        } else if (numberOfTabs == 1) {
            TabBuilder tb = new TabBuilder();
            final NorratiaTab watchTab = tb.setActivity(context.getActivity()).setType(NorratiaTab.TabType.WATCH)
                    .setLabel(StringResources.formatString("norratiaVideosSansCount", 1000, 1000L).toUpperCase(Locale.ENGLISH)).setTextSize(11)
                    .setEnabled(true).setIndex(0).build();
            this.add(0, watchTab);

            tb = new TabBuilder();
            final NorratiaTab profileTab = tb.setActivity(context.getActivity()).setType(NorratiaTab.TabType.PROFILE).setLabel(StringResources
                    .getString("norratiaProfile").toUpperCase(Locale.ENGLISH)).setTextSize(11).setEnabled(true).setIndex(1).build();
            this.add(1, profileTab);
        }
        int i = 0;
        for (NorratiaTab curTab : this) {
            // Copied into a final local so each click listener captures its own position. For
            // three tabs the listeners report 0, 1 and 2.
            final int index = i;
            curTab.getDisplayView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTabClicked(index);
                }
            });
            // Views are appended in list order, so the on-screen order matches the index order.
            tabsView.addView(curTab.getDisplayView());
            // Every tab starts unselected; only the one at selectedIndex is then selected below.
            unhighlightTab(curTab.getIndex());
            i++;
        }

        // selectedIndex must be a valid position in the tabs just built (0–2 with three tabs, 0–1
        // with two), or get throws IndexOutOfBoundsException.
        highlightTab(selectedIndex);
        UploadListenerRegistry.register(this);
    }

    /**
     * Synchronized on this bar, so a listener callback never overlaps another notification.
     * setTabBarListener is not synchronized, so a listener swapped from another thread may not be
     * seen right away.
     */
    private synchronized void notifyListener(NorratiaTab tab) {
        if (this.listener != null) {
            this.listener.onTabSelected(tab);
        }
    }

    private void highlightTab(int index) {
        this.get(index).getDisplayView().setSelected(true);
    }

    private void unhighlightTab(int index) {
        this.get(index).getDisplayView().setSelected(false);
    }

    /**
     * A tap restyles the tapped tab and informs the listener but does not move the highlight. The
     * listener is expected to call selectTab if the selection should change.
     */
    protected final void onTabClicked(int index) {
        NorratiaTab tab = this.get(index);
        ScreenContext context = contextRef.get();
        // The style needs an application context, so when the screen is gone only the restyle is
        // skipped; the listener is still notified.
        if (context != null) {
            StringResources.applyTabStyle(context.getActivity().getApplicationContext(), tab.getDisplayView());
        }

        notifyListener(tab);
    }

    /**
     * Unregistering first stops further upload callbacks from starting new animations. Afterwards
     * the tab list is empty, so selectTab does nothing and onTabClicked would throw on get.
     */
    public void cleanUp() {
        UploadListenerRegistry.unregister(this);
        // Stops any running fade on the strip. Cancelling the width animator after a finished
        // upload can still start a fade through its cancel callback.
        progressView.clearAnimation();
        if (animator != null) {
            animator.cancel();
        }
        this.clear();
        this.trimToSize();
    }

    public void convertedVoice() {

    }

    public void hide() {
        tabBarView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueanimator) {
        final int width = (Integer) valueanimator.getAnimatedValue();
        ScreenContext context = contextRef.get();
        if (context != null) {
            context.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
                        // Made visible on every frame, so the strip appears as soon as any width
                        // animation runs, including the shrink back to 0.
                        progressView.setVisibility(View.VISIBLE);
                        layoutParams.width = width;
                        progressView.setLayoutParams(layoutParams);

                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void receivedVideoId(String videoId, String url) {

    }

    /**
     * Selects exactly one tab and clears the rest. An index outside 0..size()-1 leaves every tab
     * unselected.
     */
    public void selectTab(int index) {

        for (int i = 0; i < this.size(); i++) {
            if (i == index) {
                highlightTab(i);
            } else {
                unhighlightTab(i);
            }
        }

    }

    public void setTabBarListener(TabBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void shareTo(List<ShareModel> shareServices, String url, String thumbUrl) {

    }

    public void show() {
        tabBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the strip from its current width to the given fraction of the bar's width. progress
     * is expected in 0..1. Example: bar 720 px wide, progress 0.25, strip currently 100 px →
     * animates 100→180 px linearly over 1000 ms.
     */
    public void updateProgress(final float progress) {
        ScreenContext context = contextRef.get();
        if (context != null) {
            context.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Undoes any alpha left by a finished-upload fade so the new progress is
                        // visible.
                        progressView.setAlpha(1f);
                        // Starting from the current layout width, not from 0, keeps the strip from
                        // jumping back when updates arrive faster than an animation finishes.
                        int from = progressView.getLayoutParams().width;
                        int to = (int) (tabBarView.getWidth() * progress);
                        int animationDuration = 1000;
                        if (animator != null) {
                            // Cancelling a previous finish animator fires its cancel callback and
                            // starts a fade. The fade's end check then sees that this new animator
                            // has replaced it, so it does not shrink the strip.
                            animator.cancel();
                        }
                        animator = ValueAnimator.ofInt(from, to);
                        animator.setDuration(animationDuration);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.addUpdateListener(NorratiaTabBar.this);
                        animator.start();
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void uploadFinished(final String videoId) {

        ShareVideo lastVideoRecorded = Norratia.getVideoToShare();
        if ((lastVideoRecorded == null) || (!lastVideoRecorded.videoId.equals(videoId))) {
            return;
        }
        ScreenContext context = contextRef.get();
        if (context != null) {
            context.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int from = progressView.getLayoutParams().width;
                        // Full bar width, i.e. 100 percent. Example: 720 px wide, strip at 600 px
                        // → animates 600→720 px.
                        int to = tabBarView.getWidth();
                        int animationDuration = 1000;


                        if (animator != null) {
                            animator.cancel();
                        }
                        animator = ValueAnimator.ofInt(from, to);
                        animator.setDuration(animationDuration);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.addUpdateListener(NorratiaTabBar.this);
                        // The later setDuration wins, so the fill takes 200 ms rather than the
                        // 1000 ms set above.
                        animator.setDuration(200);
                        animator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationCancel(Animator arg0) {
                                // When the fill is cancelled, the same fade-and-shrink sequence as
                                // a normal end is started.
                                AlphaAnimation animation = new AlphaAnimation(1, 0);
                                animation.setDuration(1000);
                                animation.setInterpolator(new DecelerateInterpolator());
                                animation.setAnimationListener(new Animation.AnimationListener() {

                                    public void onAnimationEnd(Animation animation) {

                                        ScreenContext context = contextRef.get();
                                        if (context != null) {
                                            context.getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Progress or a fill that replaced this fill keeps the bar.
                                                    if (animator != arg0) {
                                                        return;
                                                    }
                                                    try {
                                                        // Alpha is reset to 1 before shrinking, so the strip
                                                        // is visible again while its width runs down to 0
                                                        // over 1000 ms.
                                                        progressView.setAlpha(1f);
                                                        int from = progressView.getLayoutParams().width;
                                                        int to = 0;
                                                        if (animator != null) {
                                                            animator.cancel();
                                                        }
                                                        animator = ValueAnimator.ofInt(from, to);
                                                        animator.setDuration(1000);
                                                        animator.setInterpolator(new LinearInterpolator());
                                                        animator.addUpdateListener(NorratiaTabBar.this);
                                                        animator.start();
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            });
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation arg0) {

                                    }
                                });
                                // Clears any fade still running so the new fade starts from full
                                // opacity.
                                progressView.clearAnimation();
                                progressView.startAnimation(animation);
                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                // When the fill ends normally, the strip fades from alpha 1 to 0
                                // over 1000 ms, slowing toward the end.
                                AlphaAnimation animation = new AlphaAnimation(1, 0);
                                animation.setDuration(1000);
                                animation.setInterpolator(new DecelerateInterpolator());
                                animation.setAnimationListener(new Animation.AnimationListener() {

                                    public void onAnimationEnd(Animation animation) {

                                        ScreenContext context = contextRef.get();
                                        if (context != null) {
                                            context.getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Same guard as the cancel path: shrink only if the
                                                    // fill that started this fade is still the current
                                                    // animator.
                                                    if (animator != arg0) {
                                                        return;
                                                    }
                                                    try {
                                                        progressView.setAlpha(1f);
                                                        int from = progressView.getLayoutParams().width;
                                                        int to = 0;
                                                        if (animator != null) {
                                                            animator.cancel();
                                                        }
                                                        animator = ValueAnimator.ofInt(from, to);
                                                        animator.setDuration(1000);
                                                        animator.setInterpolator(new LinearInterpolator());
                                                        animator.addUpdateListener(NorratiaTabBar.this);
                                                        animator.start();
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            });
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation arg0) {

                                    }
                                });
                                progressView.clearAnimation();
                                progressView.startAnimation(animation);
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {

                            }

                            @Override
                            public void onAnimationStart(Animator arg0) {

                            }

                        });
                        // Started on the UI thread, so the listener callbacks above also arrive
                        // there.
                        animator.start();

                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void uploadProgressed(String videoId, float progress) {
        ShareVideo lastVideoRecorded = Norratia.getVideoToShare();
        if ((lastVideoRecorded == null) || (!lastVideoRecorded.videoId.equals(videoId))) {
            return;
        }
        updateProgress(progress);
    }

    @Override
    public void uploadStarted(final String videoId, final int status) {

        ShareVideo lastVideoRecorded = Norratia.getVideoToShare();
        if ((lastVideoRecorded == null) || (!lastVideoRecorded.videoId.equals(videoId))) {
            return;
        }
        updateProgress(0f);
        ScreenContext context = contextRef.get();
        if (context != null) {
            context.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only status 0 shows the "uploading" toast. Other status values just
                        // reset the strip.
                        if (status == 0) {
                            // toast that uploading
                            ScreenContext screenContext = contextRef.get();
                            if (screenContext != null) {
                                final Toast toast = Toast
                                        .makeText(screenContext.getActivity(), StringResources.getString("norratiaUploading"), Toast.LENGTH_SHORT);
                                toast.show();

                                // Created inside a runnable on the UI thread, so the handler uses
                                // the main looper. It cuts the toast short after 1000 ms, earlier
                                // than LENGTH_SHORT would.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 1000);
                            }
                        }
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void uploaderDone(String videoId, final boolean success) {
        ScreenContext context = contextRef.get();
        if (context != null) {
            context.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ScreenContext screenContext = contextRef.get();
                        if (screenContext != null) {
                            final Toast toast;
                            if (success) {
                                toast = Toast.makeText(screenContext.getActivity(), StringResources.getString("norratiaUploadFinished"),
                                        Toast.LENGTH_SHORT);
                            } else {
                                toast = Toast.makeText(screenContext.getActivity(), StringResources.getString("norratiaUploadFailed"),
                                        Toast.LENGTH_SHORT);
                            }
                            toast.show();

                            Handler handler = new Handler();
                            // As in uploadStarted, the toast is cancelled after 1000 ms by a
                            // main-looper handler.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    toast.cancel();
                                }
                            }, 1000);
                        }
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoUploadFinished(String videoId) {

    }

    @Override
    public void videoUploadStarted(String videoId) {

    }

    @Override
    public void voiceUploadFinished(String videoId) {

    }

    @Override
    public void voiceUploadStarted(String videoId) {

    }

}
