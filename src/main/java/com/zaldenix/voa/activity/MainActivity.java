/*
 * Shows the article list as the whole screen content and starts the music service on every
 * creation.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zaldenix.voa.activity.fragment.NewsListFragment;
import com.zaldenix.voa.service.MusicService;

/**
 * The start: the article list, with the player service started so that it is on the bus before
 * any study screen opens.
 */
public class MainActivity extends SlidingFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// On recreation the fragment manager restores the list itself, so adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new NewsListFragment()).commit();
		}
		// Starting a service that already runs only delivers another start request; it never makes
		// a second instance.
		startService(new Intent(this, MusicService.class));
	}
}
