/*
 * Shows the news list with no ad handling: the source adapter is returned unchanged and set
 * directly on the list.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * VIP
 * 
 */
public class VipStrategy extends ShowNewsListContentStrategy {

	@Override
	public void init(ListView lv, BaseAdapter adapter) {
		lv.setAdapter(adapter);
	}


	@Override
	public BaseAdapter buildWorkAdapter(BaseAdapter sAdapter) {
		return sAdapter;
	}




}
