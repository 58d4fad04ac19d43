package com.dalvitro.homematic.dragndrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a list of texts in rows of the layout itemLayouts[0] (text in the TextView textViewIds[0]).
 * A drop moves a row to another position, a remove takes it out of the list.
 */
public final class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {

	private int[] mIds;
	private int[] mLayouts;
	private LayoutInflater mInflater;
	private ArrayList<String> mContent;

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] textViewIds, ArrayList<String> content) {
		mInflater = LayoutInflater.from(context);
		mIds = textViewIds;
		mLayouts = itemLayouts;
		mContent = content;
	}

	public int getCount() {
		return mContent.size();
	}

	public String getItem(int position) {
		return mContent.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayouts[0], parent, false);
		}
		((TextView) convertView.findViewById(mIds[0])).setText(mContent.get(position));
		return convertView;
	}

	// Eintrag entfernen
	public void onRemove(int which) {
		mContent.remove(which);
		notifyDataSetChanged();
	}

	// Eintrag von "from" nach "to" verschieben
	public void onDrop(int from, int to) {
		String temp = mContent.remove(from);
		mContent.add(to, temp);
		notifyDataSetChanged();
	}
}
