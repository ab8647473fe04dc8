package com.garvonex.boxslider2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the musicPref, soundPref and hapticPref check boxes, stored in the default
 * shared preferences that Puzzle and Tutorial read on resume.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
