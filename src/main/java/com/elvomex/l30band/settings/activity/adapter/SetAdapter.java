/*
 * Feeds a list from a fixed array, one row per name. A row shows the set_item_selected marker only
 * when its position equals index.
 */
package com.elvomex.l30band.settings.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvomex.l31band.R;

/**
 * List of names (countries, languages) with a marker on the selected row.
 */
public class SetAdapter extends BaseAdapter {
	private Context mContext;
	private String[] names;
	/**
	 * The value -1 matches no position, so no row is marked until setIndex is called. Because
	 * setIndex does not redraw, the caller must refresh the list afterwards.
	 */
	private int index = -1;

	public SetAdapter(Context context, String[] names) {
		this.mContext = context;
		this.names = names;
	}

	/**
	 * Marks the row at index as selected.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of failing.
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when one is given. The marker's visibility is set on every call
		// either way, so a reused row never keeps an old mark.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.set_item, parent, false);
		}
		((TextView) view.findViewById(R.id.set_item_text)).setText(names[position]);
		view.findViewById(R.id.set_item_selected).setVisibility(
				position == index ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
