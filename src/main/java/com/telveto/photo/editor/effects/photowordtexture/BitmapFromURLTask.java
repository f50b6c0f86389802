package com.telveto.photo.editor.effects.photowordtexture;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the photo at the given URL to a file on external storage off the UI thread and gives
 * back that file's Uri, or null when the download fails.
 */
public class BitmapFromURLTask extends AsyncTask<String, Void, Uri> {
	private static final String PHOTO_FILE = "facebookPhoto.jpg";

	@Override
	protected Uri doInBackground(String... urls) {
		File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE);
		try {
			InputStream is = new URL(urls[0]).openStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1)
					fos.write(buffer, 0, n);
			} finally {
				fos.close();
				is.close();
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "Download failed: " + urls[0], e);
			return null;
		}
	}
}
