/*
 * Opens the frames screen with a solid-colour photo passed as JPEG bytes. It checks what choosing
 * a frame does to the shown picture, the saved file and the shared file. Frames are chosen through
 * pick, which clicks the cover flow and returns the bitmap that TestPhotos.shown reads from the
 * sketch view. Position 1 lays frames asset 0 over the picture and position 0 takes it off.
 * Sampling (5, 5) for the border and (300, 300) for the middle tells frame from photo.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static com.telveto.photo.editor.effects.photowordtexture.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {
	private static final int PHOTO = Color.rgb(50, 100, 150);
	/** The border colour of frames asset 0. */
	private static final int FIRST_FRAME = Color.rgb(229, 22, 22);
	private FramesActivity frames;
	private ImageView image;

	@Before
	public void openWithPicture() {
		// The save and share tests read the files written on external storage, so it is reported
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("pic_data", TestPhotos.jpeg(TestPhotos.solid(PHOTO)));
		frames = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
		image = frames.findViewById(R.id.sketch_img);
	}

	private Bitmap pick(int position) {
		((CoverFlow) frames.findViewById(R.id.frames_lst)).performItemClick(null, position, position);
		return TestPhotos.shown(image);
	}

	@Test
	public void frameIsLaidOverThePictureAndComesOff() {
		Bitmap framed = pick(1);
		assertColor(FIRST_FRAME, framed.getPixel(5, 5));
		assertColor(PHOTO, framed.getPixel(300, 300));
		// After position 0, the corner that held the border shows the photo colour again.
		assertColor(PHOTO, pick(0).getPixel(5, 5));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void frameItemsHaveASizeOnAnyScreen() {
		CoverFlow flow = frames.findViewById(R.id.frames_lst);
		// Under xxhdpi, the frame item for position 1 must still report a layout width of 300.
		assertEquals(300, flow.getAdapter().getView(1, null, flow).getLayoutParams().width);
	}

	@Test
	public void saveWritesAJpegOfTheChosenSize() throws Exception {
		pick(1);
		frames.findViewById(R.id.save_btn).performClick();
		// Item 1 of the save dialog is expected to write a 1200 by 1200 file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestPhotos.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast text after the "File saved at: " prefix is the saved path, whose folder must
		// be PhotoSketch on external storage.
		String path = ShadowToast.getTextOfLatestToast().substring("File saved at: ".length());
		File saved = new File(path);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoSketch"),
				saved.getParentFile());
		Bitmap bmp = BitmapFactory.decodeFile(path);
		assertEquals(1200, bmp.getWidth());
		assertEquals(1200, bmp.getHeight());
		// At the larger size the border is still found at (10, 10).
		assertColor(FIRST_FRAME, bmp.getPixel(10, 10));
	}

	@Test
	public void shareSendsTheFramedPicture() {
		pick(1);
		frames.findViewById(R.id.share_btn).performClick();
		IntentForResult chooser = shadowOf(frames).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap shared = BitmapFactory.decodeFile(stream.getPath());
		assertColor(FIRST_FRAME, shared.getPixel(5, 5));
		assertColor(PHOTO, shared.getPixel(300, 300));
		// A progress dialog stays up while the chooser is open and must be dismissed when its
		// result comes back.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(frames).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertFalse(progress.isShowing());
	}

	@Test
	public void backCloses() {
		frames.findViewById(R.id.back_btn).performClick();
		assertTrue(frames.isFinishing());
	}
}
