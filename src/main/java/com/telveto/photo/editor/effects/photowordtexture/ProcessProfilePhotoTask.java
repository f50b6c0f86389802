package com.telveto.photo.editor.effects.photowordtexture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decodes the photo file off the UI thread; the caller shows it in onPostExecute. A photo larger
 * than the square of the given side that the caller's requests ask for, as from a camera that
 * ignores the crop extras, is scaled down to fit it: each later screen hands the picture on as
 * JPEG bytes in an intent, and an intent has a size limit.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Bitmap> {
	private final int side;

	public ProcessProfilePhotoTask(int side) {
		this.side = side;
	}

	@Override
	protected Bitmap doInBackground(File... files) {
		Bitmap photo = BitmapFactory.decodeFile(files[0].getAbsolutePath());
		if (photo == null || (photo.getWidth() <= side && photo.getHeight() <= side))
			return photo;
		float scale = Math.min((float) side / photo.getWidth(), (float) side / photo.getHeight());
		return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
				Math.round(photo.getHeight() * scale), true);
	}
}
