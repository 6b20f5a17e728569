/*
 * Encodes text as a QR code with the ZXing writer and paints the resulting module matrix into an
 * ARGB bitmap pixel by pixel.
 */
package com.calrivan.aff.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * A black-on-white QR code of content, width x height pixels (or more, see below) with the
     * given quiet-zone margin in modules. Returns null when the content can't be encoded.
     */
    public static Bitmap encodeAsBitmap(String content, int width, int height, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Declaring UTF-8 lets the writer encode non-Latin text such as Chinese.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix is larger than asked when the code needs more modules than the size allows.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Pixels are stored row by row: column x of row y goes to index y * w + x. In a 300 x 300
        // matrix, (5, 2) lands at 605.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride w equals the row length used when filling the array, so rows line up.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
