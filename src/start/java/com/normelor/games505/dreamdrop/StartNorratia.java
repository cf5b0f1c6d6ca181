package com.normelor.games505.dreamdrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norratia.android.NorratiaRun;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialogs.SignInDialog;
import com.norratia.android.ui.fragments.NotificationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.LoginBrowser;
import stubs.norratia.NorratiaServer;

/**
 * Start of the Norratia screens: the API stand-in on a loopback port (seeded from
 * -Dnorratia.seed=FILE, or the default seed), Norratia initialized with its URL, NorratiaActivity
 * opened on its home screen and signed in as the seed's first user (or -Dnorratia.user=NAME)
 * through SignInDialog and the login screen, this run doing only the browser's part. It prints
 * the text that the screen shows and draws the window into target/norratia-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartNorratia {
    @Test
    public void start() throws Exception {
        final String seed = System.getProperty("norratia.seed", NorratiaServer.DEFAULT_SEED);
        final NorratiaRun run = NorratiaRun.start(seed);
        // The default is computed even when norratia.user is set, so a seed without users throws
        // NoSuchElementException here either way.
        final String user = System.getProperty("norratia.user", run.server.store().users.keySet().iterator().next());
        try {
            final NorratiaActivity activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
            // Lets the home screen's first loads finish before the dialog opens.
            NorratiaRun.settle();

            new SignInDialog(activity, StringResources.getString("norratiaSignIn")).show(activity.getSupportFragmentManager(), null);
            NorratiaRun.settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            NorratiaRun.settle();
            final WebView login = (WebView) activity.findViewById(StringResources.getIdentifier("id", "webView"));
            // Robolectric loads no page, so the form is submitted to the server here and its
            // redirect handed to the WebView client as if the page had followed it.
            final String redirect = LoginBrowser.submit(shadowOf(login).getLastLoadedUrl(), user, true);
            shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, redirect);
            // Being signed in is not enough; the wait also holds until the notification list is
            // back in the container.
            NorratiaRun.waitUntil(() -> SessionManager.getSession(SessionManager.Provider.NORRATIA).isSignedIn()
                    && activity.getSupportFragmentManager().findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"))
                            instanceof NotificationListFragment);
            NorratiaRun.settle();

            System.out.println("Norratia API stand-in at " + run.server.url() + " (seed " + seed + "), signed in as "
                    + SessionManager.getSession(SessionManager.Provider.NORRATIA).getUsername());
            System.out.println("The screen shows:");
            final View window = activity.getWindow().getDecorView();
            printText(window);
            // The window must already be laid out, or a zero width or height throws here.
            final Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // The target directory must exist; FileOutputStream does not create it.
            try (OutputStream out = new FileOutputStream("target/norratia-start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The window is drawn in target/norratia-start.png");
        } finally {
            // Stops the server even when a step fails, so its loopback port is released.
            run.stop();
        }
    }

    private static void printText(View view) {
        // A hidden view is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty text views print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
