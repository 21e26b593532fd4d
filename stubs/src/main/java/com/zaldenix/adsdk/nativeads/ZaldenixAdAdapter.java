/*
 * Stand-in for the maker's own native-ad list adapter (an ad service; see README). Plain: it keeps
 * the binder and content it is given and shows the wrapped list as it is, with no ad rows.
 */
package com.zaldenix.adsdk.nativeads;

import android.content.Context;
import android.widget.BaseAdapter;

import com.youdao.sdk.nativeads.YouDaoAdAdapter;

import java.util.List;

public class ZaldenixAdAdapter extends YouDaoAdAdapter {
	private ViewBinder viewBinder;
	private AdContent adContent;

	public ZaldenixAdAdapter(Context context, BaseAdapter original, List<Integer> adPositions) {
		super(context, original, adPositions);
	}

	public void setViewBinder(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	public void setAdContent(AdContent adContent) {
		this.adContent = adContent;
	}
}
