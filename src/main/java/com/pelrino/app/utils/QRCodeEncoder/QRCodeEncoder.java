package com.pelrino.app.utils.QRCodeEncoder;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelrino.app.utils.BarcodeGenerator;

/**
 * Encodes text as a square code bitmap. Only the text type is used, so the bundle is not read.
 */
public class QRCodeEncoder {

    private String data;
    private BarcodeFormat format;
    private int dimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.data = data;
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        return new BarcodeGenerator(data, format, dimension, dimension).encodeAsBitmap();
    }
}
