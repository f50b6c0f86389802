package com.telveto.photo.editor.effects.photowordtexture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decodes the photo file off the UI thread; the caller shows it in onPostExecute.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(File... files) {
		return BitmapFactory.decodeFile(files[0].getAbsolutePath());
	}
}
