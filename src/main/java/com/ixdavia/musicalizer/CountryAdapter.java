package com.ixdavia.musicalizer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdavia.common.common;

public class CountryAdapter extends ArrayAdapter<String> {

	public CountryAdapter(Context context, int iResource, String[] items) {
		super(context, iResource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTypeface(common.g_typeFaceMedium);
		return view;
	}
}
