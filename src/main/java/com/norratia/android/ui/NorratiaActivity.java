package com.norratia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norratia.android.Norratia;
import com.norratia.android.auth.Session;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.ui.dialogs.SignInDialog;
import com.norratia.android.ui.fragments.NotificationListFragment;
import com.norratia.android.ui.fragments.ProfileSummaryFragment;
import com.norratia.android.ui.tabs.TabBarListener;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.NorratiaTabBar;

import sdk.ui.base.fragments.BaseActivity;
import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

/**
 * The start of the Norratia screens (layout z_norratia_activity): each screen shows in the
 * container inside norratia_main, over the home screen, the notification list, above the tab
 * bar.
 */
public class NorratiaActivity extends BaseActivity implements TabBarListener {
    private static final String HOME = "home";
    private NorratiaTabBar tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringResources.getIdentifier("layout", "z_norratia_activity"));
        // This runs only on a fresh start: after a restore, the fragment manager brings the home
        // screen back itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(StringResources.getIdentifier("id", "rootViewContainer"), new NotificationListFragment(), HOME).commit();
            // Runs the add now, so that findFragmentByTag below finds the home screen.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Share shows only while a video waits to be shared; the Videos tab starts selected.
        final boolean share = Norratia.getVideoToShare() != null;
        // videosTab is 1 when a video waits to be shared and 0 otherwise. The same index is
        // reselected whenever the back stack empties.
        final int videosTab = share ? 1 : 0;
        tabBar = new NorratiaTabBar((ScreenContext) getSupportFragmentManager().findFragmentByTag(HOME), findViewById(android.R.id.content),
                share ? 0 : 1, videosTab);
        tabBar.setTabBarListener(this);
        // Back on the home screen, the Videos tab is the highlighted one again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means only the home screen is left, since load puts every other
                // screen on the back stack.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    tabBar.selectTab(videosTab);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        tabBar.cleanUp();
        super.onDestroy();
    }

    /**
     * Videos goes back to the home screen; Profile shows the signed-in user, or asks to sign in. A
     * tab is highlighted only when its screen is the one shown.
     */
    @Override
    public void onTabSelected(NorratiaTab tab) {
        if (tab.getType() == NorratiaTab.TabType.WATCH) {
            tabBar.selectTab(tab.getIndex());
            // Pops every entry, the first included, leaving the home screen added in onCreate; the
            // back-stack listener then selects the Videos tab as well.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (tab.getType() == NorratiaTab.TabType.PROFILE) {
            final Session session = SessionManager.getSession(SessionManager.Provider.NORRATIA);
            if (session.isSignedIn()) {
                tabBar.selectTab(tab.getIndex());
                load(new ProfileSummaryFragment(session.getUsername()));
            } else {
                // The Profile tab stays unselected while the dialog shows, so a later tap checks
                // the session again.
                new SignInDialog(this, StringResources.getString("norratiaSignIn")).show(getSupportFragmentManager(), null);
            }
        }
    }

    /** Shows the screen over the current one; back returns to it. */
    public void load(Fragment fragment) {
        // replace takes the current screen, home included, out of the container; addToBackStack
        // lets back bring it back.
        getSupportFragmentManager().beginTransaction().replace(StringResources.getIdentifier("id", "rootViewContainer"), fragment)
                .addToBackStack(null).commit();
    }
}
