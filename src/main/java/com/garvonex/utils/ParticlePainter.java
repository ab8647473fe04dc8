/*
 * Keeps a list of short-lived particle bursts placed on grid cells and draws each one as randomly
 * offset, rotated copies of one bitmap that fade out frame by frame. Callers queue bursts with add
 * and then call draw once per frame. Each draw advances every burst, paints the live ones and
 * drops the finished ones. All bursts share one Paint, and each burst sets its own alpha on it
 * just before drawing. add, draw and clear are synchronized on the painter.
 */
package com.garvonex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.garvonex.boxslider2.entities.BoxColor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ParticlePainter {
	Paint paint = new Paint();
	Random rand = new Random();
	Bitmap bmp;
	ArrayList<Effect> drawPoints =new ArrayList<Effect>();
	int rad;
	int maxAlpha;
	int count;
	ColorFilter cf;
	boolean filter;
	/**
	 * count is the number of copies a new burst draws, capped at 12: for example a=20 gives 12
	 * copies and a=5 gives 5.
	 */
	public ParticlePainter(Bitmap b, int r, int a){
		this.bmp = b;
		this.rad = r;
		this.maxAlpha = a;
		this.count = this.maxAlpha;
		if(count > 12){
			this.count = 12;
		}
		this.filter =false;
	}
	/**
	 * Same as the other constructor, but f decides whether setFilterColor tints the shared paint.
	 */
	public ParticlePainter(Bitmap b, int r, int a, boolean f){
		this.bmp = b;
		this.rad = r;
		this.maxAlpha = a;
		this.count = this.maxAlpha;
		if(count > 12){
			this.count = 12;
		}
		this.filter = f;
	}

	public synchronized void draw(Canvas canvas){
		Iterator<Effect> itr= drawPoints.iterator();
		while(itr.hasNext()){
			Effect e = itr.next();
			e.update();
			if(e.isAlive()){
				e.draw(canvas);
			}
			else{
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// list is being walked.
				itr.remove();
			}
		}
	}
	/**
	 * Each case builds a MULTIPLY filter, which scales each channel of the bitmap by the chosen
	 * colour's channel. The default case clears the paint's filter and leaves cf as it was.
	 */
	public void setFilterColor(BoxColor color){
		switch(color){
			case RED:
				cf = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
				break;
			case GREEN:
				cf = new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
				break;
			case YELLOW:
				cf = new PorterDuffColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
				break;
			case PINK:
				cf = new PorterDuffColorFilter(0xFFFF00FF, PorterDuff.Mode.MULTIPLY);
				break;
			case BLUE:
				cf = new PorterDuffColorFilter(Color.argb(255, 0, 100, 255), PorterDuff.Mode.MULTIPLY);
				break;
			case ORANGE:
				cf = new PorterDuffColorFilter(Color.argb(255, 255, 153, 0), PorterDuff.Mode.MULTIPLY);
				break;
		default:
			paint.setColorFilter(null);
			break;

		}
		// Only a painter built with filter set to true applies the tint, and because the paint is
		// shared it recolours bursts already in the list too.
		if(filter) paint.setColorFilter(cf);
	}

	public synchronized void add(int x, int y){
		drawPoints.add(new Effect(x,y));
	}
	public synchronized void add(int x, int y, BoxColor color){

		setFilterColor(color);
		drawPoints.add(new Effect(x,y));

	}
	public boolean isEmpty(){
		return drawPoints.size()<=0;
	}
	public synchronized void clear(){
		drawPoints.clear();
	}
	public int getSize(){
		return drawPoints.size();
	}
	private class Effect {
		int x, y, currentFrame, alpha;

		Effect (int ix, int iy){
			x=ix;
			y=iy;
			alpha = 255;
			currentFrame = 0;
		}
		private void update() {
			currentFrame++;
			// Alpha falls in a straight line from 255 towards 0 over maxAlpha frames: with
			// maxAlpha 10, frame 5 gives 255 - (int)127.5 = 128.
			alpha = 255 - (int) (255 * ((double) currentFrame / (double) maxAlpha));
			paint.setAlpha(alpha);
		}
		private void draw(Canvas canvas){

			// The number of copies is count minus currentFrame, so a burst thins as it ages: with
			// count 12, frame 3 draws 9 copies, and from frame 12 it draws none.
			for(int i = currentFrame; i < count; i++){
				canvas.save();
				// The offset is random within [0, rad) and shifted back by half the bitmap width,
				// and the cell's origin is x*rad. rad must be positive, because nextInt needs a
				// positive bound.
				int xx =rand.nextInt(rad) - bmp.getWidth()/2;
				int yy =rand.nextInt(rad) - bmp.getWidth()/2;

				// The rotation pivots on the copy's centre, using the width for both axes. save
				// and restore keep one copy's rotation from carrying over to the next.
				canvas.rotate(rand.nextInt(360), (x*rad)+xx + bmp.getWidth()/2, (y*rad)+yy + bmp.getWidth()/2);
				canvas.drawBitmap(bmp, (x*rad)+xx, (y*rad)+yy, paint);
				canvas.restore();
			}
		}
		/**
		 * A burst stays alive for maxAlpha updates; the update that reaches frame maxAlpha sets
		 * alpha 0.
		 */
		private boolean isAlive(){
			return currentFrame <= maxAlpha;
		}
	}

}
