/*
 * Drives the effect screen under Robolectric with a generated 40 by 40 photo, passed in as JPEG
 * bytes. It picks entries from the effect cover flow and checks the bitmap the sketch view then
 * shows. The pick helper is the shared path: it clicks an item and, for any item above 0, checks
 * the wait dialog and that the view keeps its old bitmap until that dialog closes. The last test
 * calls PhotoEffects methods directly on small bitmaps to check their arithmetic.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FXEffectActivityTest {
	private final PhotoEffects fx = new PhotoEffects();
	private Bitmap photo, tiny;
	private FXEffectActivity activity;
	private ImageView image;

	@Before
	public void open() {
		// Each column gets its own hue (x * 9, so 0 to 351 degrees) and each row shifts saturation
		// and brightness, so nearly every pixel differs and an effect that changes any colour
		// shows up.
		photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 40; y++)
				photo.setPixel(x, y, Color.HSVToColor(new float[] { x * 9f,
						Math.min(1f, y / 20f), Math.min(1f, (40 - y) / 20f) }));
		// The four pixels are given row by row; the top-left one, (200, 30, 100), is the one the
		// arithmetic checks read.
		tiny = Bitmap.createBitmap(new int[] { Color.rgb(200, 30, 100), Color.BLACK,
				Color.WHITE, Color.rgb(60, 120, 180) }, 2, 2, Bitmap.Config.ARGB_8888);
		byte[] jpeg = TestPhotos.jpeg(photo);
		// The photo is replaced by its own JPEG decode, so comparisons use the same lossy pixels
		// the activity decodes from the pic_data extra.
		photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		activity = Robolectric.buildActivity(FXEffectActivity.class,
				new Intent().putExtra("pic_data", jpeg)).setup().get();
		image = activity.findViewById(R.id.sketch_img);
	}

	private Bitmap pick(int item) throws InterruptedException {
		Bitmap before = TestPhotos.shown(image);
		((CoverFlow) activity.findViewById(R.id.fx_effect_lst)).performItemClick(null, item, item);
		// Item 0 is expected to restore the photo with no wait dialog, while every other item
		// works behind one.
		if (item > 0) {
			final ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("Please Wait... ", shadowOf(wait).getMessage().toString());
			assertTrue(wait.isShowing());
			// This must be the same object as before the click: the new result may not appear
			// while the dialog is still up.
			assertTrue(before == TestPhotos.shown(image));
			TestPhotos.waitFor(() -> !wait.isShowing());
		}
		return TestPhotos.shown(image);
	}

	@Test
	public void eachItemShowsItsEffectOfThePhoto() throws Exception {
		// Item 2 must match convertToNegative of the same decoded photo, pixel for pixel.
		assertTrue(pick(2).sameAs(fx.convertToNegative(photo)));
		Bitmap last = pick(0);
		// Each result for items 1 to 57 must keep the 40 by 40 size and differ from both the photo
		// and the item before it. This catches an item that does nothing or repeats its neighbour.
		for (int item = 1; item <= 57; item++) {
			Bitmap shown = pick(item);
			assertEquals(40, shown.getWidth());
			assertEquals(40, shown.getHeight());
			assertFalse("item " + item, shown.sameAs(photo) || shown.sameAs(last));
			last = shown;
		}
		// After all the effects, item 0 must still give the original decode exactly.
		assertTrue(pick(0).sameAs(photo));
	}

	@Test
	public void framesGetsTheResultAndBackCloses() throws Exception {
		Bitmap shown = pick(5);
		// The frames button must start FramesActivity for a result, with the shown effect under
		// pic_data.
		activity.findViewById(R.id.frames_btn).performClick();
		IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FramesActivity.class.getName(), sent.intent.getComponent().getClassName());
		byte[] data = sent.intent.getByteArrayExtra("pic_data");
		Bitmap got = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Fourteen diagonal samples (i = 0, 3, ... 39) of the shown bitmap and of the decoded
		// extra go through assertColor.
		for (int i = 0; i < 40; i += 3)
			TestPhotos.assertColor(shown.getPixel(i, i), got.getPixel(i, i));
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void effectItemsHaveASizeOnAnyScreen() {
		CoverFlow flow = activity.findViewById(R.id.fx_effect_lst);
		// Under xxhdpi, the item view for position 1 must still report a layout width of 300.
		assertEquals(300, flow.getAdapter().getView(1, null, flow).getLayoutParams().width);
	}

	@Test
	public void effectsKeepTheirRules() {
		// Negating twice must give back the exact four pixels.
		assertTrue(fx.convertToNegative(fx.convertToNegative(tiny)).sameAs(tiny));
		// The anti-diagonal crosses every hue column and every brightness row once, and each
		// sample from both grey effects must have equal red, green and blue.
		for (Bitmap grey : new Bitmap[] { fx.grayScale(photo), fx.contrastBW(photo) })
			for (int i = 0; i < 40; i++) {
				int c = grey.getPixel(i, 39 - i);
				assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
			}
		// (200, 30, 100) times 1.5 gives (300, 45, 150), with red clamped to 255.
		assertEquals(Color.rgb(255, 45, 150),
				PhotoEffects.doColorFilter(tiny, 1.5, 1.5, 1.5).getPixel(0, 0));
		assertEquals(Color.rgb(255, 0, 0), PhotoEffects.doColorFilter(tiny, 255, 0, 0).getPixel(0, 0));
		// Adding 70 gives (270, 100, 170), with red clamped to 255. Subtracting 70 on the next
		// line gives (130, -40, 30), with green clamped to 0.
		assertEquals(Color.rgb(255, 100, 170), PhotoEffects.doBrightness(tiny, 70).getPixel(0, 0));
		assertEquals(Color.rgb(130, 0, 30), PhotoEffects.doBrightness(tiny, -70).getPixel(0, 0));
		// The expected values fit rounding each channel to the nearest multiple of the offset.
		// With 64: 200 to 192, 30 to 0, 100 to 128. With 132: 200 rounds to 264 and is clamped to
		// 255, 30 goes to 0 and 100 to 132.
		assertEquals(Color.rgb(192, 0, 128), PhotoEffects.decreaseColorDepth(tiny, 64).getPixel(0, 0));
		assertEquals(Color.rgb(255, 0, 132), PhotoEffects.decreaseColorDepth(tiny, 132).getPixel(0, 0));
		// Each neighbourhood filter below must return a uniform 5 by 5 image unchanged, edges
		// included.
		Bitmap flat = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		flat.eraseColor(Color.rgb(90, 150, 210));
		for (Bitmap same : new Bitmap[] { PhotoEffects.applyGaussianBlur(flat),
				PhotoEffects.sharpen(flat, 5.0), PhotoEffects.applyMeanRemoval(flat),
				PhotoEffects.smooth(flat, 1) })
			assertTrue(same.sameAs(flat));
	}
}
