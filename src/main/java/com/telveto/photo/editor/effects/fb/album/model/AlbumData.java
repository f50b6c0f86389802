/*
 * Gson model for one album entry: each public field is filled from the JSON key named in its
 * annotation. The album owner is nested as a From object, and number-like values such as count
 * stay strings.
 */
package com.telveto.photo.editor.effects.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class AlbumData {

	@SerializedName("id")
	public String id;

	@SerializedName("can_upload")
	public boolean can_upload;

	@SerializedName("cover_photo")
	public String cover_photo;

	@SerializedName("count")
	public String count;

	@SerializedName("created_time")
	public String created_time;

	@SerializedName("from")
	public From from;

	@SerializedName("link")
	public String link;

	@SerializedName("name")
	public String name;

	@SerializedName("privacy")
	public String privacy;

	@SerializedName("type")
	public String type;

	@SerializedName("updated_time")
	public String updated_time;
}
