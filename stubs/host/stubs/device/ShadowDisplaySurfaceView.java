package stubs.device;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display behind a SurfaceView: Robolectric's holder has no surface,
 * so this one holds a surface (over a texture) for a player to draw into once a run announces
 * it created, as the host would.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    /** Robolectric's holder, but with a surface. */
    public static final class DisplaySurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Lives as long as the view; on Android the surface follows the window.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    private final DisplaySurfaceHolder holder = new DisplaySurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
