package com.telveto.photo.editor.effects.photowordtexture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decodes the photo file off the UI thread; the caller shows it in onPostExecute. A photo larger
 * than the 600x600 square that SketchActivity's requests ask for, as from a camera that ignores
 * the crop extras, is scaled down to fit it: each later screen hands the picture on as JPEG bytes
 * in an intent, and an intent has a size limit.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Bitmap> {
	private static final int SIDE = 600;

	@Override
	protected Bitmap doInBackground(File... files) {
		Bitmap photo = BitmapFactory.decodeFile(files[0].getAbsolutePath());
		if (photo == null || (photo.getWidth() <= SIDE && photo.getHeight() <= SIDE))
			return photo;
		float scale = Math.min((float) SIDE / photo.getWidth(), (float) SIDE / photo.getHeight());
		return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
				Math.round(photo.getHeight() * scale), true);
	}
}
