/*
 * Draws one row of a level-selection list: an icon, the group title and a bar showing either the
 * stars earned out of the group maximum or, for a locked group, progress toward the stars needed
 * to open it. One constructor builds a plain tutorial row with only the title; another takes the
 * group's figures and picks the colours and icon. The first onDraw sizes the paints and scales the
 * bitmaps from the measured height. Touches darken the row, and releasing a touch on a locked row
 * starts a short sideways shake that redraws itself until it dies out.
 */
package com.garvonex.boxslider2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GroupCategory extends View {

	Paint textPaint = new Paint(), subTextPaint = new Paint(), bar1 = new Paint(),
			bar2 = new Paint(), bgpaint = new Paint();
	Bitmap img, lock, unlock, green;
	int color1, color2, colorDown;
	int[][] grid;
	final int SIZE = 7;
	String title;
	int maxStars, stars, starsNeeded, totalStars, count;
	boolean locked;
	boolean first = true;
	/**
	 * Set on first draw to height / 8; the icon and the bar are laid out around it.
	 */
	int bgColor = Color.GRAY, padding;

	int imgSize, width, height;
	double percentComplete;

	/**
	 * Horizontal offset of the row's contents during the shake; its sign flips each frame.
	 */
	int wiggleDx;
	boolean wiggle = true, tutorial = false;

	public GroupCategory(Context context) {
		super(context);
		grid = new int[SIZE][SIZE];
		green = BitmapFactory.decodeResource(getResources(),
				R.drawable.greencrate);
	}

	public GroupCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		grid = new int[SIZE][SIZE];
		green = BitmapFactory.decodeResource(getResources(),
				R.drawable.greencrate);
	}

	public GroupCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		grid = new int[SIZE][SIZE];
		green = BitmapFactory.decodeResource(getResources(),
				R.drawable.greencrate);
	}

	/**
	 * Tutorial row: fixed blue tones and the completed icon, never locked, and onDraw skips the
	 * bar and subtitle for it.
	 */
	public GroupCategory(Context context, String title, int color) {
		super(context);
		grid = new int[SIZE][SIZE];
		green = BitmapFactory.decodeResource(getResources(),
				R.drawable.greencrate);

		/* tutorial group */
		tutorial = true;

		this.title = title;

		color1 = Color.argb(100, 0, 0, 100);
		color2 = Color.argb(125, 0, 0, 100);
		colorDown = Color.argb(160, 0, 0, 100);
		bgColor = color1;

		img = BitmapFactory.decodeResource(getResources(), R.drawable.completed);
		unlock = BitmapFactory.decodeResource(getResources(), R.drawable.openlock);
		lock = BitmapFactory.decodeResource(getResources(), R.drawable.lock);

		bgpaint.setColor(bgColor);
	}

	public GroupCategory(Context context, String name, boolean locked,
			int stars, int count, int required, int totalStars, int total,
			int color) {
		super(context);
		grid = new int[SIZE][SIZE];
		green = BitmapFactory.decodeResource(getResources(),
				R.drawable.greencrate);

		maxStars = total;
		this.title = name;
		this.starsNeeded = required;
		this.totalStars = totalStars;

		// Only these four colours set the tones; any other value leaves all three at 0, which is
		// fully transparent. Each has three alphas: even rows, odd rows and pressed.
		switch (color) {
		case Color.RED:
			color1 = Color.argb(100, 100, 0, 0);
			color2 = Color.argb(125, 100, 0, 0);
			colorDown = Color.argb(160, 100, 0, 0);
			break;
		case Color.GREEN:
			color1 = Color.argb(100, 0, 100, 0);
			color2 = Color.argb(125, 0, 100, 0);
			colorDown = Color.argb(160, 0, 100, 0);
			break;
		case Color.BLUE:
			color1 = Color.argb(100, 0, 0, 100);
			color2 = Color.argb(125, 0, 0, 100);
			colorDown = Color.argb(160, 0, 0, 100);
			break;
		case Color.YELLOW:
			color1 = Color.argb(100, 100, 100, 0);
			color2 = Color.argb(125, 100, 100, 0);
			colorDown = Color.argb(160, 100, 100, 0);
			break;
		}

		this.count = count;

		// Alternate rows get alternating alphas (100 or 125), so neighbouring rows stand apart.
		if (this.count % 2 == 0)
			bgColor = color1;
		else
			bgColor = color2;

		// An open group shows a gold star when every star is earned and the playing icon
		// otherwise; a locked group shows the locked icon.
		if (!locked) {
			if (stars == maxStars) {
				img = BitmapFactory.decodeResource(getResources(),
						R.drawable.goldstar);
			} else
				img = BitmapFactory
						.decodeResource(getResources(), R.drawable.playing);
		}
		else {
			this.locked = true;
			img = BitmapFactory.decodeResource(getResources(), R.drawable.locked);
		}
		
		unlock = BitmapFactory.decodeResource(getResources(), R.drawable.openlock);
		lock = BitmapFactory.decodeResource(getResources(), R.drawable.lock);

		setStars(stars);

		bgpaint.setColor(bgColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int measuredWidth = measure(widthMeasureSpec);
		final int measuredHeight = measure(heightMeasureSpec);
		int d = Math.min(measuredWidth, measuredHeight);

		int w = d / SIZE * SIZE;
		int size = w / 3;

		// The height is always a fifth of the width, so a 1000-pixel-wide row is 200 high. The
		// earlier values are not used.
		setMeasuredDimension(measuredWidth, measuredWidth / 5);
	}

	private int measure(int spec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(spec);
		int specSize = MeasureSpec.getSize(spec);

		if (specMode == MeasureSpec.UNSPECIFIED) {
			// With no limit from the parent, the row asks for 300 pixels.
			result = getPreferredSize();
		} else {
			result = specSize;
		}

		return result;
	}

	private int getPreferredSize() {
		return 300;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(bgColor);

		// Sizes depend on the measured height, so they are set up only on the first draw.
		if (first) {
			width = getMeasuredWidth();
			height = getMeasuredHeight();

			bar1.setColor(Color.DKGRAY);
			bar1.setStrokeWidth(height / 8);
			bar1.setStrokeCap(Cap.ROUND);

			bar2.setColor(Color.rgb(200, 200, 0));
			bar2.setStrokeWidth(height / 15);
			bar2.setStrokeCap(Cap.ROUND);

			bar1.setShadowLayer(2, 0, 0, Color.WHITE);
			bar2.setShadowLayer(2, 0, 0, Color.BLACK);

			bar1.setAntiAlias(true);
			bar2.setAntiAlias(true);

			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setTextSize((int) (height / 2.5));
			textPaint.setFakeBoldText(true);

			subTextPaint.setColor(Color.WHITE);
			subTextPaint.setAntiAlias(true);
			subTextPaint.setShadowLayer(3, 0, 0, Color.BLACK);
			subTextPaint.setTextAlign(Align.CENTER);
			subTextPaint.setTextSize((int) (height / 4.0));
			
			// A locked bar runs from red toward orange as the ratio of stars grows; 35 of 70
			// needed gives rgb(177, 62, 0).
			if(locked)
				bar2.setColor(Color.rgb((int)(150+ 55*((double)totalStars/starsNeeded)),(int)(125*((double)totalStars/starsNeeded)),0));

			// A height of 200 gives padding 25 and a 150-pixel icon; the lock images are half
			// that.
			padding = height / 8;
			imgSize = height - padding * 2;
			img = Bitmap.createScaledBitmap(img, imgSize, imgSize, false);
			unlock = Bitmap.createScaledBitmap(unlock, imgSize/2, imgSize/2, false);
			lock = Bitmap.createScaledBitmap(lock, imgSize/2, imgSize/2, false);
			
			if(stars == maxStars)
				bar2.setColor(Color.rgb(0, 135, 0));

			first = false;
		}

		// Every item drawn with wiggleDx moves with the shake. The locked bar and lock icon leave
		// it out and stay put.
		canvas.drawBitmap(img, padding + wiggleDx, padding, textPaint);
		if (!tutorial)
			canvas.drawText(title, imgSize + (width - padding * 3 - imgSize)
					/ 2 + padding * 2 + wiggleDx, height * 14 / 36, textPaint);
		else
			canvas.drawText(title, imgSize + (width - padding * 3 - imgSize)
					/ 2 + padding * 2 + wiggleDx,
					height / 2 + textPaint.getTextSize() / 3, textPaint);
		if (!tutorial) {
			if (!locked) {
				canvas.drawLine(imgSize + padding * 2, height - height / 5,
						width - padding, height - height / 5, bar1);

				// The bar fills the space right of the icon: at width 1000 and height 200 it spans
				// 775 pixels from x = 200, so 40% ends at x = 510.
				int l = ((width - padding * 3 - imgSize));
				int xup = imgSize + padding * 2 + (int) (l * percentComplete);

				canvas.drawLine(imgSize + padding * 2, height - height / 5, xup,
						height - height / 5, bar2);

				String completeness = (int) (percentComplete * 100) + "% complete";
				if (percentComplete >= 1)
					completeness = "Complete!";

				canvas.drawText(
						completeness,
						imgSize + (width - padding * 3 - imgSize) / 2 + padding
								* 2, height - height * 5 / 16, subTextPaint);
			}
			else { /* LOCKED */
				canvas.drawLine(imgSize + padding * 2, height - height / 5,
						width - padding, height - height / 5, bar1);

				int l = ((width - padding * 3 - imgSize));
				int xup = imgSize + padding * 2;
				xup += (int)(l * ((double)totalStars / starsNeeded));

				canvas.drawLine(imgSize + padding * 2, height - height / 5, xup,
						height - height / 5, bar2);

				canvas.drawBitmap(unlock, width - unlock.getWidth() - padding/4, 
						height - height / 5 - unlock.getHeight() * 21/32, textPaint);
				
				// The subtraction runs before the string join, so 70 needed with 35 held reads "35
				// stars required".
				String completeness = starsNeeded - totalStars + " stars required";

				canvas.drawText(
						completeness,
						imgSize + (width - padding * 3 - imgSize) / 2 + padding
								* 2 + wiggleDx, height - height * 5 / 16, subTextPaint);
			}
		}

		// Each frame flips the offset's sign and shrinks it by one: 25 becomes -24, then 23, -22
		// and so on, until its size drops below 3 and the shake stops at 0.
		if (wiggle) {
			wiggleDx *= -1;
			if (wiggleDx < 0)
				wiggleDx++;
			else
				wiggleDx--;
			if (Math.abs(wiggleDx) < 3) {
				wiggleDx = 0;
				wiggle = false;
			}
			invalidate();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		// Returning true for the press asks the view to receive the rest of this gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bgColor = colorDown;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			// Only a real release on a locked row shakes it; a cancel just restores the colour.
			if (locked && event.getAction() == MotionEvent.ACTION_UP) {
				wiggle = true;
				wiggleDx = height/8;
			}
			if (count % 2 == 0)
				bgColor = color1;
			else
				bgColor = color2;
			invalidate();

			// The release and any other action report false, so this view does not claim them as
			// handled.
			if (event.getAction() == MotionEvent.ACTION_UP)
				res = false;
		} else
			res = false;

		return res;
	}

	public void setColor(int c) {
		textPaint.setColor(c);
	}

	public void setStars(int numberOfStars) {
		this.stars = numberOfStars;
		// The fraction drives both the bar length and the subtitle: 45 of 75 gives 0.6, drawn as
		// "60% complete". At 1 or more the bar turns green and the subtitle reads "Complete!".
		percentComplete = (double) numberOfStars / (double) maxStars;

		if (percentComplete >= 1) {
			bar2.setColor(Color.rgb(0, 135, 0));
		}
	}

}
