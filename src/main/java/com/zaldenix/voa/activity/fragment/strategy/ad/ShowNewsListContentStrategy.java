/*
 * Each list strategy wraps the source adapter into a working adapter, then installs an adapter on
 * the list.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class ShowNewsListContentStrategy {

	public abstract void init(ListView lv, BaseAdapter adapter);
	
	/**
	 * Returns the adapter that init later receives.
	 */
	public abstract BaseAdapter buildWorkAdapter(BaseAdapter sAdapter);
}
