/*
 * Renders a string as a barcode bitmap. The ZXing writer encodes it in the chosen format and size
 * into a bit matrix, and encodeAsBitmap copies that matrix pixel by pixel into an opaque
 * black-and-white Android bitmap.
 */
package com.pelrino.app.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Use this class to generate barcodes.
 */
public class BarcodeGenerator {

    private String stringToEncode;
    private int width;
    private int height;
    private BarcodeFormat format;

    public BarcodeGenerator(String toEncode, BarcodeFormat format, int width, int height) {

        this.stringToEncode = toEncode;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public Bitmap encodeAsBitmap() throws WriterException {

        // Throws WriterException when the content cannot be encoded in the format. The matrix may
        // not match the requested size, so the local width and height, which shadow the fields,
        // are read from the result.
        BitMatrix result = new MultiFormatWriter().encode(stringToEncode, format, width, height);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The layout is row-major: with a width of 300, pixel (5, 2) lands at index 2 * 300 +
            // 5 = 605, which matches the stride passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
