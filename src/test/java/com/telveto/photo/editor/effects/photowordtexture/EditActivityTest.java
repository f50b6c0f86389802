/*
 * Robolectric tests of EditActivity on a 32x32 JPEG whose left half is red (200,60,60) and right
 * half blue (40,80,160), split between columns 15 and 16. Each test picks a tool, moves the seek
 * bar and reads pixels of the shown image on row 16: column 4 for colour changes, and the red
 * difference across the split for sharpening and blur. Apply and cancel are checked against the
 * colour captured before any change.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.jhlabs.filter.GaussianFilter;
import com.telveto.photo.editor.effects.jhlabs.filter.SharpenFilter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	/**
	 * Every tool button, each of which must be enabled again after apply or cancel.
	 */
	private static final int[] TOOLS = { R.id.back_btn, R.id.fx_btn, R.id.saturation_btn,
			R.id.blur_btn, R.id.brightness_btn, R.id.sharpness_btn, R.id.contrast_btn };
	private EditActivity activity;
	private SeekBar bar;
	private int before;

	@Before
	public void setUp() {
		Bitmap src = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.rgb(40, 80, 160));
		int[] left = new int[16 * 32];
		Arrays.fill(left, Color.rgb(200, 60, 60));
		src.setPixels(left, 0, 16, 0, 0, 16, 32);
		activity = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("pic_data",
				TestPhotos.jpeg(src))).setup().get();
		bar = activity.findViewById(R.id.seekbar);
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
		// The reference colour at (4,16) is read after JPEG decoding, so later checks compare
		// against the decoded value rather than the exact red.
		before = shown(4);
	}

	@Test
	public void brightnessContrastAndSaturationPreviewLive() {
		// Progress 295 is expected to add 40 to each channel, and 357 to scale by 1.2 and subtract
		// 26; saturation 0 must leave the three channels within 2 of each other.
		slide(R.id.brightness_btn, 295);
		assertRgb(shown(4), before, 1, 40);
		click(R.id.edit_cancel_btn);
		slide(R.id.contrast_btn, 357);
		assertRgb(shown(4), before, 1.2f, -26);
		click(R.id.edit_cancel_btn);
		slide(R.id.saturation_btn, 0);
		int grey = shown(4);
		assertEquals(Color.red(grey), Color.green(grey), 2);
		assertEquals(Color.red(grey), Color.blue(grey), 2);
	}

	@Test
	public void sharpnessAndBlurRunWhenTheFingerLifts() throws Exception {
		int edge = edge();
		// Sharpness changes nothing while the bar is dragged, and the edge must grow by more than
		// 20 only after the finger lifts.
		slide(R.id.sharpness_btn, 3);
		assertEquals(edge, edge());
		lift();
		assertTrue(edge() > edge + 20);
		// Moving the bar back to 0 and lifting must undo the sharpening, since brightness 255
		// afterwards has to show the original edge.
		bar.setProgress(0);
		activity.onStopTrackingTouch(bar);
		click(R.id.edit_apply_btn);
		slide(R.id.brightness_btn, 255);
		assertEquals(edge, edge());
		click(R.id.edit_cancel_btn);
		slide(R.id.blur_btn, 6);
		lift();
		assertTrue(edge() < edge - 20);
	}

	@Test
	public void applyKeepsTheChangeAndCancelDropsIt() {
		slide(R.id.brightness_btn, 295);
		click(R.id.edit_apply_btn);
		for (int id : TOOLS)
			assertTrue(activity.findViewById(id).isEnabled());
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
		// A second +40 after apply builds on the first for +80, and cancel drops only the pending
		// one.
		slide(R.id.brightness_btn, 295);
		assertRgb(shown(4), before, 1, 80);
		click(R.id.edit_cancel_btn);
		assertRgb(shown(4), before, 1, 40);
		for (int id : TOOLS)
			assertTrue(activity.findViewById(id).isEnabled());
	}

	@Test
	public void backClosesAndFxSendsTheLatestResult() {
		slide(R.id.brightness_btn, 295);
		click(R.id.edit_apply_btn);
		// The fx button must hand on the applied image as JPEG bytes under pic_data.
		click(R.id.fx_btn);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FXEffectActivity.class.getName(), sent.getComponent().getClassName());
		byte[] data = sent.getByteArrayExtra("pic_data");
		assertRgb(BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(4, 4), before, 1, 40);
		click(R.id.back_btn);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void filtersBlurAndSharpenAnEdge() {
		int[] step = new int[16];
		for (int i = 0; i < 16; i++)
			step[i] = i % 8 < 4 ? 0xff646464 : 0x80969696;
		GaussianFilter gauss = new GaussianFilter();
		// Radius 0 takes the copy path, so the output must equal the input.
		gauss.setRadius(0);
		assertArrayEquals(step, gauss.filter(step, 8, 2));
		gauss.setRadius(2);
		int[] blurred = gauss.filter(step, 8, 2);
		assertTrue(Color.red(blurred[3]) > 100 && Color.red(blurred[12]) < 150);
		assertEquals(0x80, Color.alpha(blurred[12]));
		// Sharpening pushes the two sides apart where the blur pulled them together, and both
		// results keep alpha 0x80.
		int[] sharp = new SharpenFilter().filter(step, 8, 2);
		assertTrue(Color.red(sharp[3]) < 100 && Color.red(sharp[12]) > 150);
		assertEquals(0x80, Color.alpha(sharp[12]));
		int[] flat = new int[16];
		Arrays.fill(flat, 0xff808080);
		// A flat image must come back unchanged, since the sharpen weights sum to 1.
		assertArrayEquals(flat, new SharpenFilter().filter(flat, 8, 2));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void slide(int tool, int progress) {
		click(tool);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
		bar.setProgress(progress);
	}

	private void lift() throws InterruptedException {
		activity.onStopTrackingTouch(bar);
		// Lifting the finger must show a "Wait..." progress dialog, and the test waits until it is
		// dismissed before reading pixels.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Wait...", shadowOf(dialog).getMessage().toString());
		TestPhotos.waitFor(() -> !dialog.isShowing());
	}

	private int shown(int x) {
		return TestPhotos.shown(activity.findViewById(R.id.sketch_img)).getPixel(x, 16);
	}

	private int edge() {
		// Positive while the left half is redder; it grows with sharpening and shrinks with blur.
		return Color.red(shown(15)) - Color.red(shown(16));
	}

	private static void assertRgb(int actual, int base, float scale, int add) {
		int[] shifts = { 16, 8, 0 };
		// Each channel of base is scaled, rounded, offset and capped at 255, then compared with a
		// tolerance of 3.
		for (int s : shifts)
			assertEquals(Math.min(255, Math.round(((base >> s) & 0xff) * scale) + add),
					(actual >> s) & 0xff, 3);
	}
}
