package com.norratia.android.ui.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Formats counts for display: 950, 1.2K, 34K, 3.4M (rounded down). */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String format(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return compact(count / 1000.0) + "K";
        }
        return compact(count / 1000000.0) + "M";
    }

    /** One decimal below ten, none from there. */
    private static String compact(double value) {
        // Rounds down, so 1999 shows 1.9K, 34999 shows 34K, and 999999 shows 999K rather than
        // 1000K.
        final double shown = value < 10 ? Math.floor(value * 10) / 10 : Math.floor(value);
        // Locale.ENGLISH keeps the decimal point a dot in every locale, and "0.#" drops a zero
        // decimal, so 2000 shows 2K.
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(shown);
    }
}
