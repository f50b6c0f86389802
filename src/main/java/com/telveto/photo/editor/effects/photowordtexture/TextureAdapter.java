/*
 * Supplies the cover flow with square image items, one per drawable resource id; each item is the
 * boxed id and each item id is its position.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Cover-flow adapter: each item shows one of the drawables at size x size pixels.
 */
@SuppressWarnings("deprecation")
public class TextureAdapter extends BaseAdapter {
	private Context context;
	private int[] drawableIds;
	private int size;

	public TextureAdapter(Context context, int[] drawableIds, int size) {
		this.context = context;
		this.drawableIds = drawableIds;
		this.size = size;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public Object getItem(int position) {
		return drawableIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, but its size, scale type and image are set again on each call
		// so it never keeps an earlier item; FIT_XY stretches a non-square drawable to the square.
		ImageView img = convertView == null ? new ImageView(context)
				: (ImageView) convertView;
		img.setLayoutParams(new Gallery.LayoutParams(size, size));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(drawableIds[position]);
		return img;
	}
}
