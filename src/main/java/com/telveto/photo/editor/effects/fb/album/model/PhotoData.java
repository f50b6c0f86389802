/*
 * Gson model for one photo entry: the URL of its thumbnail (picture) and of its full-size image
 * (source).
 */
package com.telveto.photo.editor.effects.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class PhotoData {

	@SerializedName("picture")
	public String picture;

	@SerializedName("source")
	public String source;
}
