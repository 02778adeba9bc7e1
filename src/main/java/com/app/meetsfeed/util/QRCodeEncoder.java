/*
 * Turns text into a bitmap. The format name is resolved to a zxing BarcodeFormat in the
 * constructor. encodeAsBitmap asks MultiFormatWriter for a bit matrix of the requested size and
 * paints each set bit black and each clear bit white.
 */
package com.app.meetsfeed.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Encodes text with zxing into a square black-and-white bitmap of the given dimension.
 */
public class QRCodeEncoder {
	private final String contents;
	private final BarcodeFormat format;
	private final int dimension;

	/**
	 * Only text is encoded, so the bundle and the type are not read.
	 */
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// valueOf needs the exact enum name, such as "QR_CODE". Any other string throws
		// IllegalArgumentException here, at construction, not later at encoding.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension);
		// The sizes are read from the matrix instead of taken from dimension, so the pixel array
		// always matches what the writer returned.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row: (x, y) is at index y * width + x, so x 3 on row 2
				// of a 100-wide matrix is index 203.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width because the rows in pixels are packed with no gap between them.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
