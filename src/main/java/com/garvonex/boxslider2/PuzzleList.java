/*
 * Shows a scrollable list of the levels in one group and opens the chosen level. onCreate reads
 * the group from the intent, loads the App data and builds one row per level with buildLvl, sized
 * from 80% of the display width. Each level's string is parsed as an integer: a negative value
 * means locked, 0 means playing, and 1 to 3 gives the star count, with 3 also showing a gold star.
 * Tapping an unlocked row starts Puzzle with the level and group extras, and tapping a locked row
 * vibrates. onResume clears and rebuilds the list so progress is redrawn after returning.
 */
package com.garvonex.boxslider2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PuzzleList  extends Activity {
	public static final String PREFS_NAME = "MyLevelsFile";
	ScrollView sv;
	LinearLayout levelList;
	int maxLevel=1;
	int x;
	boolean built=false;
	Vibrator vibrator;
	RelativeLayout loading;
	ImageView back;
	TextView titleTV;
	int levelCount;
	int group;
	int myWidth;
	ColorFilter filter;
	/**
	 * Counts the newline bytes in the file, reading 1024 bytes at a time.
	 */
	public int count(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            // A file with bytes but no newline counts as 1 and an empty file as 0. A final line
            // without a newline is not counted, so "a\nb" gives 1.
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            // Runs even when a read throws, so the stream is always closed.
            is.close();
        }
    }
	/**
	 * Appends one row per level of the current group to levelList without clearing it first, so
	 * callers that rebuild must remove the old views. All sizes derive from w, and the method
	 * reloads App data on every call so the rows show current progress.
	 */
	private void buildLvl(int w){
		final App app = (App)getApplicationContext();
		app.loadData();
		app.setGroup(group);
		final String lvls[] = app.getLevel(group);
		levelCount = lvls.length;
		
		LinearLayout.LayoutParams statuslp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        statuslp.gravity=Gravity.CENTER;
        
        LinearLayout.LayoutParams innerlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        innerlp.gravity=Gravity.CENTER;
        
        RelativeLayout.LayoutParams hintlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        hintlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hintlp.addRule(RelativeLayout.CENTER_VERTICAL);
        
        Options options = new Options();
        // Decodes at half width and height. The two bitmaps are shared by every row's star images.
        options.inSampleSize = 2;
        final Bitmap empty = BitmapFactory
				.decodeResource(
					this.getResources(),
					R.drawable.pointstarempty,
					options
				);
        final Bitmap star = BitmapFactory
				.decodeResource(
					this.getResources(),
					R.drawable.pointstar,
					options
				);
        //make a row for each level
        for (int i=0;i<levelCount;i++){
        	// Final copies of the loop index and the group let the anonymous listeners capture
        	// them. This x hides the field of the same name.
        	final int x = i;
        	final int groupX = group;
        	RelativeLayout rl = new RelativeLayout(getApplicationContext());
        	final LinearLayout ll = new LinearLayout(getApplicationContext());
        	ll.setOrientation(LinearLayout.HORIZONTAL);
        	LinearLayout innerLL = new LinearLayout(getApplicationContext());
        	innerLL.setOrientation(LinearLayout.VERTICAL);
        	LinearLayout starsLL = new LinearLayout(getApplicationContext());
        	starsLL.setOrientation(LinearLayout.HORIZONTAL);
        	TextView tv = new TextView(getApplicationContext());
        	tv.setText("Level "+(group+1)+" - "+(i+1));
        	tv.setTextColor(Color.WHITE);
        	tv.setShadowLayer(3, 0, 0, Color.BLACK);
        	ImageView statusImg = new ImageView(getApplicationContext());
        	statusImg.setAdjustViewBounds(true);
        	// For a 720 px display, w is 576: the status icon is at most 96 px, the text is 48 px,
        	// each star is 48 px, the hint is 72 px, and the padding is 23 by 11 px.
        	statusImg.setMaxHeight(w/6);
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,w/12);
        	ImageView starsImg = new ImageView(getApplicationContext());
        	starsImg.setAdjustViewBounds(true);
        	starsImg.setMaxHeight(w/6/2);
        	starsImg.setImageBitmap(empty);
        	final ImageView starsImg2 = new ImageView(getApplicationContext());
        	starsImg2.setAdjustViewBounds(true);
        	starsImg2.setMaxHeight(w/6/2);
        	starsImg2.setImageBitmap(empty);
        	final ImageView starsImg3 = new ImageView(getApplicationContext());
        	starsImg3.setAdjustViewBounds(true);
        	starsImg3.setMaxHeight(w/6/2);
        	starsImg3.setImageBitmap(empty);
        	// Integer.parseInt throws NumberFormatException on a non-numeric entry, which stops
        	// the build.
        	if(Integer.parseInt(lvls[i])>=0){
        		
	        	if(Integer.parseInt(lvls[i])==3)
	        		statusImg.setImageResource(R.drawable.goldstar);
	        	else
	        		if(Integer.parseInt(lvls[i])>0)
	        			statusImg.setImageResource(R.drawable.completed);
	        		else
	        			statusImg.setImageResource(R.drawable.playing);
	        	
	        	// Value 2 fills the first two stars, 3 fills all three through the fall-through,
	        	// and 1 fills the first. Any other value leaves all three empty.
	        	switch (Integer.parseInt(lvls[i])){
	        	
		        	case 2:
		        		starsImg2.setImageBitmap(star);
		        		starsImg.setImageBitmap(star);
		        		break;
		        	case 3:
		        		starsImg3.setImageBitmap(star);
		        		starsImg2.setImageBitmap(star);
		        		// falls through to fill the first star as well
		        	case 1:
		        		starsImg.setImageBitmap(star);
		        		break;
	        	}
        	}else{
        		ll.setOnTouchListener(new OnTouchListener() {

				    @Override
				    public boolean onTouch(View v, MotionEvent event) {

				        if (event.getAction() == MotionEvent.ACTION_UP) {
				        	vibrator.vibrate(250);
				        }

				        return false;
				    }
				});
        		statusImg.setImageResource(R.drawable.locked);
        	}
        	
        	
        	// Rows alternate between alpha 50 and alpha 25 black so neighbours can be told apart.
        	// The touch handler restores the same colour.
        	if(i%2==0)
	        	ll.setBackgroundColor(Color.argb(50, 0, 0, 0));
	        else
	        	ll.setBackgroundColor(Color.argb(25, 0, 0, 0));
        	ll.setPadding(w/25, w/50, w/25, w/50);
        	
        	ll.addView(statusImg,statuslp);
        	innerLL.addView(tv,statuslp);
        	starsLL.addView(starsImg);
        	starsLL.addView(starsImg2);
        	starsLL.addView(starsImg3);
        	innerLL.addView(starsLL,statuslp);
        	ll.addView(innerLL,innerlp);
        	rl.addView(ll,innerlp);
        	// The hint lock is looked up by the row index alone, not by the group.
        	if(!app.isHintLocked(i)){
	        	ImageView hintImg = new ImageView(getApplicationContext());
	        	hintImg.setAdjustViewBounds(true);
	        	hintImg.setMaxHeight(w/4/2);
	        	hintImg.setImageDrawable(getResources().getDrawable(R.drawable.hintalpha));
	        	rl.addView(hintImg,hintlp);
        	}
        	final int xx = i;
        	final String lx = lvls[i];
        	
        	// Replaces any touch listener set earlier on this row, because a view keeps a single
        	// touch listener.
        	ll.setOnTouchListener(new OnTouchListener() {

			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	boolean consumed = false;
			        // Returning true on DOWN is what makes the row receive the later CANCEL and UP
			        // events.
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	ll.setBackgroundColor(Color.argb(100, 0, 0, 0));
			        	consumed = true;
			        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				       
				        if(xx%2==0)
				        	ll.setBackgroundColor(Color.argb(50, 0, 0, 0));
				        else
				        	ll.setBackgroundColor(Color.argb(25, 0, 0, 0));
				        consumed = true;
				    }else if (event.getAction() == MotionEvent.ACTION_UP) {
			        	if(xx%2==0)
				        	ll.setBackgroundColor(Color.argb(50, 0, 0, 0));
				        else
				        	ll.setBackgroundColor(Color.argb(25, 0, 0, 0));
				        
				        // lx is the status at build time. A level unlocked meanwhile only becomes
				        // tappable after onResume rebuilds the list.
				        if(Integer.parseInt(lx)>=0){
	        				// Shows the loading overlay while Puzzle starts. onResume hides it
	        				// again.
	        				loading.setVisibility(View.VISIBLE);
	        				Intent i = new Intent(PuzzleList.this,Puzzle.class);
	        				// The level is passed as the 0-based row index.
	        				i.putExtra("level",x);
	        				i.putExtra("group",groupX);
	        				startActivity(i);
				        }else
	        				vibrator.vibrate(250);
				        consumed = true;	
	        		}

			        return consumed;
			    }
			});
        	
        	levelList.addView(rl);
        }
        // Tells onResume that a list exists and must be cleared before rebuilding.
        built=true;
		
	}
	@Override public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // The title feature must be requested before setContentView, or Android throws.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
       	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  
		  setContentView(R.layout.puzzlelist);
		  back=(ImageView)findViewById(R.id.back);
		  back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
		  loading=(RelativeLayout)findViewById(R.id.loading);
          loading.setVisibility(View.GONE);
		  sv=(ScrollView)findViewById(R.id.scrollView1);
		  levelList=(LinearLayout)findViewById(R.id.levelList);
		  // The starting intent must carry a "group" extra. It also indexes groupNames below.
		  group = getIntent().getExtras().getInt("group");
		  final App app = (App)getApplicationContext();
		  app.loadData();
		  if(!app.showAds)
          {
				findViewById(R.id.banner_adview).setVisibility(View.GONE);
          }
		  titleTV=(TextView)findViewById(R.id.textView1);
		  titleTV.setText(app.groupNames[group]);
		  vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		  Display display = getWindowManager().getDefaultDisplay(); 
		  // The row width is 80% of the display width, for example 720 * 8 / 10 = 576.
		  myWidth = display.getWidth()*8/10;
		  // onResume runs right after onCreate and sees built already true, so the first display
		  // builds the list twice.
		  buildLvl(myWidth);
    }
	@Override
	protected void onStart() {
	    super.onStart();
	    // Analytics start and stop are paired with onStart and onStop.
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
            loading.setVisibility(View.GONE);
            if(built){
	            // Clearing is required because buildLvl only appends. Without it, each return from
	            // a puzzle would duplicate every row.
	            levelList.removeAllViews();
	        	buildLvl(myWidth);
            }
    }
}
