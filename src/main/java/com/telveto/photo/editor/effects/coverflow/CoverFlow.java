/*
 * Lets the cover-flow Gallery report item clicks through CoverAdapterView.OnItemClickListener:
 * setOnItemClickListener wraps the given listener in a Gallery listener that forwards view,
 * position and id unchanged.
 */
package com.telveto.photo.editor.effects.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The horizontal thumbnail picker: a Gallery whose item clicks reach a
 * CoverAdapterView.OnItemClickListener with this CoverFlow as the parent.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery implements CoverAdapterView<SpinnerAdapter> {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final CoverAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery's own parent argument is typed as AdapterView, so the outer CoverFlow is
				// passed in its place as the CoverAdapterView parent.
				listener.onItemClick(CoverFlow.this, view, position, id);
			}
		});
	}
}
