/*
 * Builds the tutorial list on the puzzlelist layout: it hides the loading view, retitles the
 * screen and adds one tappable row per tutorial level. Each row starts Tutorial with its
 * zero-based level and group -1. onStart and onStop report the screen to EasyTracker.
 */
package com.garvonex.boxslider2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lists the tutorial levels, all open, and starts Tutorial on the one tapped. The tutorial keeps
 * no progress.
 */
public class TutList extends Activity {
	LinearLayout levelList;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.puzzlelist);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.loading).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textView1)).setText("Learning The Ropes");
		levelList = (LinearLayout) findViewById(R.id.levelList);

		App app = (App) getApplicationContext();
		app.loadData();
		if (!app.showAds)
			findViewById(R.id.banner_adview).setVisibility(View.GONE);
		// Group -1 selects the tutorial set, so getLevelCount below counts tutorial levels; each
		// row's intent carries the same -1.
		app.setGroup(-1);

		// Sizes come from 80% of the display width. At 480 px, w is 384, text is 32 px, side
		// padding is 15 and top and bottom padding is 7 after integer division.
		int w = getWindowManager().getDefaultDisplay().getWidth() * 8 / 10;
		for (int i = 0; i < app.getLevelCount(); i++) {
			// The listener can capture only a final copy, not the loop variable i.
			final int level = i;
			TextView tv = new TextView(getApplicationContext());
			tv.setText("Tutorial " + (i + 1));
			tv.setTextColor(Color.WHITE);
			tv.setShadowLayer(3, 0, 0, Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 12);
			tv.setPadding(w / 25, w / 50, w / 25, w / 50);
			// Rows alternate shades as in PuzzleList.
			tv.setBackgroundColor(Color.argb(i % 2 == 0 ? 50 : 25, 0, 0, 0));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TutList.this, Tutorial.class);
					// The label shows i + 1, but Tutorial gets the zero-based index.
					intent.putExtra("level", level);
					intent.putExtra("group", -1);
					startActivity(intent);
				}
			});
			levelList.addView(tv);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
