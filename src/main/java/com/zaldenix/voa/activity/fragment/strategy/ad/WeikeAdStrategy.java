/*
 * Shows the news list without inserting ads: buildWorkAdapter returns the source adapter as is,
 * init sets it on the list, and the ad hooks are empty.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.widget.BaseAdapter;
import android.widget.ListView;

public class WeikeAdStrategy extends NonVipStrategy {

	@Override
	public void loadAd(BaseAdapter worker) {
		//nothing here
	}

	@Override
	public void refreshAd(ListView listView, BaseAdapter worker) {
	}
	
	@Override
	public void init(ListView lv, BaseAdapter adapter) {
		lv.setAdapter(adapter);
	}

	@Override
	public BaseAdapter buildWorkAdapter(BaseAdapter sAdapter) {
		return sAdapter;
	}
}
