package com.telveto.photo.editor.effects.coverflow;

import android.view.View;
import android.widget.Adapter;

/**
 * A view whose items come from an adapter and can be clicked; CoverFlow is the one such view.
 */
public interface CoverAdapterView<T extends Adapter> {

	public interface OnItemClickListener {
		void onItemClick(CoverAdapterView<?> parent, View view, int position,
				long id);
	}
}
