/*
 * Stand-in for Youdao's native-ad list adapter (an ad service; see README). Plain: it shows the
 * wrapped list as it is, with no ad rows.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class YouDaoAdAdapter extends BaseAdapter {
	private final BaseAdapter original;

	public YouDaoAdAdapter(Context context, BaseAdapter original, List<Integer> adPositions) {
		this.original = original;
		original.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public boolean isAd(int position) {
		return false;
	}

	public int getOriginalPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return original.getCount();
	}

	@Override
	public Object getItem(int position) {
		return original.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return original.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return original.getView(position, convertView, parent);
	}
}
