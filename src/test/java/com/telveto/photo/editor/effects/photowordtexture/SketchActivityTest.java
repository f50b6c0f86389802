/*
 * Drives the sketch screen through its photo sources and its overlay, opacity, filter, edit and
 * back controls. open starts the screen with an ImageLocation and returns the photo request the
 * screen issues. answer writes a JPEG into that request's output file, replies OK and waits for
 * the sketch view's drawable to change, so later checks see the new picture. MediaScanner is
 * registered under the media store authority before each test. centre samples the shown bitmap at
 * (300, 300), where overlays are expected to change colour, while (5, 5) is expected to keep the
 * photo colour.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static com.telveto.photo.editor.effects.photowordtexture.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.coverflow.CoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SketchActivityTest {
	private static final int PHOTO = Color.rgb(50, 100, 150);
	private SketchActivity sketch;
	private ImageView image;

	/** The device's media scanner, which the camera request passes its output file through. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every method name gets the same reply: a bundle whose EXTRA_STREAM is a file URI for the
		 * path argument.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining overrides hold no data: queries and types give null, and changes report 0
		 * rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	private IntentForResult open(String location) {
		sketch = Robolectric.buildActivity(SketchActivity.class,
				new Intent().putExtra("ImageLocation", location)).setup().get();
		image = sketch.findViewById(R.id.sketch_img);
		return shadowOf(sketch).getNextStartedActivityForResult();
	}

	/** Writes the photo to the request's output file and answers OK with data. */
	private void answer(IntentForResult request, Bitmap photo, Intent data) throws Exception {
		// The test writes to the output file named in the request, as the camera or picker would.
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			file.write(TestPhotos.jpeg(photo));
		}
		// The current drawable is kept so the wait below ends on the first different drawable,
		// whichever thread sets it.
		Object shown = image.getDrawable();
		shadowOf(sketch).receiveResult(request.intent, Activity.RESULT_OK, data);
		TestPhotos.waitFor(() -> image.getDrawable() != shown);
	}

	private void photo() throws Exception {
		answer(open("from_camera"), TestPhotos.solid(PHOTO), null);
	}

	private Bitmap pick(int flowId, int position) {
		((CoverFlow) sketch.findViewById(flowId)).performItemClick(null, position, position);
		return TestPhotos.shown(image);
	}

	private void click(int id) {
		sketch.findViewById(id).performClick();
	}

	private int centre() {
		return TestPhotos.shown(image).getPixel(300, 300);
	}

	@Test
	public void cameraPhotoIsShownAndCancelCloses() throws Exception {
		IntentForResult request = open("from_camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The camera request must ask for a crop with outputX 600.
		assertEquals("true", request.intent.getStringExtra("crop"));
		assertEquals(600, request.intent.getIntExtra("outputX", 0));
		// An OK reply with no file written counts as no photo: a toast appears, a word pick leaves
		// the controls hidden, and an edit click starts nothing.
		shadowOf(sketch).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(sketch.getString(R.string.no_photo_picked), ShadowToast.getTextOfLatestToast());
		((CoverFlow) sketch.findViewById(R.id.word_fx_lst)).performItemClick(null, 1, 1);
		assertEquals(View.INVISIBLE, sketch.findViewById(R.id.control_layout).getVisibility());
		shadowOf(sketch).clearNextStartedActivities();
		click(R.id.edit_btn);
		assertNull(shadowOf(sketch).getNextStartedActivity());
		// The same request answered with a real file shows the photo.
		answer(request, TestPhotos.solid(PHOTO), null);
		assertColor(PHOTO, centre());
		// An 1800 by 1200 photo is shown at 600 by 400: the width is brought to 600 and the height
		// scaled by the same third.
		answer(request, Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888), null);
		assertEquals(600, TestPhotos.shown(image).getWidth());
		assertEquals(400, TestPhotos.shown(image).getHeight());
		shadowOf(sketch).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(sketch.isFinishing());
	}

	@Test
	public void galleryPhotoIsShown() throws Exception {
		IntentForResult request = open("from_gallery");
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
		// Unlike the camera reply, this pick reply carries a data intent with a saved extra.
		answer(request, TestPhotos.solid(PHOTO), new Intent().putExtra("saved", true));
		assertColor(PHOTO, centre());
	}

	@Test
	public void wordOverlayBlendsAndComesOff() throws Exception {
		photo();
		Bitmap blended = pick(R.id.word_fx_lst, 1);
		// Word item 1 must raise the centre's red by more than 80 over the photo's 50, while the
		// corner keeps the photo colour.
		assertTrue(Color.red(blended.getPixel(300, 300)) > Color.red(PHOTO) + 80);
		assertColor(PHOTO, blended.getPixel(5, 5));
		assertEquals(View.VISIBLE, sketch.findViewById(R.id.control_layout).getVisibility());
		// Item 0 removes the overlay and hides the controls again.
		pick(R.id.word_fx_lst, 0);
		assertColor(PHOTO, centre());
		assertEquals(View.INVISIBLE, sketch.findViewById(R.id.control_layout).getVisibility());
	}

	@Test
	public void textureOverlayAloneAndWithWords() throws Exception {
		photo();
		View words = sketch.findViewById(R.id.word_fx_lst);
		View textures = sketch.findViewById(R.id.texture_fx_lst);
		// The texture button swaps the lists, leaving words gone and textures visible with an
		// animation attached.
		click(R.id.texture_fx_btn);
		assertEquals(View.GONE, words.getVisibility());
		assertEquals(View.VISIBLE, textures.getVisibility());
		assertNotNull(textures.getAnimation());
		Bitmap alone = pick(R.id.texture_fx_lst, 1);
		assertColor(PHOTO, alone.getPixel(5, 5));
		// (110, 110) is a point the texture changes. Adding words must leave it as it was but
		// raise the centre's red by over 50 more, so the two overlays stack.
		int edge = alone.getPixel(110, 110);
		assertTrue(Color.red(edge) > Color.red(PHOTO) + 50);
		Bitmap both = pick(R.id.word_fx_lst, 1);
		assertColor(edge, both.getPixel(110, 110));
		assertTrue(Color.red(both.getPixel(300, 300)) > Color.red(alone.getPixel(300, 300)) + 50);
		click(R.id.word_fx_btn);
		assertEquals(View.VISIBLE, words.getVisibility());
		assertEquals(View.GONE, textures.getVisibility());
	}

	@Test
	public void opacityAppliesOrCancels() throws Exception {
		photo();
		pick(R.id.word_fx_lst, 1);
		SeekBar bar = sketch.findViewById(R.id.alpha_seek);
		// Opacity mode shows the seek bar and apply layout, and disables edit and back until apply
		// or cancel.
		click(R.id.opacity_btn);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, sketch.findViewById(R.id.apply_layout).getVisibility());
		assertFalse(sketch.findViewById(R.id.edit_btn).isEnabled());
		assertFalse(sketch.findViewById(R.id.back_btn).isEnabled());
		// At 255 the overlay is at full strength, and its centre colour is kept for comparison.
		bar.setProgress(255);
		int strong = centre();
		click(R.id.apply_btn);
		assertTrue(sketch.findViewById(R.id.edit_btn).isEnabled());
		assertEquals(View.INVISIBLE, bar.getVisibility());
		click(R.id.opacity_btn);
		// At 10 the centre's red drops by more than 100 before any apply. Cancel must then restore
		// both the previous progress of 255 and the previous colour.
		bar.setProgress(10);
		assertTrue(Color.red(centre()) < Color.red(strong) - 100);
		click(R.id.cancel_btn);
		assertEquals(255, bar.getProgress());
		assertColor(strong, centre());
		assertTrue(sketch.findViewById(R.id.back_btn).isEnabled());
	}

	@Test
	public void eachFilterRedrawsWithItsMode() throws Exception {
		photo();
		pick(R.id.word_fx_lst, 1);
		Set<Integer> looks = new HashSet<>();
		// Each of the five filter dialog entries is applied in turn to the same blend. Five
		// distinct centre colours show that every mode draws differently, and the corner stays the
		// photo colour throughout.
		for (int mode = 0; mode < 5; mode++) {
			click(R.id.filter_btn);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
			looks.add(centre());
			assertColor(PHOTO, TestPhotos.shown(image).getPixel(5, 5));
		}
		assertEquals(5, looks.size());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void coverFlowItemsHaveASizeOnAnyScreen() throws Exception {
		open("from_camera");
		CoverFlow flow = sketch.findViewById(R.id.word_fx_lst);
		// Under xxhdpi, the word item for position 1 must still report a layout width of 300.
		assertEquals(300, flow.getAdapter().getView(1, null, flow).getLayoutParams().width);
	}

	@Test
	public void editGetsTheBlendAndBackCloses() throws Exception {
		photo();
		int blended = pick(R.id.word_fx_lst, 1).getPixel(300, 300);
		// Edit starts EditActivity, not for a result, with the blended picture as JPEG bytes under
		// pic_data.
		click(R.id.edit_btn);
		Intent edit = shadowOf(sketch).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		byte[] data = edit.getByteArrayExtra("pic_data");
		assertColor(blended, BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(300, 300));
		click(R.id.back_btn);
		assertTrue(sketch.isFinishing());
	}
}
