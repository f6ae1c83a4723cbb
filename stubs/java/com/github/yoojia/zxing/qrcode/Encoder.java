// Stand-in for the QR encoder of the yoojia zxing wrapper (com.github.yoojia.zxing), which no registry serves.
// Hands the encoding on to zxing core's QRCodeWriter and paints the result into a Bitmap.
package com.github.yoojia.zxing.qrcode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class Encoder {

    private static final String TAG = "Encoder";

    private final int mBackgroundColor;
    private final int mCodeColor;
    private final int mPadding;
    private final int mWidth;
    private final int mHeight;

    private Encoder(Builder builder) {
        mBackgroundColor = builder.mBackgroundColor;
        mCodeColor = builder.mCodeColor;
        mPadding = builder.mPadding;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
    }

    /**
     * The QR code of content as a mWidth x mHeight bitmap, or null when it cannot be encoded.
     */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, mPadding);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.d(TAG, "encode fail: " + e.getMessage());
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? mCodeColor : mBackgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Builder {
        private int mBackgroundColor = 0xFFFFFFFF;
        private int mCodeColor = 0xFF000000;
        private int mPadding;
        private int mWidth;
        private int mHeight;

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setCodeColor(int color) {
            mCodeColor = color;
            return this;
        }

        public Builder setOutputBitmapPadding(int padding) {
            mPadding = padding;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            mHeight = height;
            return this;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
