/*
 * Feeds album entries to a GridView: each cell shows the album name and a cover thumbnail that
 * ImageLoader fetches from the Graph picture endpoint for the album's cover_photo id. getItem
 * returns null and getItemId 0, so callers such as FacebookAlbum.onItemClick read the album from
 * their own list by position.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.fb.album.model.AlbumData;
import com.telveto.photo.editor.effects.lazyadapter.ImageLoader;

import java.util.List;

public class FacebookAlbumAdapter extends BaseAdapter{
	private Context context;
	private List<AlbumData> items;
	private LayoutInflater inflater;
	private int layoutResource;
	private ImageLoader imageLoader;
	private String accessToken;

	public FacebookAlbumAdapter(Context context, List<AlbumData> items, int layoutResource, String accessToken){
		this.context = context;
		this.items = items;
		this.layoutResource = layoutResource;
		this.accessToken = accessToken;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled cell is reused as is and only refilled below.
		if(v == null){
			v = inflater.inflate(layoutResource, null);
		}
		ImageView img = (ImageView) v.findViewById(R.id.album_img);	
		TextView txt = (TextView) v.findViewById(R.id.album_txt);
		
		txt.setText(items.get(position).name);
		// Set visible explicitly because FacebookPhotoAdapter hides this same view in the same
		// item layout.
		txt.setVisibility(View.VISIBLE);
		
		Log.e(getClass().getSimpleName(), "CoverPhoto: " +items.get(position).cover_photo);
		
		// Builds the thumbnail request from the cover_photo id plus type=thumbnail and the token
		// as a query parameter; a null token is appended as the text "null".
		String url = "https://graph.facebook.com/"+items.get(position).cover_photo
				+ "/picture?type=thumbnail&access_token=" + accessToken;
		imageLoader.DisplayImage(url, img);

		return v;
	}

}
