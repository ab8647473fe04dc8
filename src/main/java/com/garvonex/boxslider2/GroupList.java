/*
 * Shows the game's puzzle groups in four lists: a tutorial entry plus easy, medium and hard
 * groups. onCreate runs a rating-prompt countdown kept in shared preferences, wires the rate,
 * later and back buttons, loads app data, adds the tutorial entry and calls buildLvl. buildLvl
 * turns app.groupStatus into lock flags and adds one GroupCategory per group, with a touch handler
 * that either vibrates (locked) or selects the group and opens PuzzleList. Once built is set,
 * onResume reloads the data and rebuilds the lists, so progress made elsewhere shows on return.
 */
package com.garvonex.boxslider2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class GroupList extends Activity {

	private static final String PREFS_NAME = "REMINDERS";
	LinearLayout levelListT;
	LinearLayout levelListE;
	LinearLayout levelListM;
	LinearLayout levelListH;

	ImageView back;
	RelativeLayout loading;

	App app;
	Vibrator vibrator;
	ScrollView sv;
	int myWidth;
	/**
	 * Set by buildLvl; onResume rebuilds only after it is true, so it never touches the lists
	 * before onCreate has filled them once.
	 */
	boolean built = false;
	/**
	 * One flag per group index, where true means locked; buildLvl refills it on every build.
	 */
	ArrayList<Boolean> groupLock = new ArrayList<Boolean>();

	/** Build the group list */

	public void buildLvl (int w) {
		// Cleared first so a rebuild from onResume does not append a second set of flags.
		// app.groupStatus needs at least getGroupCount() entries, because groupLock.get(i) is read
		// for each group.
		groupLock.clear();
		String[] arr = app.groupStatus;

		for(int x = 0; x < arr.length; x++) {
			// Only the value 1 unlocks a group, so "0" or "2" both lock it. A non-numeric entry
			// makes parseInt throw NumberFormatException.
			if( Integer.parseInt( arr[x] ) == 1 ) {
				groupLock.add(false);
			} else {
				groupLock.add(true);
			}
		}

		built = true;
		// Only the three difficulty lists are emptied. The tutorial entry in levelListT is added
		// once in onCreate and has to survive rebuilds.
		levelListE.removeAllViews();
		levelListM.removeAllViews();
		levelListH.removeAllViews();

		for ( int i = 0; i < app.getGroupCount(); i ++ ) {
			// A final copy of i is needed because the touch listener captures it.
			final int groupIndex = i;

			// For example, if EASY_COUNT were 10 and MEDIUM_COUNT 20, group 15 would be yellow and
			// go to levelListM. MEDIUM_COUNT therefore acts as an end index, not a count of medium
			// groups.
			int color = Color.RED;
			if( groupIndex < App.EASY_COUNT )
				color = Color.GREEN;
			else if( groupIndex < App.MEDIUM_COUNT )
				color = Color.YELLOW;

			GroupCategory x = new GroupCategory( getApplicationContext(), app.getGroupName( i ), groupLock.get(i), app.getGroupScore( i ), i, app.starsNeeded[i], app.totalStars, app.getGroupMax( i ), color );

			x.setClickable(true);

			if( groupLock.get( i ) ) {
				x.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent m) {
						if (m.getAction() == MotionEvent.ACTION_UP) {
							// A 250 ms buzz on release tells the player the group is locked.
							// Returning false leaves the event unconsumed.
							vibrator.vibrate(250);

						} 
						return false;
					}

				});			
			} else {
				x.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent m) {
						if (m.getAction() == MotionEvent.ACTION_UP) {
							// The group is stored in app before PuzzleList starts. The loading
							// overlay stays visible until onResume hides it on return.
							app.setGroup(groupIndex);
							loading.setVisibility(View.VISIBLE);
							Intent intent = new Intent(GroupList.this, PuzzleList.class);
							intent.putExtra("group", groupIndex);
							startActivity(intent);
						} 
						return false;
					}

				});
			}

			if( i < App.EASY_COUNT )
				levelListE.addView(x);
			else if( i < App.MEDIUM_COUNT )
				levelListM.addView(x);
			else 
				levelListH.addView(x);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.grouplist);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// get counter
		int count = settings.getInt("next", 5);

		// get if clicked
		boolean clicked = settings.getBoolean("clicked", false);

		// count down only until the user has rated
		if( !clicked  ) {

			// "next" defaults to 5, so stored values run 4, 3, 2, 1, 0 and the sixth opening shows
			// the prompt, then resets to 5. The countdown stops for good once rate has been
			// clicked.
			if( count == 0 ) {

				showRater();

				// reset left
				editor.putInt("next", 5);

			}  else {

				// decrement
				editor.putInt("next", count-1);

			}

			// commit changes to settings
			editor.commit();

		}

		// rate button
		Button rate = (Button) findViewById(R.id.rate);

		// later left button
		Button later = (Button) findViewById(R.id.later);

		// set buttons on click listeners
		rate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// set boolean for clicked rate
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();

				// mark as clicked
				editor.putBoolean("clicked", true);

				// commit changes to settings
				editor.commit();
				// Rating marks "clicked" and grants 3 hints. Later only hides the prompt, so the
				// countdown keeps running.
				app.addHints(3);

				// send them to store
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.garvonex.boxslider2")));

				findViewById(R.id.rater).setVisibility(View.GONE);
			}

		});

		later.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				findViewById(R.id.rater).setVisibility(View.GONE);

			}
		});

		// bind the back button
		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();					
			}

		});

		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		sv = (ScrollView) findViewById(R.id.scrollView1);
		levelListT = (LinearLayout) findViewById(R.id.levelListt);
		levelListE = (LinearLayout) findViewById(R.id.levelListe);
		levelListM = (LinearLayout) findViewById(R.id.levelListm);
		levelListH = (LinearLayout) findViewById(R.id.levelListh);

		// The cast requires the application object to be an App, or it throws ClassCastException.
		app = (App)getApplicationContext();
		app.loadData();
		
		if(!app.showAds) {
			findViewById(R.id.banner_adview).setVisibility(View.GONE);
		}

		app.loadData();

		GroupCategory x = new GroupCategory( getApplicationContext(), "Learning The Ropes", Color.BLUE );
		x.setClickable(true);

		x.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(GroupList.this, TutList.class);
					startActivity(intent);
				} 
				return false;
			}

		});

		levelListT.addView(x);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Display display = getWindowManager().getDefaultDisplay(); 
		// Eighty percent of the screen width, e.g. 720 px gives 576.
		myWidth = display.getWidth()*8/10;
		buildLvl(myWidth);
	}

	//shows the rater
	private void showRater(){
		findViewById(R.id.rater).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are paired across onStart and onStop, so each visible period of this
		// screen is reported to analytics.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the overlay shown when a group was tapped, once the user comes back from
		// PuzzleList.
		loading.setVisibility(View.GONE);

		if( built ) {
			app.loadData();
			buildLvl(myWidth);
		}
	}

}
