/*
 * Shows the picture handed in as encoded bytes under "pic_data", lets the user lay a frame over it
 * from a cover flow backed by the asset folder "frames", and saves or shares the result. onCreate
 * decodes the picture into both orignalBmp and resultBmp. onItemClick rebuilds resultBmp from
 * orignalBmp on each pick, so frames never stack. Save and share both read resultBmp: saving asks
 * for a side length and writes a square JPEG in SaveImageTask, off the UI thread, while sharing
 * writes a JPEG to the external cache and opens a chooser. One progressDialog field serves both
 * flows.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.coverflow.CoverAdapterView;
import com.telveto.photo.editor.effects.coverflow.CoverFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Shows the picture passed in under "pic_data", lays the frame picked from the cover flow over it,
 * and saves or shares the framed picture.
 */
public class FramesActivity extends Activity implements View.OnClickListener,
		CoverAdapterView.OnItemClickListener {
	/**
	 * orignalBmp is never drawn on; resultBmp is either that same object or a framed copy of it.
	 */
	private Bitmap orignalBmp, resultBmp;
	private ImageView picImageView;
	private CoverFlow framesCoverFlow;
	private Button backButton, saveButton, shareButton;
	/**
	 * Asset file names in the order the listing returns; getFrame indexes into it, and it stays
	 * null if listing the assets fails.
	 */
	private String[] frames;
	/**
	 * Request code that lets onActivityResult match the chooser's return to the share progress
	 * dialog.
	 */
	private static final int PICK_SHARE_VIA = 4;
	private int density, space;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames_layout);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// The same sizes that the effects and sketch screens list for low to extra-high screens.
		density = displaymetrics.densityDpi * 5 / 8;
		// Negative spacing makes neighbouring covers overlap; for example 320 dpi gives density
		// 200 and space -40.
		space = -density / 5;
		try {
			frames = getAssets().list("frames");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Must run after setContentView, since it looks up views from frames_layout.
		initialize();

		// The extra must be present, as data.length is read directly.
		byte[] data = getIntent().getByteArrayExtra("pic_data");
		orignalBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		resultBmp = orignalBmp;
		picImageView.setImageBitmap(orignalBmp);
	}

	private void initialize() {
		picImageView = (ImageView) findViewById(R.id.sketch_img);
		framesCoverFlow = (CoverFlow) findViewById(R.id.frames_lst);
		framesCoverFlow.setOnItemClickListener(this);
		framesCoverFlow.setSpacing(space);
		backButton = (Button) findViewById(R.id.back_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		shareButton = (Button) findViewById(R.id.share_btn);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		// Adapter item n is drawn as frames[n-1], so FRAME_ITEMS has to list frames in the same
		// order as the asset folder.
		TextureAdapter frameAdapter = new TextureAdapter(this,
				ResourceModel.FRAME_ITEMS, density);
		framesCoverFlow.setAdapter(frameAdapter);
	}

	@Override
	public void onClick(View v) {
		// All three buttons share this listener, so they are told apart by identity.
		if (v == backButton) {
			finish();
		} else if (v == saveButton) {
			saveImageResolution();
		} else if (v == shareButton) {
			// The dialog stays up until the chooser returns through onActivityResult.
			progressDialog = ProgressDialog.show(this, null, "Sharing...");
			startActivityForResult(
					Intent.createChooser(createShareIntent(), "Share via"),
					PICK_SHARE_VIA);
		}
	}

	@Override
	public void onItemClick(CoverAdapterView<?> parent, View view,
			int position, long id) {
		// Item 0 is no frame, so item n lays frame n-1 over the whole picture.
		int pos = position - 1;
		if (pos == -1) {
			resultBmp = orignalBmp;
		} else {
			// Canvas needs a mutable bitmap, and drawing on a copy leaves orignalBmp unchanged for
			// later picks.
			resultBmp = orignalBmp.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(resultBmp);
			// A null source rect takes the whole frame bitmap, which is stretched over the
			// picture's full bounds.
			canvas.drawBitmap(getFrame(pos), null, new Rect(0, 0,
					resultBmp.getWidth(), resultBmp.getHeight()), null);
		}
		picImageView.setImageBitmap(resultBmp);
	}

	private Bitmap getFrame(int position) {
		InputStream is;
		Bitmap bmp = null;
		try {
			is = getAssets().open("frames/" + frames[position]);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_SHARE_VIA:
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private Intent createShareIntent() {
		System.gc();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The framed picture is shared.
		resultBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		File file = null;
		try {
			// createTempFile already creates a file with a unique name in the app's external cache
			// directory.
			file = File.createTempFile("sharedImage", ".jpg",
					getExternalCacheDir());
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("image/*");
		// Gives the receiving app a file Uri to read the JPEG from.
		Uri uri = Uri.fromFile(file);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

		return shareIntent;
	}

	private void saveImageResolution() {
		// Each choice is the side length in pixels of the square image that gets saved.
		final String[] items = { "600", "1200", "1800", "2400" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Resolution:");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, so tapping the second item saves at 1200
				// x 1200.
				int size = Integer.parseInt(items[which]);
				new SaveImageTask().execute(size);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	private class SaveImageTask extends AsyncTask<Integer, Void, Void> {
		String path;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FramesActivity.this, null,
					"Saving...");

		}

		@Override
		protected Void doInBackground(Integer... params) {
			int size = params[0];
			// Saves go to PhotoSketch on external storage; if the folder already exists, mkdir
			// leaves it as it is.
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/PhotoSketch/");
			dir.mkdir();
			Calendar cal = Calendar.getInstance();
			// The current time in milliseconds keeps the file names of separate saves distinct.
			File file = new File(dir, "photo_sketch_" + cal.getTimeInMillis()
					+ ".jpg");
			try {
				System.gc();
				// The framed picture is scaled to size x size, so a non-square source is
				// stretched.
				Bitmap bmp = Bitmap.createScaledBitmap(resultBmp, size, size,
						true);
				FileOutputStream fos = new FileOutputStream(file);

				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// An unscaled picture comes back as the shown bitmap itself, which must stay.
				if (bmp != resultBmp)
					bmp.recycle();
				System.gc();
				// path is set only after the write completes; if writing fails, it stays null and
				// the toast shows null.
				path = file.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the dialog and the toast can be handled
			// here.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			Toast.makeText(FramesActivity.this, "File saved at: " + path,
					Toast.LENGTH_LONG).show();

		}
	}
}
