/*
 * Runs one puzzle level on screen: it hosts the PuzzleScreen2 view, wires the toolbar, score panel
 * and hint panel to it, and reacts to the view's events through a Handler keyed on msg.what. A
 * finished level is scored, saved through App and may unlock the next level. A finished group
 * turns the panel into an exit screen. Button presses call into the game view (next, replay, undo,
 * restart, hint) and then set which buttons look enabled. Lifecycle callbacks are passed on to
 * Chartboost, the analytics tracker, background music and the game view's pause and resume. The
 * launching Intent must carry "level" and "group" extras.
 */
package com.garvonex.boxslider2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Random;

public class Puzzle extends Activity {

	PuzzleScreen2 game;

	boolean running = true;

	Random random = new Random();

	/**
	 * Zero-based level index within the current group; it is shown plus one in levelText and is
	 * reloaded from game.level after each Next press.
	 */
	int lvl = 0;

	int hintMove = 0;

	/**
	 * True while hints for the current level are locked; showHint then opens the unlock panel
	 * instead of using a hint.
	 */
	boolean hintLock;

	// Undo
	ImageView undoButton;

	Button nextButton, replayButton, backButton;

	ImageView hintButton;

	ImageView refresh;
	
	App app;

	TextView levelText, hintText, hintTextCount;

	Button hintYes, hintNo, hintStore;

	RelativeLayout scoreLayout, hintLayout, gameLayout;

	LinearLayout starsLL, tinter;

	/**
	 * Decoded once in onCreate and reused for the stars of every score panel.
	 */
	Bitmap star, starEmpty;

	ImageView settingsButton, startAni, completedImg;

	RotateAnimation anim, anim2;

	public static final String PREFS_NAME = "MyLevelsFile";

	int group, maxLevel;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity, the main thread; the game view posts to it, and each what code below picks a
	 * UI reaction.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// Codes 1 and 2 only fall through to the default handling.
				super.handleMessage(msg);
			} else if (msg.what == 2) {


				super.handleMessage(msg);
			} else if (msg.what == 3) {
				// Level completed: show the score panel and store the result

				nextButton.setEnabled(false);
				// Controls are disabled and dimmed to alpha 100 of 255 while the panel is up; the
				// Next and Replay listeners restore them.
				refresh.setEnabled(false);
				levelText.setTextColor(Color.argb(100, 255, 255, 255));
				refresh.setAlpha(100);
				
				hintButton.setEnabled(false);
				hintButton.setAlpha(100);
				
				undoButton.setEnabled(false);
				undoButton.setAlpha(100);
				
				// arg1 is the star count; 3 is treated as the top score and earns the gold cube
				// image.
				int score = msg.arg1;

				if (score == 3) {
					completedImg.setImageDrawable(getResources().getDrawable(
							R.drawable.goldcube));
				} else {
					completedImg.setImageDrawable(getResources().getDrawable(
							R.drawable.lvlcompletedimg));
				}
				// Spins the completion image about its centre without end, starting one second
				// after the panel appears.
				anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(2500);
				anim.setStartOffset(1000);
				completedImg.startAnimation(anim);

				starsLL.removeAllViews();

				// One view per star slot. For a score of 2, slots 1 and 2 get filled stars and
				// slot 3 an empty one.
				for (int i = 1; i <= 3; i++) {
					ImageView star = new ImageView(getApplicationContext());
					if (score >= i) {

						AnimationSet set = new AnimationSet(true);
						star.setImageBitmap(Puzzle.this.star);

						// Scale from 1.0 to 1.0 keeps the size fixed, so filled stars only turn
						// one full clockwise circle.
						Animation animation = new ScaleAnimation(1.0f, 1.0f,
								1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						set.addAnimation(animation);
						Animation animation1 = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						set.addAnimation(animation1);

						set.setRepeatCount(0);
						set.setDuration(1250);
						// Staggers the stars by 500 ms per slot, so they start at 0, 500 and 1000
						// ms.
						set.setStartTime(AnimationUtils
								.currentAnimationTimeMillis() + (i - 1) * 500);
						set.setInterpolator(new AccelerateDecelerateInterpolator());
						set.setFillAfter(true);
						star.setAnimation(set);
					} else {

						star.setImageBitmap(Puzzle.this.starEmpty);
						AnimationSet set = new AnimationSet(true);
						// Empty stars shrink to 75 percent and turn counter-clockwise; fill-after
						// keeps them at the smaller size.
						Animation animation = new ScaleAnimation(1.0f, 0.75f,
								1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						set.addAnimation(animation);
						Animation animation1 = new RotateAnimation(0, -360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						set.addAnimation(animation1);

						set.setRepeatCount(0);
						set.setDuration(1250);
						set.setStartTime(AnimationUtils
								.currentAnimationTimeMillis() + (i - 1) * 500);
						set.setInterpolator(new AccelerateDecelerateInterpolator());
						set.setFillAfter(true);
						star.setAnimation(set);

					}
					starsLL.addView(star);

				}

				// Data is reloaded before reading the group's level strings, and the array is then
				// edited in place before saveData.
				app.loadData();
				String[] levels = app.getLevel(group);
				
				// A stored score only rises. Stored "1" with score 3 becomes "3"; stored "3" with
				// score 2 stays "3".
				if (score > Integer.parseInt(levels[lvl])) {
					levels[lvl] = score + "";
				}

				// Unlock the next level if it is still locked
				if (lvl < levels.length -1) {
					// A negative entry marks a locked level and "0" marks unlocked with no stars.
					// The last level of the group has no next entry, so nothing is unlocked there.
					if (Integer.parseInt(levels[lvl+1]) < 0) {
						levels[lvl +1 ] = "0";
					}
				}
				
				

				app.saveData();

				// The panel is revealed only after the result is written.
				tinter.setVisibility(View.VISIBLE);
				scoreLayout.setVisibility(View.VISIBLE);
				nextButton.setEnabled(true);
			}
			else if (msg.what == 6) {
				// Whole group completed

				nextButton.setEnabled(false);
				refresh.setEnabled(false);
				levelText.setTextColor(Color.argb(100, 255, 255, 255));
				refresh.setAlpha(100);
				
				hintButton.setEnabled(false);
				hintButton.setAlpha(100);
				
				undoButton.setEnabled(false);
				undoButton.setAlpha(100);
				
				// Replay, level select and stars are hidden, leaving a single exit button.
				replayButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				starsLL.setVisibility(View.GONE);
				completedTextImg.setImageDrawable(getResources().getDrawable(R.drawable.groupcompleted));		
				nextButton.setText("Continue");
				// The Next listener is replaced, so from here that button only closes the
				// activity.
				nextButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				nextButton.setEnabled(true);
				tinter.setVisibility(View.VISIBLE);
				scoreLayout.setVisibility(View.VISIBLE);
			}
			else if (msg.what == 8) {
				// A move was made, so undo becomes available
				if (!game.allowHint) {
					hintButton.setEnabled(false);
					hintButton.setAlpha(100);
				}
				// Undo becomes available after any move. The hint button is dimmed when the game
				// view reports that hints are not allowed.
				undoButton.setEnabled(true);
				undoButton.setAlpha(255);
			}
			else if (msg.what == 9) {

				// Code 9 shows the panel and updates the stored maximum level; arg2 carries the
				// index of the level that was finished.
				nextButton.setEnabled(false);
				refresh.setEnabled(false);
				levelText.setTextColor(Color.argb(100, 255, 255, 255));
				refresh.setAlpha(100);	
				hintButton.setEnabled(false);
				hintButton.setAlpha(100);
				undoButton.setEnabled(false);
				undoButton.setAlpha(100);
				
				tinter.setVisibility(View.VISIBLE);
				scoreLayout.setVisibility(View.VISIBLE);
				// Temporarily one past the finished level, so it can be compared with the stored
				// maximum, and restored below.
				lvl = msg.arg2 + 1;
				SharedPreferences settings = getSharedPreferences(
						PREFS_NAME, 0);
				
				String levelID = "maxLevel";
				// Group 0 uses the key "maxLevel", and other groups add their number, so group 2
				// uses "maxLevel2"; App keeps each group's level states under "level" and the number.
				if (group > 0) {
					levelID += group;
				}
				
				// The stored maximum is read first, so a fresh screen does not lower it.
				maxLevel = settings.getInt(levelID, 0);
				// The stored maximum grows by one, not to lvl. With arg2 4, lvl is 5; a stored 3
				// becomes 4, and a stored 5 stays unchanged.
				if (lvl > maxLevel) {
					maxLevel += 1;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(levelID, maxLevel);
					editor.commit();
				}
				lvl--;
				nextButton.setEnabled(true);
			}
		}

	};

	Vibrator vibrator;
	
	Chartboost cb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title window feature must be requested before setContentView, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.puzzle);


		
		cb = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		cb.onCreate(this, appId, appSignature, null);
		// Caches an interstitial ahead of time so Next can show one at once on every fifth level.
		cb.cacheInterstitial();
		
		// The on-screen back control asks for confirmation before leaving, like the hardware back
		// key.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Puzzle.this);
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

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		
		star = BitmapFactory.decodeResource(getResources(),
				R.drawable.pointstar);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


		starEmpty = BitmapFactory.decodeResource(getResources(),
				R.drawable.pointstarempty);

		// The application object is cast to App, so the manifest must declare App as the
		// application class.
		app = (App) getApplicationContext();
		app.loadData();
			
		if (!app.showAds) {
			findViewById(R.id.banner_adview).setVisibility(View.GONE);
		}

		// Grab assets and setup variables
		Bundle extras = getIntent().getExtras();
		// getIntent().getExtras() must not be null; a missing key reads as 0, which means the
		// first level or the first group.
		lvl = extras.getInt("level");
		group = extras.getInt("group");

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		tinter = (LinearLayout) findViewById(R.id.tinter);
		starsLL = (LinearLayout) findViewById(R.id.starsLL);
		completedImg = (ImageView) findViewById(R.id.imageView4);

		completedTextImg = (ImageView) findViewById(R.id.imageView3);

		refresh = (ImageView) findViewById(R.id.refresh);		
		settingsButton = (ImageView) findViewById(R.id.mute);
		hintYes = (Button) findViewById(R.id.hintYes);
		hintNo = (Button) findViewById(R.id.hintNo);
		hintStore = (Button) findViewById(R.id.hintStore);
		hintButton = (ImageView) findViewById(R.id.hints);
		hintText = (TextView) findViewById(R.id.hintText);
		hintTextCount = (TextView) findViewById(R.id.hintTextCount);
		undoButton = (ImageView) findViewById(R.id.undo);
		// Undo starts disabled because no move has been made yet.
		undoButton.setEnabled(false);
		undoButton.setAlpha(100);

		levelText = (TextView) findViewById(R.id.levelText);

		gameLayout = (RelativeLayout) findViewById(R.id.gameLayout);
		scoreLayout = (RelativeLayout) findViewById(R.id.scoreLayout);
		scoreLayout.setVisibility(View.GONE);
		
		hintLayout = (RelativeLayout) findViewById(R.id.hintLayout);
		hintLayout.setVisibility(View.GONE);

		nextButton = (Button) findViewById(R.id.nextButton);
		replayButton = (Button) findViewById(R.id.replayButton);
		backButton = (Button) findViewById(R.id.levelSelect);
		
		app.setGroup(group);
		
		
		// The lock state is read for the starting level. Only the locked icon is set here because
		// the layout supplies the default icon.
		hintLock = app.isHintLocked(lvl);
		if (hintLock) {
			hintButton.setImageDrawable(getResources().getDrawable(
					R.drawable.hintlock));
		}


		// Group, handler, vibrator and app are given to the view before buildLevel starts the
		// first level.
		game = (PuzzleScreen2) findViewById(R.id.view1);
		game.setGroup(group);
		game.setHandler(handler);
		game.setVibrator(vibrator);
		game.setApp(app);

		// Group 0, level 0 reads "Level 1 - 1".
		levelText.setText("Level " + (group+1) + " - " + (lvl + 1));
		game.buildLevel(lvl);

		// Restores the controls that code 3 dimmed and advances the game view. Undo stays off
		// because the new level has no moves.
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				
				levelText.setTextColor(Color.argb(255, 255, 255, 255));
				refresh.setEnabled(true);
				refresh.setAlpha(255);
				hintButton.setEnabled(true);
				hintButton.setAlpha(255);
				undoButton.setEnabled(false);
				undoButton.setAlpha(100);
				

				// The game view advances first, so lvl and the hint-lock lookup use the new level.
				game.nextLevel();
				game.resetAttempts();
				
				lvl = game.level;

				hintLock = app.isHintLocked(lvl);
				if (hintLock) {
					hintButton.setImageDrawable(getResources().getDrawable(
							R.drawable.hintlock));
				} else {
					hintButton.setImageDrawable(getResources().getDrawable(
							R.drawable.hint));
				}

				levelText.setText("Level " + (group+1) + " - "
						+ (game.getLevel() + 1));

				scoreLayout.setVisibility(View.GONE);
				tinter.setVisibility(View.GONE);
				
				// Uses the zero-based index, so levels 0, 5, 10 (shown as 1, 6, 11) trigger an
				// interstitial when ads are on.
				if ( game.getLevel() % 5 == 0 && app.showAds ) {
					cb.showInterstitial();

				}
			}

		});

		// Replays the same level, with the attempt count cleared, and closes the panel.
		replayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				levelText.setTextColor(Color.argb(255, 255, 255, 255));
				refresh.setEnabled(true);
				refresh.setAlpha(255);
				hintButton.setEnabled(true);
				hintButton.setAlpha(255);
				undoButton.setEnabled(false);
				undoButton.setAlpha(100);
				
				
				game.reset();
				game.resetAttempts();

				scoreLayout.setVisibility(View.GONE);
				tinter.setVisibility(View.GONE);
				
				
				
			}

		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		// Any undo dims the hint button. Undo stays enabled only while the game view still reports
		// stored moves.
		undoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				game.undo();
				hintButton.setEnabled(false);
				hintButton.setAlpha(100);

				if (game.getUndoSize() > 0) {
					undoButton.setEnabled(true);
					undoButton.setAlpha(255);
				} else {
					undoButton.setEnabled(false);
					undoButton.setAlpha(100);
					
				}
			}
		});

		hintButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showHint();

			}
		});

		// The game resumes and restart is re-enabled whether or not unlockHint succeeded; on
		// failure the hint panel stays open.
		hintYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				unlockHint();
				game.setPlaying(true);
				
				refresh.setEnabled(true);
				refresh.setAlpha(255);
			}
		});
		// Started for a result so that returning from the store reruns showHint with the new hint
		// count.
		hintStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Puzzle.this, Store.class);
				startActivityForResult(intent, STORE_CODE);
			}
		});
		hintNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hintLayout.setVisibility(View.GONE);
				tinter.setVisibility(View.GONE);
				game.setPlaying(true);
				refresh.setEnabled(true);
				refresh.setAlpha(255);
			}
		});

		// Restarts the level. An attempt is counted only if at least one move was made, so
		// repeated restarts of an untouched board cost nothing.
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hintButton.setEnabled(true);
				hintButton.setAlpha(255);

				undoButton.setEnabled(false);
				undoButton.setAlpha(100);
				
				if (game.getMoves() >= 1 ) {
					game.addAttempt();
				}
				game.resetClick();
				game.reset();
				
				int attempts = game.getAttempts();
				if (!game.allowHint) {
					hintButton.setEnabled(false);
					hintButton.setAlpha(100);
				}
				// On the 100th counted attempt the hint panel opens and play stops. The extra
				// addAttempt takes the count to 101, so this equality test cannot fire again on
				// later restarts.
				if (attempts == 100) {
					refresh.setEnabled(false);
					refresh.setAlpha(100);
					hintButton.setEnabled(false);
					hintLayout.setVisibility(View.VISIBLE);
					game.setPlaying(false);
					game.addAttempt();
				}
			}
		});

		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Puzzle.this, Preferences.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Request code matched in onActivityResult to recognise a return from the store.
	 */
	protected static final int STORE_CODE = 32130;
	


	/**
	 * App.unlockHint reports success. On success the hint icon, lock flag and panels switch to the
	 * unlocked state; otherwise a toast appears and the panel stays open.
	 */
	private void unlockHint() {		
		if (app.unlockHint(lvl)) {
			hintButton.setImageDrawable(getResources().getDrawable(R.drawable.hint));
			hintLock = false;
			hintLayout.setVisibility(View.GONE);
			tinter.setVisibility(View.GONE);
		} else {
			Toast.makeText(getApplicationContext(), "WTF", Toast.LENGTH_LONG).show();
		}
		
	}


	/**
	 * Both mute flags invert the stored preferences. With nothing stored, musicPref false makes
	 * muteMusic true and soundPref true makes muteSound false.
	 */
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		muteMusic = !prefs.getBoolean("musicPref", false);
		muteSound = !prefs.getBoolean("soundPref", true);
		haptic = prefs.getBoolean("hapticPref", true);
	}

	/**
	 * Starting values only; onResume overwrites all three through getPrefs before the game view
	 * uses them.
	 */
	boolean muteSound = false;
	boolean muteMusic = true;
	boolean haptic = true;

	ImageView completedTextImg;


	/**
	 * Chartboost and the analytics tracker receive the matching start and stop calls in onStart
	 * and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		cb.onStart(this);

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cb.onDestroy(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reread on every resume, so changes made in the Preferences screen apply
		// when the player returns.
		getPrefs();
		
		game.setHaptic(haptic);
		game.setMute(muteSound);
		
		// Music is built and played only when not muted, but onPause stops it in every case.
		if (!muteMusic) {
			app.build(getApplicationContext());
			app.playBG();
		}
		game.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		game.pause();
		app.stopBG();


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Chartboost consumed the key (e.g. closed an interstitial)
		if ( this.cb.onBackPressed() )
	    {
			return true;
	    }
		// Shows the same quit dialog as the on-screen back control.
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

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			// Consumed, so the key's release does not finish the activity before the answer
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions mirror the toolbar, but Refresh here also clears the attempt count, whereas
		// the toolbar restart adds to it.
		switch (item.getItemId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			game.reset();
			game.resetAttempts();
			break;
		case R.id.hint:
			showHint();
			break;
		case R.id.store:
			Intent i = new Intent(Puzzle.this, Store.class);
			startActivity(i);
			break;
		case R.id.settings:
			Intent intent = new Intent(this, Preferences.class);
			startActivity(intent);
			break;
		}
		// Returns true for every item, including ids not listed above.
		return true;
	}

	/**
	 * Unlocked: one hint is used, and the button is dimmed when useHint returns false or 30 hints
	 * have been used. Locked: play and restart are paused and the unlock panel opens.
	 */
	private void showHint() {
		if (!hintLock) {
			boolean h = game.useHint();
			if (!h) {
				hintButton.setEnabled(false);
				hintButton.setAlpha(100);
			}
			
			if (game.getHints() >= 30) {
				hintButton.setEnabled(false);
				hintButton.setAlpha(100);
			}
		} else {

			refresh.setEnabled(false);
			refresh.setAlpha(100);
			game.setPlaying(false);
			
			// The count decides the panel: above zero it offers unlocking with hintYes, and at
			// zero it offers the store.
			int count = app.getAvailableHints();
			hintTextCount.setText("x" + count);
			
			if ( count > 0 ){
				hintText.setText("Would you like to unlock hints for this level?");
				hintYes.setVisibility(View.VISIBLE);
				hintStore.setVisibility(View.GONE);
			} else {
				hintStore.setVisibility(View.VISIBLE);
				hintYes.setVisibility(View.GONE);
				hintText.setText("You don't have any hints!\nVisit the store to buy more.");
				hintStore.setVisibility(View.VISIBLE);
			}
			
			tinter.setVisibility(View.VISIBLE);
			hintLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any result from the store, including a cancel, reruns showHint, so the panel shows the
	 * current count or opens the hint path if the level was unlocked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode == STORE_CODE) {
			showHint();
		} 
	}
}
