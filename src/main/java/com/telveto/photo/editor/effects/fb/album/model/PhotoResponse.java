/*
 * Gson wrapper holding the list of PhotoData entries under the JSON "data" key.
 */
package com.telveto.photo.editor.effects.fb.album.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoResponse {

	@SerializedName("data")
	public List<PhotoData> data;
}
