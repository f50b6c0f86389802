/*
 * Lets the user adjust an image passed in as encoded bytes. Brightness, contrast and saturation
 * preview live while the slider moves, and sharpness and blur are computed in background tasks
 * when the slider is released. The image lives in two fields: orignalBmp is the committed picture
 * every adjustment starts from, and each adjust method overwrites resultBmp with its latest
 * output. Picking a tool disables every other tool button, and the slider callbacks find the
 * active tool by checking which button is still enabled. Apply copies resultBmp into orignalBmp,
 * and cancel copies it back the other way and redisplays it.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.jhlabs.filter.GaussianFilter;
import com.telveto.photo.editor.effects.jhlabs.filter.SharpenFilter;

import java.io.ByteArrayOutputStream;

public class EditActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * orignalBmp is the committed base image; resultBmp holds whatever an adjust method produced
	 * last, which apply promotes and the fx button exports.
	 */
	private Bitmap orignalBmp, resultBmp;
	private Button backButton, fxButton, saturationButton, blurButton,
			sharpnessButton, brightnessButton, contrastButton, applyButton,
			cancelButton;
	private SeekBar adjustBar;
	private ProgressDialog progressDialog;
	private RelativeLayout bottomLayout;
	private ImageView picImageView;
	/**
	 * Sharpness and blur are too heavy for a live preview, so the slider position is kept here
	 * until the touch ends.
	 */
	private int sharpnessValue, blurValue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_layout);
		initialize();
		// The launching intent must carry encoded image bytes under "pic_data"; both fields start
		// as the same decoded bitmap, so an unedited image can be exported at once.
		byte[] data = getIntent().getByteArrayExtra("pic_data");
		orignalBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		resultBmp = orignalBmp;
		picImageView.setImageBitmap(orignalBmp);
	}

	private void initialize() {
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_control);
		picImageView = (ImageView) findViewById(R.id.sketch_img);
		adjustBar = (SeekBar) findViewById(R.id.seekbar);
		adjustBar.setOnSeekBarChangeListener(this);
		backButton = (Button) findViewById(R.id.back_btn);
		fxButton = (Button) findViewById(R.id.fx_btn);
		saturationButton = (Button) findViewById(R.id.saturation_btn);
		blurButton = (Button) findViewById(R.id.blur_btn);
		brightnessButton = (Button) findViewById(R.id.brightness_btn);
		sharpnessButton = (Button) findViewById(R.id.sharpness_btn);
		contrastButton = (Button) findViewById(R.id.contrast_btn);
		applyButton = (Button) findViewById(R.id.edit_apply_btn);
		cancelButton = (Button) findViewById(R.id.edit_cancel_btn);
		backButton.setOnClickListener(this);
		fxButton.setOnClickListener(this);
		saturationButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		brightnessButton.setOnClickListener(this);
		sharpnessButton.setOnClickListener(this);
		contrastButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Each tool branch reveals the slider panel and disables every button except its own, and that
	 * is the state onProgressChanged and onStopTrackingTouch read to know the active tool.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == fxButton) {
			// Exports the latest result, not the committed image, as full-quality JPEG under the
			// same "pic_data" key that onCreate reads.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resultBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			Intent intent = new Intent(this, FXEffectActivity.class);
			intent.putExtra("pic_data", data);
			startActivity(intent);
		} else if (v == saturationButton) {
			bottomLayout.setVisibility(View.VISIBLE);
			backButton.setEnabled(false);
			fxButton.setEnabled(false);
			blurButton.setEnabled(false);
			brightnessButton.setEnabled(false);
			sharpnessButton.setEnabled(false);
			contrastButton.setEnabled(false);
			// setMax must come before setProgress, or a leftover smaller max such as 10 from
			// sharpness would clamp 255. The midpoint 255 maps to a saturation factor of 1, and
			// because the other buttons are already disabled, any progress callback routes to the
			// saturation preview.
			adjustBar.setMax(510);
			adjustBar.setProgress(255);
		} else if (v == blurButton) {
			bottomLayout.setVisibility(View.VISIBLE);
			backButton.setEnabled(false);
			fxButton.setEnabled(false);
			saturationButton.setEnabled(false);
			brightnessButton.setEnabled(false);
			sharpnessButton.setEnabled(false);
			contrastButton.setEnabled(false);
			// Blur range is a radius of 0 to 100, starting at no blur.
			adjustBar.setMax(100);
			adjustBar.setProgress(0);

		} else if (v == brightnessButton) {
			bottomLayout.setVisibility(View.VISIBLE);
			backButton.setEnabled(false);
			fxButton.setEnabled(false);
			blurButton.setEnabled(false);
			saturationButton.setEnabled(false);
			sharpnessButton.setEnabled(false);
			contrastButton.setEnabled(false);
			// Range 0..510 centred on 255 gives a brightness offset of -255..255, starting
			// neutral.
			adjustBar.setMax(510);
			adjustBar.setProgress(255);

		} else if (v == sharpnessButton) {
			bottomLayout.setVisibility(View.VISIBLE);
			backButton.setEnabled(false);
			fxButton.setEnabled(false);
			blurButton.setEnabled(false);
			brightnessButton.setEnabled(false);
			saturationButton.setEnabled(false);
			contrastButton.setEnabled(false);
			// Sharpness is the number of SharpenFilter passes, from 0 to 10.
			adjustBar.setMax(10);
			adjustBar.setProgress(0);

		} else if (v == contrastButton) {
			bottomLayout.setVisibility(View.VISIBLE);
			backButton.setEnabled(false);
			fxButton.setEnabled(false);
			blurButton.setEnabled(false);
			brightnessButton.setEnabled(false);
			sharpnessButton.setEnabled(false);
			saturationButton.setEnabled(false);
			// Centred on 255 so contrast starts at the identity scale factor of 1.
			adjustBar.setMax(510);
			adjustBar.setProgress(255);
		} else if (v == applyButton) {
			bottomLayout.setVisibility(View.INVISIBLE);
			saturationButton.setEnabled(true);
			backButton.setEnabled(true);
			fxButton.setEnabled(true);
			blurButton.setEnabled(true);
			brightnessButton.setEnabled(true);
			sharpnessButton.setEnabled(true);
			contrastButton.setEnabled(true);
			// Promotes the preview so the next adjustment builds on it; re-enabling all buttons
			// above also ends the tool mode.
			orignalBmp = resultBmp;

		} else if (v == cancelButton) {
			bottomLayout.setVisibility(View.INVISIBLE);
			saturationButton.setEnabled(true);
			backButton.setEnabled(true);
			fxButton.setEnabled(true);
			blurButton.setEnabled(true);
			brightnessButton.setEnabled(true);
			sharpnessButton.setEnabled(true);
			contrastButton.setEnabled(true);
			// Drops the preview by pointing resultBmp back at the committed image and redisplaying
			// it.
			resultBmp = orignalBmp;
			picImageView.setImageBitmap(orignalBmp);
		}

	}

	/**
	 * The checks run in a fixed order and the first enabled button wins; with no tool selected all
	 * are enabled, so brightness is picked. Brightness, contrast and saturation are recomputed
	 * from orignalBmp on every change, so previews never stack on each other.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (brightnessButton.isEnabled()) {
			// Example: progress 300 gives an offset of +45 per colour channel.
			int value = progress - 255;
			Bitmap bmp = adjustBrightness(orignalBmp, value);
			picImageView.setImageBitmap(bmp);
		} else if (contrastButton.isEnabled()) {
			int value = progress - 255;
			Bitmap bmp = adjustContrast(orignalBmp, value);
			picImageView.setImageBitmap(bmp);
		} else if (saturationButton.isEnabled()) {
			Bitmap bmp = adjustSaturation(orignalBmp, progress);
			picImageView.setImageBitmap(bmp);
		} else if (sharpnessButton.isEnabled()) {
			sharpnessValue = progress;
		} else if (blurButton.isEnabled()) {
			blurValue = progress;
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Runs the slow filters once the finger lifts, on orignalBmp with the stored slider value.
	 * Each anonymous subclass closes the dialog opened in onPreExecute and shows the result on the
	 * UI thread.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (sharpnessButton.isEnabled()) {
			// A zero sharpness value needs no filtering, so the original is the result.
			if (sharpnessValue != 0) {
				SharpnessTask st = new SharpnessTask(orignalBmp, sharpnessValue) {
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						picImageView.setImageBitmap(result);
					}
				};
				st.execute();
			} else {
				resultBmp = orignalBmp;
				picImageView.setImageBitmap(orignalBmp);
			}
		} else if (blurButton.isEnabled()) {
			
				BlurTask bt = new BlurTask(orignalBmp, blurValue) {
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						picImageView.setImageBitmap(result);
					}
				};
				bt.execute();
			
		}
	}

	/*------------------------- ADJUST -------------------------------*/

	private Bitmap adjustBrightness(Bitmap image, int progress) {

		// Draws the image through a colour matrix that adds progress to red, green and blue and
		// leaves alpha alone; the output is stored in resultBmp so apply can commit it.
		resultBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				image.getConfig());
		Canvas canvas = new Canvas(resultBmp);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		float src[] = { 1, 0, 0, 0, progress, 0, 1, 0, 0, progress, 0, 0, 1, 0,
				progress, 0, 0, 0, 1, 0, };
		cm.set(src);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();
		canvas.drawBitmap(image, matrix, paint);
		return resultBmp;
	}

	private Bitmap adjustContrast(Bitmap image, int progress) {

		resultBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				image.getConfig());
		Canvas canvas = new Canvas(resultBmp);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Maps the -255..255 offset to a channel scale b of 0.5..1.5. Example: progress 510 yields
		// 255, so a is 0.5 and b is 1.5. The offset t keeps mid-grey (128) where it is.
		float a = progress / 510.0f;
		float b = 1.0f + a;
		float t = 128 * (1.0f - b);
		float src[] = { b, 0, 0, 0, t, 0, b, 0, 0, t, 0, 0, b, 0, t, 0, 0, 0,
				1, 0, };

		cm.set(src);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();
		canvas.drawBitmap(image, matrix, paint);
		return resultBmp;
	}

	private Bitmap adjustSaturation(Bitmap image, int progress) {
		resultBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				image.getConfig());
		Canvas canvas = new Canvas(resultBmp);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Maps the raw 0..510 slider to a factor of 0..2: 0 is greyscale, 255 gives 1 and leaves
		// colours unchanged, and higher values boost them.
		float value = progress / 255.0f;
		cm.setSaturation(value);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();
		canvas.drawBitmap(image, matrix, paint);
		return resultBmp;
	}

	private Bitmap adjustSharpness(Bitmap src, int progress) {

		int bitmapWidth = src.getWidth();
		int bitmapHeight = src.getHeight();
		// Works on a flat ARGB int array of width times height; the result is always rebuilt as
		// ARGB_8888 whatever the source config.
		int[] colors = new int[bitmapWidth * bitmapHeight];
		src.getPixels(colors, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		// Each pass feeds the previous output back in, so progress 3 sharpens three times;
		// progress 0 returns an unfiltered copy.
		for (int i = 0; i < progress; i++) {
			SharpenFilter filter = new SharpenFilter();
			colors = filter.filter(colors, bitmapWidth, bitmapHeight);
		}
		resultBmp = Bitmap.createBitmap(colors, bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		return resultBmp;
	}

	private Bitmap adjustBlur(Bitmap src, int progress) {

		int bitmapWidth = src.getWidth();
		int bitmapHeight = src.getHeight();
		int[] colors = new int[bitmapWidth * bitmapHeight];
		src.getPixels(colors, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		GaussianFilter filter = new GaussianFilter();
		// The slider value is passed straight through as the Gaussian radius.
		filter.setRadius(progress);
		colors = filter.filter(colors, bitmapWidth, bitmapHeight);
		resultBmp = Bitmap.createBitmap(colors, bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		return resultBmp;
	}

	private Bitmap applyMatrix(Bitmap sampleBitmap, ColorMatrix colorMatrix,
			float[] progMatrix) {

		Log.e(getClass().getSimpleName(), "applyMatrix called...");
		// Overwrites the caller's colorMatrix with progMatrix, then draws a mutable ARGB_8888 copy
		// onto itself through the filter, leaving sampleBitmap untouched.
		colorMatrix.set(progMatrix);
		ColorMatrixColorFilter cmColorFilter = new ColorMatrixColorFilter(
				colorMatrix);

		Bitmap rBitmap = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint imgPaint = new Paint();
		imgPaint.setColorFilter(cmColorFilter);

		Canvas myCanvas = new Canvas(rBitmap);
		myCanvas.drawBitmap(rBitmap, 0, 0, imgPaint);

		return rBitmap;
	}

	/**
	 * Computes adjustSharpness off the UI thread; onPreExecute stores the shown dialog in the
	 * shared progressDialog field, which the caller's onPostExecute override dismisses.
	 */
	private class SharpnessTask extends AsyncTask<String, Void, Bitmap> {

		Bitmap src;
		int progress;

		public SharpnessTask(Bitmap src, int progress) {
			this.src = src;
			this.progress = progress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(EditActivity.this, null,
					"Wait...");
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return adjustSharpness(src, progress);
		}
	}

	/**
	 * Same pattern as SharpnessTask, running adjustBlur in the background instead.
	 */
	private class BlurTask extends AsyncTask<String, Void, Bitmap> {

		Bitmap src;
		int progress;

		public BlurTask(Bitmap src, int progress) {
			this.src = src;
			this.progress = progress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(EditActivity.this, null,
					"Wait...");
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return adjustBlur(src, progress);
		}
	}

}
