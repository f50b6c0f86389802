/*
 * Start screen whose three buttons share one click handler: the Facebook button opens
 * FacebookAlbum, and each other button opens SketchActivity with an ImageLocation extra naming
 * where the photo comes from.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telveto.photo.editor.effects.R;

/**
 * Start screen: the photo comes from the camera, the gallery or a Facebook album.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private Button cameraButton, galleryButton, fbGalleryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		cameraButton = (Button) findViewById(R.id.camera_btn);
		galleryButton = (Button) findViewById(R.id.gallery_btn);
		fbGalleryButton = (Button) findViewById(R.id.fb_gallery_btn);

		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		fbGalleryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == fbGalleryButton) {
			startActivity(new Intent(this, FacebookAlbum.class));
		} else {
			// Any clicked view that is not the Facebook button arrives here, and every one other
			// than the camera button is sent as "from_gallery".
			Intent intent = new Intent(this, SketchActivity.class);
			intent.putExtra("ImageLocation", v == cameraButton ? "from_camera"
					: "from_gallery");
			startActivity(intent);
		}
	}
}
