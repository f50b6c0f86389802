/*
 * Gson model for the nested owner object, holding its id and name.
 */
package com.telveto.photo.editor.effects.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class From {
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("name")
	public String name;
}
