/*
 * Gson model for one image variant: its source plus width and height, all parsed as strings.
 */
package com.telveto.photo.editor.effects.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class Images {
	
	@SerializedName("height")
	public String height;
	
	@SerializedName("source")
	public String source;
	
	@SerializedName("width")
	public String width;
}
