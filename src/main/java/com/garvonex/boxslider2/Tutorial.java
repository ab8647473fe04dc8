/*
 * Runs the in-game tutorial. A looping frame animation plays over the puzzle until the OK button
 * hides it, and the PuzzleScreen2 view builds the starting level from the intent's "level" and
 * "group" extras. The view reports progress back through the handler: code 3 opens the score panel
 * with stars, and code 6 opens a final panel whose Continue button closes the activity. The
 * Continue and replay buttons and the options menu drive the view through nextLevel, reset and
 * resetAttempts. onResume rereads the sound preference before resuming the view, and onPause
 * pauses it.
 */
package com.garvonex.boxslider2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Random;

public class Tutorial extends Activity {
	public static final String PREFS_NAME = "MyLevelsFile";
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in int before widening to
	 * long.
	 */
	static final long DAY = 24 * 60 * 60 * 1000;

	PuzzleScreen2 game;
	Vibrator vibrator;
	TextView skipTime;
	RelativeLayout gameLayout;
	RelativeLayout scoreLayout, hintLayout;
	Bitmap star, starEmpty;
	Button replayButton, backButton, nextButton;
	LinearLayout starsLL;
	ImageView refresh, muteButton, hintButton, completedImg, undoButton;
	ImageView startAni;
	
	int group;
	
	boolean running = true;
	TextView levelText;
	Random r = new Random();
	int lvl = 0, maxLevel;
	long lastSkipTime;
	int hintMove = 0;
	
	boolean muteSound = false, muteMusic = false;

	AnimationDrawable mframeAnimation = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,         
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tutty);
		
		//Set up frame animation; first and last frames are held longer
		ImageView img = (ImageView)findViewById(R.id.aniimg);
		// Frames play in array order; one loop lasts 2*1500 + 11*250 = 5750 ms.
		int[] anires = new int[]{R.drawable.tutani0001, R.drawable.tutani0002, R.drawable.tutani0003, R.drawable.tutani0004,  
								 R.drawable.tutani0005,R.drawable.tutani0006,R.drawable.tutani0007, R.drawable.tutani0008, 
								 R.drawable.tutani0009, R.drawable.tutani0010, R.drawable.tutani0011, R.drawable.tutani0012, R.drawable.tutani0013};  
		int reasonableDuration = 250;  
		mframeAnimation = new AnimationDrawable();  
		// Not one-shot, so the animation repeats until its container is hidden.
		mframeAnimation.setOneShot(false);  
		for (int x : anires){  
			// Compares resource IDs, so the held frames are tutani0001 and tutani0013 wherever
			// they sit in the array.
			if(x == R.drawable.tutani0013 || x == R.drawable.tutani0001){
		    // The cast requires these drawables to be bitmaps, otherwise it throws
		    // ClassCastException.
		    mframeAnimation.addFrame(((BitmapDrawable) getResources().getDrawable(x)), 1500);
			}
			else
		    mframeAnimation.addFrame(((BitmapDrawable) getResources().getDrawable(x)), reasonableDuration);  
		   } 
		img.setImageDrawable(mframeAnimation);  
	 
		// The restart flag rewinds to the first frame before start().
		mframeAnimation.setVisible(true, true);  
		mframeAnimation.start();
		
		//Button to remove animation
		Button bb = (Button)findViewById(R.id.okbutton);
		bb.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Hides the whole overlay container, not just the animated image.
				findViewById(R.id.ani).setVisibility(View.GONE);
			}
		});
		
		star = BitmapFactory.decodeResource(this.getResources(),	R.drawable.pointstar);
		starEmpty = BitmapFactory.decodeResource(this.getResources(), R.drawable.pointstarempty);
		starsLL = (LinearLayout)findViewById(R.id.starsLL);
		completedImg = (ImageView)findViewById(R.id.imageView3);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The intent must carry extras or getExtras() returns null; a missing "level" or "group"
		// reads as 0.
		Bundle b = getIntent().getExtras();
		lvl = b.getInt("level");
		group = b.getInt("group");
	
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		levelText = (TextView) findViewById(R.id.levelText);

		gameLayout = (RelativeLayout)findViewById(R.id.gameLayout);
		scoreLayout = (RelativeLayout)findViewById(R.id.scoreLayout);
		hintLayout = (RelativeLayout)findViewById(R.id.hintLayout);
		// These panels and toolbar icons are not used in the tutorial, so they start hidden.
		scoreLayout.setVisibility(View.GONE);
		hintLayout.setVisibility(View.GONE);

		refresh = (ImageView)findViewById(R.id.refresh);
		muteButton = (ImageView)findViewById(R.id.mute);
		hintButton = (ImageView)findViewById(R.id.hints);
		undoButton = (ImageView)findViewById(R.id.undo);
		refresh.setVisibility(View.GONE);
		muteButton.setVisibility(View.GONE);
		hintButton.setVisibility(View.GONE);
		undoButton.setVisibility(View.GONE);

		nextButton = (Button) findViewById(R.id.nextButton);
		backButton = (Button) findViewById(R.id.levelSelect);
		replayButton = (Button) findViewById(R.id.replayButton);
		nextButton.setText("Continue");
		backButton.setText("Quit Tutorial");

		game = (PuzzleScreen2) findViewById(R.id.view1);
		
		
		
		// Requires the manifest's application class to be App, or the cast fails.
		App app = (App)this.getApplicationContext();
		app.loadData();
		app.setGroup(-1);
		
		game.setGroup(group);
		// The view posts its events to this handler, which updates the score panel.
		game.setHandler(handler);
		game.setVibrator(vibrator);
		game.setApp(app);
		
		if (!app.showAds)
			findViewById(R.id.banner_adview).setVisibility(View.GONE);
		// Levels are 0-based internally but shown 1-based: lvl 0 displays "Tutorial 1".
		levelText.setText("Tutorial " + (lvl + 1));
		game.buildLevel(lvl);

		nextButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restores full opacity to the title, which the handler dims to alpha 100.
				levelText.setTextColor(Color.argb(255, 255, 255, 255));
				game.nextLevel();
				game.resetAttempts();
				// The label is read back from the view, so it follows whatever level nextLevel
				// moved to.
				levelText.setText("Tutorial " + (game.getLevel() + 1));
				scoreLayout.setVisibility(View.GONE);
			}
		});

		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		replayButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				levelText.setTextColor(Color.argb(255, 255, 255, 255));
				// Replays the current level rather than advancing.
				game.reset();
				game.resetAttempts();
				scoreLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A missing preference defaults to true, meaning unmuted; this runs on each resume, so setting
	 * changes apply on return.
	 */
	private void getPrefs() {
		// Get the app's shared preferences
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Music and sound are muted when their preferences are off
		muteMusic = !app_preferences.getBoolean("musicPref", true);
		muteSound = !app_preferences.getBoolean("soundPref", true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		getPrefs();
		// Mute is applied before resume so the view starts with the current setting.
		game.setMute(muteSound);
		game.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		game.pause();
	}
	
	// The Handler that gets information back from the game view
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 2 go to the base Handler, whose default handleMessage does nothing.
			if (msg.what == 1) {
				super.handleMessage(msg);
			} else if (msg.what == 2) {
				super.handleMessage(msg);
			} else if (msg.what == 3) {
				// Level complete: show the score with stars

				nextButton.setEnabled(false);
				levelText.setTextColor(Color.argb(100, 255, 255, 255));

				scoreLayout.setVisibility(View.VISIBLE);
				
				// Clears stars from an earlier completion so they don't pile up.
				starsLL.removeAllViews();
				
				// Star i is filled when score >= i: a score of 2 gives two filled and one empty, 0
				// or less gives three empty, and above 3 gives three filled.
				int score = msg.arg1;

				for(int i=1; i<=3; i++)
				{
					ImageView iv = new ImageView(getApplicationContext());
					if(score >= i)
						iv.setImageBitmap(star);
					else
						iv.setImageBitmap(starEmpty);
					
					starsLL.addView(iv);
				}
				 
				// Continue stays disabled while the panel is rebuilt and is enabled again at the
				// end.
				nextButton.setEnabled(true);

			} else if(msg.what == 6)
			{
				 // All tutorial levels complete: continue closes the tutorial
				 nextButton.setEnabled(false);
				 levelText.setTextColor(Color.argb(100, 255, 255, 255));

				 scoreLayout.setVisibility(View.VISIBLE);
				 nextButton.setText("Continue");
				 // Replaces the onCreate listener, so Continue now finishes the activity instead
				 // of calling nextLevel.
				 nextButton.setOnClickListener(new Button.OnClickListener() {
					 @Override
					 public void onClick(View arg0) {
					  finish();	 
					 }
				 });
				 // Quit is hidden because Continue now exits.
				 backButton.setVisibility(View.GONE);
				 
				 nextButton.setEnabled(true); 
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, pairing with the activity's visible
		// lifetime.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Quit finishes the activity; Cancel or tapping outside (the
		// dialog is cancelable) keeps the puzzle running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you wish to quit this puzzle?")
					.setCancelable(true)
					.setPositiveButton("Quit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// do nothing
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			// Consume the key so the activity waits for the dialog's answer
			return true;
		}
		// All other keys get default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tutmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.back:
			finish();
			break;
		// Same effect as the replay button, minus hiding the score panel.
		case R.id.refresh:
			game.reset();
			game.resetAttempts();
			break;
		default:
			break;
		}
		// Returns true for every item, so unmatched items are consumed too.
		return true;
	}
}
