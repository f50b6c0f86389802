/*
 * Shows a picture received as encoded bytes in the "pic_data" extra and lets the user apply one of
 * 57 image effects, picked from a cover-flow strip, then sends the current result on to
 * FramesActivity. onCreate first picks a thumbnail size and strip spacing from the screen density.
 * initialize() then passes them to the strip and its TextureAdapter, and only after that is the
 * incoming picture decoded and shown. A tap on strip position 0 restores the original. Any other
 * position runs EffectTask, which calls getPhotoEffects on a background thread. Every effect is
 * computed from orignalBmp, so effects never stack, and resultBmp holds whatever is on screen and
 * will be forwarded.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.coverflow.CoverAdapterView;
import com.telveto.photo.editor.effects.coverflow.CoverFlow;

import java.io.ByteArrayOutputStream;

public class FXEffectActivity extends Activity implements View.OnClickListener,
		CoverAdapterView.OnItemClickListener {
	/**
	 * orignalBmp stays the decoded input for the activity's life; resultBmp is the same object
	 * until an effect finishes, and is replaced on each pick or reset.
	 */
	private Bitmap orignalBmp, resultBmp;
	private ImageView picImageView;
	private CoverFlow effectCoverFlow;
	private Button backButton, framesButton;
	private static final int FRAME_ACTIVITY = 1;
	/**
	 * density is the thumbnail size handed to TextureAdapter; space is negative so neighbouring
	 * cover-flow items overlap by a fifth of that size.
	 */
	private int density, space;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_effect_layout);

		// Metrics are read before initialize() because that method uses density and space.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Low, medium, high and xhigh screens are listed here; any other density scales the same way.
		switch (displaymetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = 75;
			space = -15;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 100;
			space = -20;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 150;
			space = -30;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 200;
			space = -40;
			break;
		default:
			// Same 5/8 ratio as the listed cases (160 dpi gives 100 and -20); for example 213 dpi
			// gives 213*5/8 = 133 and space -133/5 = -26, since integer division truncates toward
			// zero.
			density = displaymetrics.densityDpi * 5 / 8;
			space = -density / 5;
			break;
		}

		// Must run after density and space are set and before picImageView is used below, since it
		// assigns that view.
		initialize();

		// A missing extra leaves data null, and data.length then throws a NullPointerException.
		byte[] data = getIntent().getByteArrayExtra("pic_data");
		orignalBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Starting resultBmp as the original lets the frames button work before any effect is
		// chosen.
		resultBmp = orignalBmp;
		picImageView.setImageBitmap(orignalBmp);
	}

	private void initialize() {
		picImageView = (ImageView) findViewById(R.id.sketch_img);
		effectCoverFlow = (CoverFlow) findViewById(R.id.fx_effect_lst);
		effectCoverFlow.setOnItemClickListener(this);
		effectCoverFlow.setSpacing(space);
		backButton = (Button) findViewById(R.id.back_btn);
		framesButton = (Button) findViewById(R.id.frames_btn);
		backButton.setOnClickListener(this);
		framesButton.setOnClickListener(this);
		TextureAdapter effectAdapter = new TextureAdapter(this,
				ResourceModel.FX_EFFECT_ITEMS, density);
		effectCoverFlow.setAdapter(effectAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == framesButton) {
			// The result is re-encoded as JPEG at quality 100 and sent under the same "pic_data"
			// key this activity reads its own input from.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resultBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			Intent frameIntent = new Intent(this, FramesActivity.class);
			frameIntent.putExtra("pic_data", data);
			startActivityForResult(frameIntent, FRAME_ACTIVITY);
		}
	}

	@Override
	public void onItemClick(CoverAdapterView<?> parent, View view,
			int position, long id) {
		// Strip position 0 is the no-effect item, so positions shift down by one; for example
		// position 5 gives pos 4, which getPhotoEffects maps to grayScale.
		int pos = position - 1;
		if (pos == -1) {
			resultBmp = orignalBmp;
			picImageView.setImageBitmap(orignalBmp);
		} else {
			// onPostExecute runs on the UI thread, so the view and resultBmp change only once the
			// effect is done; it dismisses the dialog that EffectTask.onPreExecute stored in
			// progressDialog.
			EffectTask task = new EffectTask() {
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					resultBmp = result;
					picImageView.setImageBitmap(resultBmp);
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			};
			task.execute(pos);
		}
	}

	/**
	 * Runs inside EffectTask.doInBackground, off the UI thread, and reads orignalBmp only. Cases 0
	 * to 10 use a PhotoEffects instance; later cases call static helpers with fixed arguments.
	 */
	private Bitmap getPhotoEffects(int item) {
		Bitmap bmp = null;
		PhotoEffects photoEffects = new PhotoEffects();
		switch (item) {
		case 0:
			bmp = photoEffects.highContrast(orignalBmp);
			break;
		case 1:
			bmp = photoEffects.convertToNegative(orignalBmp);
			break;
		case 2:
			bmp = photoEffects.Sepia(orignalBmp);
			break;
		case 3:
			bmp = photoEffects.contrastBW(orignalBmp);
			break;
		case 4:
			bmp = photoEffects.grayScale(orignalBmp);
			break;
		case 5:
			bmp = photoEffects.hue1(orignalBmp);
			break;
		case 6:
			bmp = photoEffects.hue2(orignalBmp);
			break;
		case 7:
			bmp = photoEffects.Aqua(orignalBmp);
			break;
		case 8:
			bmp = photoEffects.getABC(orignalBmp);
			break;
		case 9:
			bmp = photoEffects.getXYZ(orignalBmp);
			break;
		case 10:
			bmp = photoEffects.hue3(orignalBmp);
			break;

		case 11:
			bmp = PhotoEffects.doGamma(orignalBmp, 0.6, 0.6, 0.6);
			break;
		case 12:
			bmp = PhotoEffects.doGamma(orignalBmp, 1.8, 1.8, 1.8);
			break;
		case 13:
			bmp = PhotoEffects.doColorFilter(orignalBmp, 255, 0, 0);
			break;
		case 14:
			bmp = PhotoEffects.doColorFilter(orignalBmp, 0, 255, 0);
			break;
		case 15:
			bmp = PhotoEffects.doColorFilter(orignalBmp, 0, 0, 255);
			break;
		case 16:
			bmp = PhotoEffects.doColorFilter(orignalBmp, 1.5, 1.5, 1.5);
			break;
		case 17:
			bmp = PhotoEffects.doColorFilter(orignalBmp, 0.5, 0.5, 0.5);
			break;
		case 18:
			bmp = PhotoEffects.createSepiaToningEffect(orignalBmp, 10, 10, 9, 0);
			break;
		case 19:
			bmp = PhotoEffects
					.createSepiaToningEffect(orignalBmp, 10, 0, 9, 10);
			break;
		case 20:
			bmp = PhotoEffects
					.createSepiaToningEffect(orignalBmp, 10, 10, 0, 9);
			break;

		case 21:
			bmp = PhotoEffects.decreaseColorDepth(orignalBmp, 32);
			break;
		case 22:
			bmp = PhotoEffects.decreaseColorDepth(orignalBmp, 64);
			break;
		case 23:
			bmp = PhotoEffects.decreaseColorDepth(orignalBmp, 132);
			break;
		case 24:
			bmp = PhotoEffects.createContrast(orignalBmp, 50);
			break;
		case 25:
			bmp = PhotoEffects.doBrightness(orignalBmp, 70);
			break;
		case 26:
			bmp = PhotoEffects.doBrightness(orignalBmp, -70);
			break;
		case 27:
			bmp = PhotoEffects.applyGaussianBlur(orignalBmp);
			break;
		case 28:
			bmp = PhotoEffects.sharpen(orignalBmp, 5.0);
			break;
		case 29:
			bmp = PhotoEffects.applyMeanRemoval(orignalBmp);
			break;
		case 30:
			bmp = PhotoEffects.smooth(orignalBmp, 1);
			break;
		case 31:
			bmp = PhotoEffects.emboss(orignalBmp);
			break;
		case 32:
			bmp = PhotoEffects.engrave(orignalBmp);
			break;
		case 33:
			bmp = PhotoEffects.boost(orignalBmp, 1, 1.0f);
			break;
		case 34:
			bmp = PhotoEffects.boost(orignalBmp, 2, 1.0f);
			break;
		case 35:
			bmp = PhotoEffects.boost(orignalBmp, 3, 1.0f);
			break;

		// Cases 36 to 42 call the same tint with degrees stepping by 50, from 50 to 350.
		case 36:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 50);
			break;
		case 37:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 100);
			break;
		case 38:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 150);
			break;
		case 39:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 200);
			break;
		case 40:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 250);
			break;
		case 41:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 300);
			break;
		case 42:
			bmp = PhotoEffects.ImageProcessor.tintImage(orignalBmp, 350);
			break;

		case 43:
			bmp = PhotoEffects.applyFleaEffect(orignalBmp);
			break;
		case 44:
			bmp = PhotoEffects.applyBlackFilter(orignalBmp);
			break;
		case 45:
			bmp = PhotoEffects.applySnowEffect(orignalBmp);
			break;

		case 46:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFF0000FF);
			break;
		case 47:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFF00FFFF);
			break;
		case 48:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFF444444);
			break;
		case 49:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFF888888);
			break;
		case 50:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFF00FF00);
			break;
		case 51:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFFCCCCCC);
			break;
		case 52:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFFFF00FF);
			break;
		case 53:
			bmp = PhotoEffects.applyShadingFilter(orignalBmp, 0xFFFF0000);
			break;
		case 54:
			bmp = PhotoEffects.applySaturationFilter(orignalBmp, 50);
			break;
		case 55:
			bmp = PhotoEffects.applyHueFilter(orignalBmp, 3);
			break;
		case 56:
			bmp = PhotoEffects.applyHueFilter(orignalBmp, 9);
			break;
		}
		// An index outside 0 to 56 matches no case and returns null, which onPostExecute then
		// shows and stores as the result.
		return bmp;
	}

	/**
	 * The dialog goes into the activity field rather than a task field so the anonymous subclass
	 * in onItemClick can dismiss it when the work ends.
	 */
	private class EffectTask extends AsyncTask<Integer, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FXEffectActivity.this, null,
					"Please Wait... ");
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Only the first parameter is used; onItemClick passes exactly one.
			return getPhotoEffects(params[0]);
		}
	}
}
