package com.norratia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norratia.android.ui.fragments.NotificationListFragment;

import sdk.ui.base.fragments.BaseActivity;
import sdk.ui.base.resources.StringResources;

/**
 * The start of the Norratia screens (layout z_norratia_activity): each screen shows in the
 * container inside norratia_main, over the home screen, the notification list.
 */
public class NorratiaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringResources.getIdentifier("layout", "z_norratia_activity"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(StringResources.getIdentifier("id", "rootViewContainer"), new NotificationListFragment()).commit();
        }
    }

    /** Shows the screen over the current one; back returns to it. */
    public void load(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(StringResources.getIdentifier("id", "rootViewContainer"), fragment)
                .addToBackStack(null).commit();
    }
}
