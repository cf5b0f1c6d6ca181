package sdk.ui.base.fragments;

import android.support.v4.app.FragmentActivity;

/**
 * The activity type that hosts the screens.
 */
public class BaseActivity extends FragmentActivity {
}
