/*
 * Turns a text into a QR code bitmap: ZXing's QRCodeWriter encodes the text into a matrix of dark
 * and light modules, and that matrix is copied pixel by pixel into an ARGB bitmap.
 */
package com.garrorex.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

public class BarcodeLib {

	/**
	 * The text as a black-on-white QR code of width by height pixels; null when it cannot be
	 * encoded.
	 */
	public Bitmap GenerateQR(String text, int width, int height) {
		try {
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A quiet zone of one module around the code, so the code fills more of the bitmap.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// The matrix's own size is used, which can differ from the requested width and height.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				int offset = y * w;
				for (int x = 0; x < w; x++) {
					// Pixels are stored row by row, so point (x, y) sits at y * w + x.
					pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (Exception e) {
			// Any encoding failure, such as empty text, ends here.
			return null;
		}
	}
}
