/*
 * Adds two ad hooks to the list strategy: loadAd gets the working adapter, refreshAd gets the list
 * view too.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A strategy that mixes ads into the list: loadAd when the list is first set up, refreshAd on
 * later resumes.
 */
public abstract class NonVipStrategy extends ShowNewsListContentStrategy {

	public abstract void loadAd(BaseAdapter worker);

	public abstract void refreshAd(ListView listView, BaseAdapter worker);
}
