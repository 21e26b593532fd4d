/*
 * Builds the study screen for the article in VoaDataManager.voaTemp, then tells the player which
 * list and index to play. onCreate records the article as the latest one and lays out both pages;
 * onPostCreate, which runs after the pages exist, builds a stored list holding this article and
 * posts it.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zaldenix.voa.activity.fragment.StudyBBCTestFragment;
import com.zaldenix.voa.activity.fragmentnew.StudyAudioFragment;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.PlayOneInListEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.VoaDataManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The study screen of VoaDataManager.voaTemp: the audio page above the quiz page. The player
 * service plays the article in the list of the category it was opened from ("source").
 */
public class StudyActivity extends SherlockFragmentActivity {
	private static final int LIST_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Voa voa = VoaDataManager.getInstance().voaTemp;
		setTitle(voa.title);
		// The latest article id is kept in settings under "lately" and is overwritten on each
		// opening.
		ConfigManager.Instance(this).putInt("lately", voa.voaid);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout audioPage = new FrameLayout(this);
		audioPage.setId(View.generateViewId());
		// Zero height with weights 2 and 1 gives the audio page two thirds of the height and the
		// quiz page one third.
		root.addView(audioPage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
		FrameLayout quizPage = new FrameLayout(this);
		quizPage.setId(View.generateViewId());
		root.addView(quizPage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		getSupportFragmentManager().beginTransaction()
				.add(audioPage.getId(), StudyAudioFragment.newInstance())
				.add(quizPage.getId(), new StudyBBCTestFragment()).commit();
	}

	/** After the pages' views exist, as the audio page hears which article plays only then. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Voa voa = VoaDataManager.getInstance().voaTemp;
		// A missing "source" extra reads as 0, meaning the newest articles of all categories; any
		// other value loads the newest of that category.
		int source = getIntent().getIntExtra("source", 0);
		List<Voa> list = source == 0 ? new VoaOp().findDataByPage(LIST_COUNT, 0)
				: new VoaOp().findDataByCategory(LIST_COUNT, source);
		// Starting past the end means not found; a match sets the index, and the last equal voaid
		// wins.
		int position = list.size();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).voaid == voa.voaid) {
				position = i;
			}
		}
		// Example: twenty rows without this article leave position 20, so it is appended and index
		// 20 names it; a found row is swapped for voaTemp so the list holds the very object this
		// screen shows.
		if (position == list.size()) {
			list.add(voa);
		} else {
			list.set(position, voa);
		}
		EventBus bus = EventBus.getDefault();
		// Read before posting, so comparing it by identity with the value read after shows whether
		// the post put up a new sticky event.
		Object playing = bus.getStickyEvent(PlayItemEvent.class);
		bus.post(new PlayOneInListEvent<Voa>(list, position));
		if (playing != null && playing == bus.getStickyEvent(PlayItemEvent.class)) {
			// the service plays this article already: the audio page still needs to hear of it
			bus.post(playing);
		}
	}
}
