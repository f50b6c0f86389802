/*
 * Feeds photo entries to the same GridView and item layout that FacebookAlbumAdapter uses, but
 * shows only the image, loaded by ImageLoader from each entry's picture field. getItem returns
 * null and getItemId 0, so FacebookAlbum.onItemClick reads the photo from its own list by
 * position.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveto.photo.editor.effects.R;
import com.telveto.photo.editor.effects.fb.album.model.PhotoData;
import com.telveto.photo.editor.effects.lazyadapter.ImageLoader;

import java.util.List;

public class FacebookPhotoAdapter extends BaseAdapter{
	private Context context;
	private List<PhotoData> items;
	private LayoutInflater inflater;
	private int layoutResource;
	private ImageLoader imageLoader;
	private String accessToken;
	
	public FacebookPhotoAdapter(Context context, List<PhotoData> items, int layoutResource, String accessToken){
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
		// Photo cells carry no caption, so the label the album grid shows is hidden here.
		txt.setVisibility(View.GONE);
		// The picture value goes to the loader as it is, with no token added, unlike the album
		// adapter's cover URL.
		String url = items.get(position).picture;
		imageLoader.DisplayImage(url, img);
		return v;
	}

}
