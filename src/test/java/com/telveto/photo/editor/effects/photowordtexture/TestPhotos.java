/*
 * Test helpers that build 600x600 solid-colour photos, encode them as JPEG, read back an
 * ImageView's bitmap, wait for background work while running the Robolectric main looper, and
 * compare colours within a tolerance.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** Photos made for the tests, and waiting for the app's background tasks. */
final class TestPhotos {

	static Bitmap solid(int color) {
		Bitmap bmp = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	static byte[] jpeg(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	static Bitmap shown(ImageView view) {
		// Works only when the view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks up to 500 times, 20 ms apart, which is about 10 seconds. Each round idles the
		// main looper so that results posted to the UI are applied. The assert below fails if the
		// work is still not done.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void assertColor(int expected, int actual) {
		// Alpha is not compared, and each RGB channel may differ by up to 4. For example,
		// 0xff808080 against 0xff838080 passes.
		assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
				Math.abs(Color.red(expected) - Color.red(actual)) <= 4
						&& Math.abs(Color.green(expected) - Color.green(actual)) <= 4
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4);
	}
}
