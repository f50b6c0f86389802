/*
 * Loads a photo from the camera, the gallery or a crop of a given URI, blends optional word and
 * texture overlays onto it, and passes the result on for editing. Each source is asked to write a
 * 600 by 600 JPEG crop into a temporary file, and onActivityResult hands that file to a background
 * task whose bitmap becomes the shared base in orignal, result and bottomBmp. Picks in two cover
 * flows load overlay bitmaps and set the isWordFX and isTextureFX flags. Every seek bar change
 * rebuilds result from bottomBmp by drawing the active overlays with the current PorterDuff mode
 * at the bar's progress as alpha. The flags, overlays and filter mode are redrawn by moving the
 * bar down one step and back, and overlays are drawn only after the photo has loaded.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.coverflow.CoverAdapterView;
import com.telveto.photo.editor.effects.coverflow.CoverFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SketchActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener,
		View.OnClickListener,
		CoverAdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Last progress value seen by onProgressChanged; it is static, so all instances of this
	 * activity share it.
	 */
	private static int alpha;
	private ImageView sketchImageView;
	/**
	 * Bitmap currently shown and sent to EditActivity; it is the loaded photo itself until the
	 * first redraw replaces it with a composited copy.
	 */
	private Bitmap result;
	private SeekBar alphaBar;
	/**
	 * Unmodified base that every redraw copies from, so changing the opacity or filter never
	 * stacks blends from earlier redraws.
	 */
	public Bitmap bottomBmp;
	public Bitmap orignal;
	/**
	 * Set by the cover-flow picks and read by onProgressChanged to decide which overlays to draw.
	 */
	private boolean isTextureFX = false, isWordFX = false;
	private String[] word_texture, texture_fx;
	private CoverFlow wordFXCoverFlow,
			textureFXCoverFlow;
	public Bitmap topWordBmp;
	private RelativeLayout controlLayout;

	private LinearLayout optionLayout, applyLayout;

	private Button backButton, editButton, filterButton, opacityButton,
			applyButton, cancelButton;

	/**
	 * Blend mode used for both overlays; the filter dialog changes it, and it starts as ADD.
	 */
	private PorterDuff.Mode filterMode;

	private RadioGroup textureGroup;

	public Bitmap topTextureBmp;

	private String imageLocation;
	private Animation pushUpIn, pushUpOut, pushDownIn, pushDownOut;

	/**
	 * Thumbnail size passed to the adapters, cover-flow item spacing, and the seek bar value saved
	 * when the opacity panel opens so that cancel can restore it.
	 */
	private int density, space, oldOpacity;

	/**
	 * Request codes that onActivityResult uses to tell the three photo sources apart.
	 */
	private final int TAKE_PICTURE = 1, PICK_PICTURE = 2, PICK_FB_PICTURE = 3;
	protected final int outputX = 600, outputY = 600, aspectX = 1,
			aspectY = 1;
	/**
	 * With return_data false, the picker writes the cropped image to the EXTRA_OUTPUT file instead
	 * of returning it in the reply intent, which is why every result branch reads getTempFile().
	 */
	protected final boolean return_data = false, scale = true,
			faceDetection = true, circleCrop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sketch_layout);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density and cover-flow spacing are listed for low, medium, high and extra-high screens;
		// any other density scales the same way.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			density = 150;
			space = -30;
			Log.e("Density", "" + space);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = 100;
			space = -20;
			Log.e("Density", "" + space);
			break;
		case DisplayMetrics.DENSITY_LOW:
			density = 75;
			space = -15;
			Log.e("Density", "" + space);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = 200;
			space = -40;
			Log.e("Density", "" + space);
			break;
		default:
			density = metrics.densityDpi * 5 / 8;
			space = -density / 5;
			break;
		}
		AssetManager assetManager = getAssets();
		try {
			// Asset file names listed here are indexed by the cover-flow position minus one in
			// getWordTexture and getTextureFX.
			word_texture = assetManager.list("word_texture");
			texture_fx = assetManager.list("texture_fx");
		} catch (IOException e) {
			e.printStackTrace();
		}

		filterMode = PorterDuff.Mode.ADD;

		pushDownIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
		pushDownOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);

		pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		pushUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

		textureGroup = (RadioGroup) findViewById(R.id.texture_group);
		textureGroup.setOnCheckedChangeListener(this);

		controlLayout = (RelativeLayout) findViewById(R.id.control_layout);

		optionLayout = (LinearLayout) findViewById(R.id.options_layout);
		applyLayout = (LinearLayout) findViewById(R.id.apply_layout);

		backButton = (Button) findViewById(R.id.back_btn);
		editButton = (Button) findViewById(R.id.edit_btn);
		filterButton = (Button) findViewById(R.id.filter_btn);
		opacityButton = (Button) findViewById(R.id.opacity_btn);
		applyButton = (Button) findViewById(R.id.apply_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);

		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		opacityButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		wordFXCoverFlow = (CoverFlow) findViewById(R.id.word_fx_lst);
		wordFXCoverFlow.setSpacing(space);
		wordFXCoverFlow
				.setOnItemClickListener((CoverAdapterView.OnItemClickListener) this);
		TextureAdapter wordAdapter = new TextureAdapter(this,
				ResourceModel.WORD_FX_ITEMS, density);
		wordFXCoverFlow.setAdapter(wordAdapter);

		textureFXCoverFlow = (CoverFlow) findViewById(R.id.texture_fx_lst);
		textureFXCoverFlow.setSpacing(space);
		textureFXCoverFlow
				.setOnItemClickListener((CoverAdapterView.OnItemClickListener) this);
		TextureAdapter textureAdapter = new TextureAdapter(this,
				ResourceModel.TEXTURE_FX_ITEMS, density);
		textureFXCoverFlow.setAdapter(textureAdapter);

		sketchImageView = (ImageView) findViewById(R.id.sketch_img);

		alphaBar = (SeekBar) findViewById(R.id.alpha_seek);
		alphaBar.setOnSeekBarChangeListener(this);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		imageLocation = intent.getStringExtra("ImageLocation");

		// The "ImageLocation" extra picks the photo source; any other value starts no request and
		// leaves the screen without a photo.
		if (imageLocation.equals("from_camera")) {
			takeCameraPhoto();
		} else if (imageLocation.equals("from_gallery"))
			takeGalleryPhoto();
		else if (imageLocation.equals("from_facebook")) {
			takeFacebookPhoto(uri);
		}

	}

	/**
	 * Asks the system crop activity to cut the given image to a square and write it to the temp
	 * file; its reply comes back with PICK_FB_PICTURE.
	 */
	private void takeFacebookPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", !faceDetection);
		startActivityForResult(intent, PICK_FB_PICTURE);
	}

	/**
	 * Decodes the word overlay at the given index from the word_texture assets; it returns null
	 * when opening the asset fails.
	 */
	private Bitmap getWordTexture(int position) {
		InputStream is;
		Bitmap bmp = null;
		try {
			is = getAssets().open("word_texture/" + word_texture[position]);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Same as getWordTexture but reads from the texture_fx asset folder.
	 */
	private Bitmap getTextureFX(int position) {
		InputStream is;
		Bitmap bmp = null;
		try {
			is = getAssets().open("texture_fx/" + texture_fx[position]);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Starts the camera with the same square-crop extras and temp-file output as the other
	 * sources.
	 */
	private void takeCameraPhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", !faceDetection);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Opens the external image picker with crop extras; setAction and setData come last and
	 * replace the earlier type with the media-store URI.
	 */
	private void takeGalleryPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", !faceDetection);
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PICTURE);
	}

	private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";
	private static final String EFFECTS_PURCHASED = "effects_purchased";

	/**
	 * The same file path is reused for every request, so a new photo overwrites the previous one.
	 */
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {

		File file = null;

		if (isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				// createNewFile does nothing if the file already exists, so an earlier photo can
				// remain until the picker overwrites it.
				file.createNewFile();
			} catch (IOException e) {
				Toast.makeText(this, R.string.fileIOIssue, Toast.LENGTH_LONG)
						.show();
			}
		}

		// Returns null when external storage is not mounted
		return file;
	}

	private boolean isSDCARDMounted() {

		String status = Environment.getExternalStorageState();

		return (status.equals(Environment.MEDIA_MOUNTED));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (TAKE_PICTURE):
			if (resultCode == Activity.RESULT_OK) {
				// The camera writes the photo to the temp file given as EXTRA_OUTPUT and usually
				// answers with no intent or one without extras, so only an empty file means no photo.
				File tempFile = getTempFile();
				// An empty file after RESULT_OK means the camera wrote nothing, so a toast is
				// shown and the activity stays open.
				if (tempFile.length() == 0) {
					Log.w(getClass().getName(),
							"Empty photo file, but RESULT_OK, from camera!");
					Toast.makeText(SketchActivity.this,
							R.string.no_photo_picked, Toast.LENGTH_SHORT).show();
				} else {
					processPhotoUpdate(tempFile);
				}
			} else {
				// Cancelling the camera closes this screen, because no photo exists to work on.
				finish();
			}

			break;

		case (PICK_PICTURE):
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					Log.w(getClass().getName(),
							"Null data, but RESULT_OK, from image picker!");
					Toast.makeText(SketchActivity.this,
							R.string.no_photo_picked, Toast.LENGTH_SHORT).show();
				} else {
					Bundle extras = data.getExtras();
					// A reply without extras loads nothing, and the activity stays open without a
					// photo.
					if (extras != null) {
						File tempFile = getTempFile();
						processPhotoUpdate(tempFile);
					}
				}
			} else {
				finish();
			}

			break;
		case (PICK_FB_PICTURE):
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					Log.w(getClass().getName(),
							"Null data, but RESULT_OK, from image picker!");
					Toast.makeText(SketchActivity.this,
							R.string.no_photo_picked, Toast.LENGTH_SHORT).show();
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						File tempFile = getTempFile();
						processPhotoUpdate(tempFile);
					}
				}
			} else {
				// On cancel, the caller gets RESULT_OK with fb_pic_status false, so it can tell
				// that no photo came back.
				Intent intent = new Intent();
				intent.putExtra("fb_pic_status", false);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Runs ProcessProfilePhotoTask on the temp file in the background, sized by outputX, and
	 * installs its bitmap when it finishes.
	 */
	private void processPhotoUpdate(File tempFile) {
		ProcessProfilePhotoTask task = new ProcessProfilePhotoTask(outputX) {

			@Override
			protected void onPostExecute(final Bitmap result) {
				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
				boolean isPurchased = prefs.getBoolean(EFFECTS_PURCHASED,
						false);

				// All three fields point to one bitmap, and redraws later replace result with
				// fresh copies of bottomBmp.
				orignal = result;
				SketchActivity.this.result = result;
				bottomBmp = result;
				if(bottomBmp==null){
					Log.e("onPostExecute:", "bottomBmp is null");
				}
				if(orignal==null){
					Log.e("onPostExecute:", "orignal is null");
				}
				sketchImageView.setImageBitmap(orignal);
				// Controls stay hidden until an overlay is picked in a cover flow.
				controlLayout.setVisibility(View.INVISIBLE);

				System.gc();
				Log.e("SketchActivity", "Processphoto done");

			};
		};

		task.execute(tempFile);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		alpha = progress;
		if (bottomBmp == null) {
			Log.e("onProgressChanged()", "bottomBmp is null");
		}
		// A mutable ARGB_8888 copy is needed because Canvas can only draw into mutable bitmaps,
		// and bottomBmp itself must stay unchanged.
		result = bottomBmp.copy(Bitmap.Config.ARGB_8888, true);

		Canvas c = new Canvas();
		c.setBitmap(result);

		c.drawBitmap(bottomBmp, 0, 0, null);

		// The word layer is drawn before the texture layer, so the texture blends over the word
		// result; both use the same mode and alpha.
		if (isWordFX) {
			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(filterMode));
			// Each overlay fills a rectangle of its own size from the top-left corner, so an
			// overlay smaller than the photo covers only that corner area.
			p.setShader(new BitmapShader(topWordBmp, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			// Progress is used directly as Paint alpha, where 0 makes the overlay invisible and
			// 255 fully opaque.
			p.setAlpha(progress);
			c.drawRect(0, 0, topWordBmp.getWidth(), topWordBmp.getHeight(), p);
		}

		if (isTextureFX) {
			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(filterMode));
			p.setShader(new BitmapShader(topTextureBmp, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			p.setAlpha(progress);
			c.drawRect(0, 0, topTextureBmp.getWidth(),
					topTextureBmp.getHeight(), p);
		}

		sketchImageView.setImageBitmap(result);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Replaces the caller's matrix with the entries of negMat, which ColorMatrix.set requires to
	 * hold 20 values, and returns a mutable copy redrawn onto itself through the resulting color
	 * filter.
	 */
	private Bitmap applyMatrix(Bitmap sampleBitmap, ColorMatrix matrix,
			float[] negMat) {
		matrix.set(negMat);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
		Bitmap rBitmap = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);
		Canvas myCanvas = new Canvas(rBitmap);
		myCanvas.drawBitmap(rBitmap, 0, 0, paint);
		return rBitmap;
	}

	/**
	 * Returns a new ARGB_8888 bitmap with every pixel's alpha set to alphaValue and its RGB kept;
	 * for example, 0x80FF8040 with alphaValue 200 becomes 0xC8FF8040.
	 */
	private Bitmap createNewImage(Bitmap bmp, int alphaValue) {
		int m_width = bmp.getWidth();
		int m_height = bmp.getHeight();
		int[] pixels = new int[m_width * m_height];

		bmp.getPixels(pixels, 0, m_width, 0, 0, m_width, m_height);
		int x, y;
		// scan through all pixels
		for (y = 0; y < m_height; ++y) {
			for (x = 0; x < m_width; ++x) {
				// get pixel color
				int index = y * m_width + x;
				int R = (pixels[index] >> 16) & 0xff;
				int G = (pixels[index] >> 8) & 0xff;
				int B = (pixels[index]) & 0xff;
				// replace the alpha channel
				pixels[index] = (alphaValue << 24) | (R << 16) | (G << 8) | B;
			}
		}

		return Bitmap.createBitmap(pixels, 0, m_width, m_width, m_height,
				Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Preferences from getPreferences are private to this activity, so the purchase flag lives
		// under this activity's own name.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		boolean isPurchased = prefs.getBoolean(EFFECTS_PURCHASED, false);

		 // Position 0 stands for no effect; it shows the original and hides the opacity bar.
		 int i = position - 1;
	        if (i == -1) {
	            sketchImageView.setImageBitmap(orignal);
	            alphaBar.setVisibility(View.INVISIBLE);
	            alphaBar.setEnabled(false);
	        } else {
	            if (isPurchased) {
	                // isWordFX is not set here, so the loaded word layer is drawn only if a
	                // cover-flow pick has already turned that flag on.
	                topWordBmp = getWordTexture(i);

	                // Setting 126 and then 127 forces two change callbacks, so the redraw happens
	                // even when the bar is already at 127.
	                alphaBar.setProgress(126);
	                alphaBar.setProgress(127);

	                alphaBar.setVisibility(View.VISIBLE);
	                alphaBar.setEnabled(true);
	            } else {
	                // only the first five textures are free
	                if (i < 5) {

	                    topWordBmp = getWordTexture(i);

	                    alphaBar.setProgress(126);
	                    alphaBar.setProgress(127);

	                    alphaBar.setVisibility(View.VISIBLE);
	                    alphaBar.setEnabled(true);
	                }
	            }
	        }
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == editButton && result != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			Intent intent = new Intent(SketchActivity.this, EditActivity.class);
			intent.putExtra("pic_data", data);
			startActivity(intent);
		} else if (v == filterButton) {

			selectFilters();
		} else if (v == opacityButton) {
			setOpacity();
		} else if (v == applyButton) {
			applyOpacity();

		} else if (v == cancelButton) {
			cancelOpacity();
		}
	}

	/**
	 * Restoring oldOpacity triggers a redraw at that value when it differs from the current one,
	 * undoing changes made while the panel was open.
	 */
	private void cancelOpacity() {
		alphaBar.setProgress(oldOpacity);
		editButton.setEnabled(true);
		backButton.setEnabled(true);

		alphaBar.setVisibility(View.INVISIBLE);
		applyLayout.setVisibility(View.INVISIBLE);
		optionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the current opacity and only swaps the apply panel back for the options panel.
	 */
	private void applyOpacity() {
		editButton.setEnabled(true);
		backButton.setEnabled(true);

		alphaBar.setVisibility(View.INVISIBLE);
		applyLayout.setVisibility(View.INVISIBLE);
		optionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves the current opacity for cancelOpacity and disables edit and back, so the user must
	 * apply or cancel first.
	 */
	private void setOpacity() {
		oldOpacity = alphaBar.getProgress();

		editButton.setEnabled(false);
		backButton.setEnabled(false);

		alphaBar.setVisibility(View.VISIBLE);
		applyLayout.setVisibility(View.VISIBLE);
		optionLayout.setVisibility(View.INVISIBLE);
	}

	private void selectFilters() {
		String[] FILTERS = { "Addition Filter", "Darken Filter",
				"Lighten Filter", "Overlay Filter", "Screen Filter", };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Filters");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(FILTERS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				switch (which) {
				case 0:
					filterMode = PorterDuff.Mode.ADD;
					// Stepping the bar down and back up fires onProgressChanged so that the new
					// mode is drawn; at progress 0 the first call stays at 0, so the bar ends at
					// 1.
					alphaBar.setProgress(alphaBar.getProgress() - 1);
					alphaBar.setProgress(alphaBar.getProgress() + 1);
					break;
				case 1:
					filterMode = PorterDuff.Mode.DARKEN;

					alphaBar.setProgress(alphaBar.getProgress() - 1);
					alphaBar.setProgress(alphaBar.getProgress() + 1);
					break;

				case 2:
					filterMode = PorterDuff.Mode.LIGHTEN;

					alphaBar.setProgress(alphaBar.getProgress() - 1);
					alphaBar.setProgress(alphaBar.getProgress() + 1);
					break;
				case 3:
					filterMode = PorterDuff.Mode.OVERLAY;

					alphaBar.setProgress(alphaBar.getProgress() - 1);
					alphaBar.setProgress(alphaBar.getProgress() + 1);
					break;
				case 4:
					filterMode = PorterDuff.Mode.SCREEN;

					alphaBar.setProgress(alphaBar.getProgress() - 1);
					alphaBar.setProgress(alphaBar.getProgress() + 1);
					break;

				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Handles picks from both cover flows; each flow's position 0 turns its overlay off, and any
	 * other position loads that overlay and turns it on.
	 */
	@Override
	public void onItemClick(
			CoverAdapterView<?> parent,
			View v, int position, long id) {
		int i = position - 1;
		if (parent == wordFXCoverFlow) {
			if (i == -1) {
				sketchImageView.setImageBitmap(orignal);
				isWordFX = false;
			} else {
				topWordBmp = getWordTexture(i);
				isWordFX = true;
			}
		} else if (parent == textureFXCoverFlow) {
			if (i == -1) {
				sketchImageView.setImageBitmap(orignal);
				isTextureFX = false;
			} else {
				topTextureBmp = getTextureFX(i);
				isTextureFX = true;
			}
		}

		// The controls stay shown while at least one overlay is active and the photo has loaded.
		// Otherwise the plain original is shown again.
		if ((isWordFX || isTextureFX) && bottomBmp != null) {
			// This nudge redraws with the new overlay set at roughly the current opacity.
			alphaBar.setProgress(alphaBar.getProgress() - 1);
			alphaBar.setProgress(alphaBar.getProgress() + 1);
			controlLayout.setVisibility(View.VISIBLE);
		} else {
			sketchImageView.setImageBitmap(orignal);
			controlLayout.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == textureGroup) {
			switch (checkedId) {
			// Only one cover flow is visible at a time; the word flow slides in downward and the
			// texture flow slides in upward.
			case R.id.word_fx_btn:
				textureFXCoverFlow.startAnimation(pushDownOut);
				textureFXCoverFlow.setVisibility(View.GONE);
				wordFXCoverFlow.startAnimation(pushDownIn);
				wordFXCoverFlow.setVisibility(View.VISIBLE);

				break;

			case R.id.texture_fx_btn:
				wordFXCoverFlow.startAnimation(pushUpOut);
				wordFXCoverFlow.setVisibility(View.GONE);
				textureFXCoverFlow.startAnimation(pushUpIn);
				textureFXCoverFlow.setVisibility(View.VISIBLE);
				break;
			}
		}

	}
}
