/*
 * Gson wrapper holding the list of albums under the JSON "data" key.
 */
package com.telveto.photo.editor.effects.fb.album.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumResponse {
	
	@SerializedName("data")
	public List<AlbumData> data;
}
