package sdk.ui.base.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of every screen: a fragment hosted by a BaseActivity.
 */
public class ScreenContext extends Fragment {
    public BaseActivity getHostActivity() {
        // Null while the fragment is not attached; a host that isn't a BaseActivity throws
        // ClassCastException.
        return (BaseActivity) getActivity();
    }

    /** The view that this screen's onCreateView returned. */
    public View getContentView() {
        return getView();
    }

    public Bundle getArgumentsBundle() {
        return getArguments();
    }

    /** Releases what the screen holds, such as running tasks; called when the screen is destroyed. */
    public void cleanUp() {
    }

    @Override
    public void onDestroy() {
        // cleanUp runs before the fragment's own teardown.
        cleanUp();
        super.onDestroy();
    }
}
