/*
 * Checks that the launcher intent for this package resolves to MainActivity and that each of its
 * three buttons starts the expected screen.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.telveto.photo.editor.effects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensEachPhotoSource() {
		// Limiting the query to this package makes resolveActivity return this app's launcher
		// entry from the manifest.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// Camera and gallery both open SketchActivity. Only the ImageLocation extra, from_camera
		// or from_gallery, tells them apart.
		main.findViewById(R.id.camera_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("from_camera", next.getStringExtra("ImageLocation"));

		main.findViewById(R.id.gallery_btn).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("from_gallery", next.getStringExtra("ImageLocation"));

		// The Facebook button opens the album screen, and no extra is checked for it.
		main.findViewById(R.id.fb_gallery_btn).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(FacebookAlbum.class.getName(), next.getComponent().getClassName());
	}
}
