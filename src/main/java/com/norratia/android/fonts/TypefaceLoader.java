/*
 * Turns each weight's raw font resource into a Typeface and caches it per weight. The font is
 * built from a file path, so its bytes are first copied into the cache directory. The context
 * comes from Norratia.initialize, which must run first.
 */
package com.norratia.android.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.norratia.android.Norratia;

import sdk.ui.base.resources.StringResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/** Loads the screens' typefaces from the raw resources, once each. */
public final class TypefaceLoader {
    public enum Weight {
        REGULAR("proximanova_regular"), SEMIBOLD("proximanova_semibold");

        /**
         * The raw resource's name, which with ".ttf" added is also the name of the cache file.
         */
        final String resource;

        Weight(String resource) {
            this.resource = resource;
        }
    }

    private static final Map<Weight, Typeface> loaded = new EnumMap<Weight, Typeface>(Weight.class);

    private TypefaceLoader() {
    }

    /** The typeface of that weight, or null when it cannot be read. */
    public static synchronized Typeface get(Weight weight) {
        // Only successes are cached, so a weight that failed is tried again on the next call, and
        // the lock keeps two threads from copying the same file at once.
        if (!loaded.containsKey(weight)) {
            final Typeface typeface = load(weight);
            if (typeface == null) {
                return null;
            }
            loaded.put(weight, typeface);
        }
        return loaded.get(weight);
    }

    private static Typeface load(Weight weight) {
        final Context context = Norratia.getContext();
        final File file = new File(context.getCacheDir(), weight.resource + ".ttf");
        try (InputStream in = context.getResources().openRawResource(StringResources.getIdentifier("raw", weight.resource));
                OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            Norratia.Logger.warn("Couldn't read the font " + weight.resource + ": " + e);
            return null;
        }
        return Typeface.createFromFile(file);
    }
}
