package sdk.ui.base.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.norratia.android.Norratia;

/**
 * Looks up the app's resources by type and name, through the context given to Norratia.initialize.
 */
public final class StringResources {
    private StringResources() {
    }

    private static Context context() {
        return Norratia.getContext();
    }

    public static int getIdentifier(String type, String name) {
        // 0 when no such resource exists; the getters below then throw
        // Resources.NotFoundException.
        return context().getResources().getIdentifier(name, type, context().getPackageName());
    }

    public static int getResourceId(String type, String name) {
        return getIdentifier(type, name);
    }

    public static String getString(String name) {
        return context().getString(getIdentifier("string", name));
    }

    /** The plural form of the named string for quantity, formatted with args. */
    public static String getString(String name, int quantity, Object... args) {
        // quantity only picks the plural form; args fill its placeholders, so pass the count in
        // args too.
        return context().getResources().getQuantityString(getIdentifier("plurals", name), quantity, args);
    }

    public static String formatString(String name, int quantity, Object... args) {
        return getString(name, quantity, args);
    }

    /** The named dimension in pixels. */
    public static int getDimension(String name) {
        // Rounded to whole pixels, and at least 1 for a non-zero size.
        return context().getResources().getDimensionPixelSize(getIdentifier("dimen", name));
    }

    /** Density-independent pixels in the context's pixels. */
    public static int dpToPx(int dp, Context context) {
        // E.g. 16 dp at density 2.625 gives 42 px; 3 dp at density 1.5 gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Styles a tab with the tab colours: its background, and its text when it has any, follow
     * whether it is selected, pressed or disabled.
     */
    public static void applyTabStyle(Context context, View tab) {
        // The first state set that matches wins, so the selected-and-pressed entry must precede
        // the single-state ones.
        final StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed },
                new ColorDrawable(color(context, "norratiaTabItemFocusPressedColor")));
        background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(color(context, "norratiaTabItemFocusColor")));
        background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color(context, "norratiaTabItemUnfocusPressedColor")));
        // An empty state set matches any state, so it must stay last: the unselected, unpressed
        // look.
        background.addState(new int[0], new ColorDrawable(color(context, "norratiaTabItemUnfocusColor")));
        tab.setBackground(background);
        if (tab instanceof TextView) {
            // The negative attribute matches when the tab is disabled. Disabled text keeps the RGB
            // at half alpha, e.g. 0xFF336699 becomes 0x80336699.
            final int text = color(context, "norratiaTabbarTextColor");
            ((TextView) tab).setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
                    new int[] { (text & 0x00ffffff) | 0x80000000, text }));
        }
    }

    private static int color(Context context, String name) {
        // A null theme leaves theme attributes in the colour unresolved.
        return context.getResources().getColor(getIdentifier("color", name), null);
    }

    public static boolean isNetworkAvailable() {
        final ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return network != null && network.isConnected();
    }
}
