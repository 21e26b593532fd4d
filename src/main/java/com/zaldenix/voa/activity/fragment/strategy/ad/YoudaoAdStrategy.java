/*
 * Puts ad rows into the list by wrapping the source adapter in the SDK's ad adapter at the
 * positions given. After that, the only work left is telling the list to redraw.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.youdao.sdk.nativeads.YouDaoAdAdapter;

import java.util.List;

/**
 * Wraps the list in Youdao's ad adapter, with ad rows at the given positions.
 */
public class YoudaoAdStrategy extends NonVipStrategy {
	private final Context mContext;
	private final List<Integer> adpos;

	public YoudaoAdStrategy(Context context, List<Integer> pos) {
		mContext = context;
		adpos = pos;
	}

	@Override
	public void init(ListView lv, BaseAdapter adapter) {
		// Nothing is wrapped here: ads show only if the adapter passed in is the one
		// buildWorkAdapter returned.
		lv.setAdapter(adapter);
	}

	@Override
	public BaseAdapter buildWorkAdapter(BaseAdapter sAdapter) {
		return new YouDaoAdAdapter(mContext, sAdapter, adpos);
	}

	@Override
	public void loadAd(BaseAdapter worker) {
		// the ad adapter shows its ads by itself
	}

	@Override
	public void refreshAd(ListView listView, BaseAdapter worker) {
		worker.notifyDataSetChanged();
	}
}
