/*
 * Base for study-screen pages; each subclass defines what refresh() redoes.
 */
package com.zaldenix.voa.activity.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A page of the study screen.
 */
public abstract class StudyBaseFragment extends SherlockFragment {

	public abstract void refresh();
}
