/*
 * Wraps the news list adapter in a ZaldenixAdAdapter that places ad rows at the positions given to
 * the constructor. buildWorkAdapter creates that wrapper, and init gives it a row layout binding
 * and ad content, then sets it on the list. init casts its adapter to ZaldenixAdAdapter, so it
 * needs the adapter returned by buildWorkAdapter.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldenix.adsdk.nativeads.AdContent;
import com.zaldenix.adsdk.nativeads.ZaldenixAdAdapter;
import com.zaldenix.adsdk.nativeads.ViewBinder;
import com.zaldenix.resource.R;
import com.zaldenix.voa.frame.crash.CrashApplication;

import java.util.List;

public class ZaldenixAdStrategy extends NonVipStrategy {
	/**
	 * pos is handed unchanged to ZaldenixAdAdapter in buildWorkAdapter.
	 */
	public ZaldenixAdStrategy(Context context, List<Integer> pos){	
		mContext = context;
		adpos = pos;	
	}	
	/**
	 * Kept for constructing the wrapper adapter in buildWorkAdapter.
	 */
	private Context mContext;
	private List<Integer> adpos;

	@Override
	public void init(ListView lv, BaseAdapter adapter) {
		// bind the ad row layout
		ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_row).
				titleId(R.id.native_title).mainImageId(R.id.native_main_image).build();
		((ZaldenixAdAdapter) adapter).setViewBinder(viewBinder);
		
		// Title, image path and click target are read from the application instance each time init
		// runs, so those fields must already be set.
		String titleContent = CrashApplication.getInstance().description;
		String pic = CrashApplication.getInstance().picUrl;
	
		pic = "http://app.learning.example/dev/"+pic;
		
		String actionUrl = CrashApplication.getInstance().url;
		AdContent adContent = new AdContent.Builder()
		.titleContent(titleContent)
		.mainImageUrl(pic)
		.actionUrl(actionUrl).build();
		
		((ZaldenixAdAdapter) adapter).setAdContent(adContent);
		lv.setAdapter(adapter);
		
	}
	
	@Override
	public BaseAdapter buildWorkAdapter(BaseAdapter sAdapter) {
		// Each call builds a new wrapper around sAdapter.
		return new ZaldenixAdAdapter(mContext,sAdapter,adpos);
	}

	@Override
	public void loadAd(BaseAdapter worker) {
		//nothing here
	}

	@Override
	public void refreshAd(ListView listView, BaseAdapter worker) {
	}
}
