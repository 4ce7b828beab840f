/*
 * Collects shared attribute tables, mutable static settings and two byte helpers. toDigitBytes
 * maps a numeric string to per-character bytes, and walletAppletAid parses a fixed hex string into
 * 16 bytes.
 */
package app.di;

import app.brilenor.embitwallet.R;

public final class ByteUtils {
    public static final int[] counterAttrs = {
            R.attr.backGroundColor, R.attr.backgroundDrawable,
            R.attr.decimalFormat, R.attr.finalNumber,
            R.attr.initialNumber, R.attr.textColor, R.attr.textSize
    };

    public static final int[] expandableAttrs = {
            R.attr.animationDuration, R.attr.expandOnClick,
            androidx.appcompat.R.attr.icon,
            R.attr.inner_view, R.attr.startExpanded,
            androidx.appcompat.R.attr.title
    };

    public static final char[] hexDigits = {
            48, 49, 50, 51, 52, 53, 54, 55,
            56, 57, 65, 66, 67, 68, 69, 70
    };

    /**
     * Static and shared across the whole process. The two ints default to 0 until assigned.
     */
    public static boolean simUnlocked = false;
    public static int syncStartHeight;
    public static boolean segwitForNewWallet = false;
    public static int retryLimit;

    public static byte[] toDigitBytes(String value) {
        // Input that does not match an optional minus, then digits, then an optional fraction
        // returns null, so an empty string gives null. For "42", each char minus '0' gives {4, 2}.
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            byte[] digits = new byte[value.length()];

            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                digits[i] = (byte) (c - '0');
            }
            return digits;
        } else {
            return null;
        }
    }

    public static byte[] walletAppletAid() {
        String hexAid = "D2760001180002FF49502589C0019B01";
        byte[] aid = new byte[16];

        // Each pair of hex characters becomes one byte: the first digit is shifted into the high
        // four bits and the second is added. A pair such as "4F" gives 4*16+15 = 79.
        for (int i = 0; i < hexAid.length(); i += 2) {
            aid[i / 2] = (byte) ((Character.digit(hexAid.charAt(i), 16) << 4) +
                    Character.digit(hexAid.charAt(i + 1), 16));
        }
        return aid;
    }
}
