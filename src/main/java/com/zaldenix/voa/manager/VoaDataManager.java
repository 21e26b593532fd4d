/*
 * Holds one process-wide store of the article being studied, the last list and the current
 * article's sentences. It also sets an article's collect flag in the database and tells every
 * registered observer. Sentences come from the local table when it has any. Otherwise fetchDetail
 * requests them, parses the data array and saves the rows; when a callback was given, it also
 * makes them current and passes them on. getNetDetail uses the same fetch only to fill the table.
 */
package com.zaldenix.voa.manager;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.adapter.listener.IObserver;
import com.zaldenix.voa.frame.crash.CrashApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The article being studied, the list read last, its sentences, and the collect state, which it
 * stores and tells every registered observer of.
 */
public class VoaDataManager {
	private static final String TAG = VoaDataManager.class.getSimpleName();
	private static VoaDataManager instance;

	public Voa voaTemp;
	public List<Voa> voasTemp = new ArrayList<Voa>();
	public ArrayList<VoaDetail> voaDetailsTemp = new ArrayList<VoaDetail>();

	/**
	 * registObserser keeps duplicates out; no method here removes an observer, so registered ones
	 * stay referenced for the life of the instance.
	 */
	private final List<IObserver> observers = new ArrayList<IObserver>();

	public interface DetailCallback {
		void onDetail(ArrayList<VoaDetail> details);
	}

	public static synchronized VoaDataManager getInstance() {
		if (instance == null) {
			instance = new VoaDataManager();
		}
		return instance;
	}

	public void registObserser(IObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void addDataToCollection(int voaid) {
		setCollected(voaid, true);
	}

	public void deleteDataByCollection(int voaid) {
		setCollected(voaid, false);
	}

	private void setCollected(int voaid, boolean favourite) {
		new VoaOp().updateFavourite(voaid, favourite);
		// Iterating over a copy means an observer that registers another during the update cannot
		// cause a ConcurrentModificationException.
		for (IObserver observer : new ArrayList<IObserver>(observers)) {
			observer.updateCollectState(voaid, favourite);
		}
	}

	/** Fetches the article's sentences from the server and stores them. */
	public void getNetDetail(Voa voa) {
		fetchDetail(voa, null);
	}

	/** Gives the article's stored sentences, else fetches, stores and gives them. */
	public void setCurrDetail(Voa voa, DetailCallback callback) {
		ArrayList<VoaDetail> stored = new VoaDetailOp().findDataByVoaId(voa.voaid);
		// An empty result means the article was never fetched, so the network path runs. Stored
		// rows are handed over before this method returns; fetched ones arrive later, when Volley
		// delivers the answer.
		if (stored.size() > 0) {
			voaDetailsTemp = stored;
			callback.onDetail(stored);
		} else {
			fetchDetail(voa, callback);
		}
	}

	private void fetchDetail(final Voa voa, final DetailCallback callback) {
		String url = Constant.getServerUrl() + "/detail?voaid=" + voa.voaid;
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ArrayList<VoaDetail> details = new ArrayList<VoaDetail>();
				JSONArray data = response.optJSONArray("data");
				// The null check lets an answer without a data array store and deliver an empty
				// list instead of failing.
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject o = data.optJSONObject(i);
					VoaDetail detail = new VoaDetail();
					// The id comes from the requested article, not from the answer, so rows are
					// always stored under the id that was asked for.
					detail.voaid = voa.voaid;
					detail.order = o.optInt("order");
					detail.startTime = o.optLong("start");
					detail.sentence = o.optString("sentence");
					detail.sentence_cn = o.optString("sentence_cn");
					details.add(detail);
				}
				new VoaDetailOp().saveData(details);
				// With no callback, as from getNetDetail, the rows are only saved and
				// voaDetailsTemp keeps its old value.
				if (callback != null) {
					voaDetailsTemp = details;
					callback.onDetail(details);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed fetch is only logged: nothing is saved and no callback runs.
				Log.e(TAG, "detail of " + voa.voaid + " failed: " + error);
			}
		});
		request.setShouldCache(false);
		CrashApplication.getInstance().getQueue().add(request);
	}
}
