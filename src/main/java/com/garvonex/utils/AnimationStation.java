/*
 * Plays short frame-by-frame bitmap animations at grid cells. add starts one at cell (x, y), and
 * each draw call advances every animation by at most one frame, draws it at (x*gap, y*gap), and
 * drops it once its frame index passes the last bitmap. The list is shared by draw, add, clear and
 * remove, which synchronize on the station.
 */
package com.garvonex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationStation {
    /**
     * Default frame duration in milliseconds, used by the two-argument constructor.
     */
    int TIME = 30;

    Paint paint = new Paint();
    ArrayList<Ani> anis = new ArrayList<>();
    int time;
    int gap;
    Bitmap[] bitmaps;
    int maxFrames;

    public AnimationStation(Bitmap[] bitmaps,int square) {
        time = TIME;
        this.bitmaps = bitmaps;
        maxFrames = bitmaps.length;
        this.gap = square;
    }

    public AnimationStation(Bitmap[] bitmaps,int square,int animatime){
        this.time = animatime;
        this.bitmaps = bitmaps;
        maxFrames = bitmaps.length;
        this.gap = square;
    }

    public synchronized void draw(Canvas canvas) {
        Iterator<Ani> iter = anis.iterator();
        while (iter.hasNext()) {
            Ani ani = iter.next();
            // update runs before isAlive, so an animation that has just stepped past its last
            // frame is removed instead of indexing bitmaps at maxFrames.
            ani.update();
            if (ani.isAlive()) {
                ani.draw(canvas);
            } else {
                iter.remove();
            }
        }
    }

    public synchronized void add(int x,int y) {
        anis.add(new Ani(x, y));
    }

    public boolean isEmpty() {
        return anis.size() <= 0;
    }

    public synchronized void clear() {
        anis.clear();
    }

    /**
     * Removes every animation at the cell, including duplicates from repeated add calls.
     */
    public synchronized void remove(int x,int y) {
        Iterator<Ani> iter = anis.iterator();
        while (iter.hasNext()) {
            Ani ani = iter.next();
            if (ani.x == x && ani.y == y) {
                iter.remove();
            }
        }
    }

    class Ani {
        int currentFrame;
        long nextFrameTime;
        int x,y;

        Ani(int x,int y) {
            this.x = x;
            this.y = y;
            currentFrame = 0;
            nextFrameTime = System.currentTimeMillis() + time;
        }

        public void update() {
            // The wait restarts from now, so each frame stays for at least time ms. With time 30
            // and 5 bitmaps, an animation lasts at least 150 ms.
            if (System.currentTimeMillis() > nextFrameTime) {
                currentFrame++;
                nextFrameTime = System.currentTimeMillis()+ time;
            }
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(bitmaps[currentFrame], x * gap, y * gap, paint);
        }

        public boolean isAlive() {
            return currentFrame < maxFrames;
        }

    }
}
