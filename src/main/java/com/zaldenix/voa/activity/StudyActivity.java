package com.zaldenix.voa.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The study screen of VoaDataManager.voaTemp.
 */
public class StudyActivity extends SherlockFragmentActivity {
}
