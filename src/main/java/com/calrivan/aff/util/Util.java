/*
 * Small string and bitmap helpers: a numeric check, two masking functions for showing partial
 * identifiers, and two JPEG encoders. One encoder uses full quality and the other steps quality
 * down to meet a size limit.
 */
package com.calrivan.aff.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * True for a plain number such as "5" or "5.5".
     */
    public static boolean isNumber(String str) {
        // matches must cover the whole string, so "5.", ".5" and "-5" all fail. A null str throws.
        return str.matches("\\d+(\\.\\d+)?");
    }

    /**
     * Masks the middle four digits, e.g. "12345678901" becomes "123****8901".
     */
    public static String getMaskMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        // substring(7) keeps everything after the seventh character, so a seven-character input
        // becomes its first three characters plus four stars.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Keeps the first three and last four characters of an account and masks the rest.
     */
    public static String getMaskString(String str) {
        if (str == null || str.length() < 8) {
            return str;
        }
        // Example: "ABCDEFGHIJ" keeps "ABC" and "GHIJ" to give "ABC****GHIJ". At the minimum
        // length of 8, one character is hidden but still shown as four stars.
        return str.substring(0, 3) + "****" + str.substring(str.length() - 4);
    }

    /**
     * JPEG at quality 100; the input is recycled after compressing when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            // Recycling comes only after compress has written the bytes, and the bitmap must not
            // be used after this.
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * JPEG bytes, lowering the quality until they fit in maxKb kilobytes (or the quality reaches
     * 10).
     */
    public static byte[] bitmapBytes(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Example: maxKb 32 allows 32768 bytes. Qualities 100, 90, … 10 are tried, at most ten
        // encodes in all, and the last result is returned even if it is still too large.
        while (output.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            // reset empties the buffer, so each attempt measures only its own encoding.
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        return output.toByteArray();
    }
}
