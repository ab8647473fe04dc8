/*
 * Plays short fade-and-shrink animations of box sprites at grid cells, one per add call. Each call
 * to draw advances and then paints every animation, and removes it once it reaches maxFrames
 * steps, so draw must be called repeatedly for the list to empty; isEmpty reports when all
 * animations have finished. The bitmaps are decoded once and scaled to gap pixels square, so cell
 * (x, y) is drawn at pixel offset (gap * x, gap * y).
 */
package com.garvonex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.garvonex.boxslider2.R;
import com.garvonex.boxslider2.entities.Bomb;
import com.garvonex.boxslider2.entities.BoxColor;
import com.garvonex.boxslider2.entities.FreeMove;
import com.garvonex.boxslider2.entities.GameObject;
import com.garvonex.boxslider2.entities.Heal;
import com.garvonex.boxslider2.entities.Magic;
import com.garvonex.boxslider2.entities.PaintBomb;
import com.garvonex.boxslider2.entities.Regular;
import com.garvonex.boxslider2.entities.Star;

import java.util.ArrayList;
import java.util.Iterator;

public class MoveAnimation {
    int maxFrames;
    /**
     * These bitmaps are shared by all Ani instances; each one is drawn through that animation's
     * own Matrix and Paint.
     */
    Bitmap bomb, crate, scrate, mcrate, hcrate, heavy, paintBomb;

    int gap; // Size of the boxes
    ArrayList<Ani> anis = new ArrayList<Ani>();
    /**
     * This is the minimum number of milliseconds between two animation steps.
     */
    int TIME = 20;

    public MoveAnimation(int gap, int frames, Resources res) {
        this.maxFrames = frames;

        this.gap = gap; // Set scale

        // Decode bitmap drawables
        this.bomb = BitmapFactory.decodeResource(res, R.drawable.bombbox);
        this.paintBomb = BitmapFactory.decodeResource(res, R.drawable.paintbomb);

        this.crate = BitmapFactory.decodeResource(res, R.drawable.box4);
        this.scrate = BitmapFactory.decodeResource(res, R.drawable.star);
        this.mcrate = BitmapFactory.decodeResource(res, R.drawable.magic);
        this.hcrate = BitmapFactory.decodeResource(res, R.drawable.healbox);
        this.heavy = BitmapFactory.decodeResource(res, R.drawable.heavy);

        // Scale bitmaps to the gap size
        this.heavy = Bitmap.createScaledBitmap(heavy, gap, gap, false);
        // Filtering is off, so the scaled sprites are resampled without smoothing.
        this.crate = Bitmap.createScaledBitmap(crate, gap, gap, false);
        this.bomb = Bitmap.createScaledBitmap(bomb, gap, gap, false);
        this.paintBomb = Bitmap.createScaledBitmap(paintBomb, gap, gap, false);
        this.mcrate = Bitmap.createScaledBitmap(mcrate, gap, gap, false);
        this.hcrate = Bitmap.createScaledBitmap(hcrate, gap, gap, false);
        this.scrate = Bitmap.createScaledBitmap(scrate, gap, gap, false);
    }

    // Draw and Update all animations, removing if finished
    public void draw(Canvas g) {
        // An explicit iterator lets finished animations be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Ani> iterator = this.anis.iterator();

        while (iterator.hasNext()) {
            // Update the animation, check to see if it's still ongoing
            Ani ani = iterator.next();
            // update runs before the alive check, so an animation that has just reached maxFrames
            // is removed without a final zero-size draw.
            ani.update();

            // Draw or destroy it.
            if (ani.isAlive()) {
                ani.draw(g);
            } else {
                iterator.remove();
            }
        }
    }

    public void add(int x, int y, GameObject gameObject) {
        this.anis.add(new Ani(x, y, gameObject));
    }

    public boolean isEmpty() {
        return this.anis.size() <= 0;
    }

    public void clear() {
        this.anis.clear();
    }

    class Ani {
        int x, y;
        int alpha;
        float scale;
        int currentFrame;
        GameObject box;
        BoxColor color;

        Matrix mat = new Matrix();
        Paint p;

        ColorFilter filter;
        long nextFrameTime;

        Ani(int x, int y, GameObject gameObject) {
            this.box = gameObject;
            // The colour filter is chosen once here from the colour at creation time, and only
            // Regular, Star and PaintBomb boxes are tinted; other types use their bitmap as it is.
            this.color = gameObject.getColor();
            this.x = x;
            this.y = y;
            this.currentFrame = 0;
            this.p = new Paint();
            this.nextFrameTime = System.currentTimeMillis() + TIME; // One call
                                                                    // per
                                                                    // frame

            // Set Color correctly
            if (gameObject instanceof Regular || gameObject instanceof Star || gameObject instanceof PaintBomb)
                setFilterColor(this.color);

            // The sprite starts partly transparent, at 110 of 255.
            this.alpha = 110;
            this.p.setAlpha(this.alpha);
            this.scale = 1.0f;
        }

        public void update() {
            // At most one step happens per call, however much time has passed, so slow drawing
            // makes the animation last longer.
            if (System.currentTimeMillis() > this.nextFrameTime) {
                this.currentFrame++;
                // Both values fall linearly to zero; with maxFrames 10, frame 5 gives alpha 110 -
                // 55 = 55 and scale 0.5.
                this.alpha = 110 - (int) (110 * ((double) this.currentFrame / maxFrames));
                this.scale = 1 - (float) (currentFrame) / maxFrames;
                this.p.setAlpha(alpha);
                this.nextFrameTime = System.currentTimeMillis() + TIME;
            }
        }

        public void draw(Canvas g) {
            // Set scaling and draw
            if (this.box instanceof Regular) {
                // setScale resets the matrix and shrinks the sprite around the cell centre (gap /
                // 2, integer division); the translate then moves it to its cell.
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(crate, mat, p);
            } else if (this.box instanceof FreeMove) {
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(heavy, mat, p);
            } else if (this.box instanceof Star) {
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(scrate, mat, p);
            } else if (this.box instanceof Heal) {
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(hcrate, mat, p);
            } else if (this.box instanceof Magic) {
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(mcrate, mat, p);
            } else if (this.box instanceof Bomb) {
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(bomb, mat, p);
            } else if (this.box instanceof PaintBomb) {
                mat.setScale(this.scale, this.scale, gap / 2, gap / 2);
                mat.postTranslate(gap * this.x, gap * this.y);
                g.drawBitmap(paintBomb, mat, p);
            }

        }

        /**
         * Animations are alive for frames 0 through maxFrames - 1; with maxFrames 0 an animation
         * is removed on the first draw.
         */
        public boolean isAlive() {
            return this.currentFrame < maxFrames;
        }

        private void setFilterColor(BoxColor colorValue) {
            // Colours not listed fall to the default branch and get no filter; the other colours
            // multiply the sprite's pixels by the given tint.
            switch (colorValue) {
                default:
                    filter = null;
                    break;
                case PINK:
                    filter = new PorterDuffColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
                    break;
                case GREEN:
                    filter = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    break;
                case RED:
                    filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    break;
                case YELLOW:
                    filter = new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                    break;
                case ORANGE:
                    filter = new PorterDuffColorFilter(Color.argb(255, 255, 153, 0), PorterDuff.Mode.MULTIPLY);
                    break;
                case BLUE:
                    filter = new PorterDuffColorFilter(Color.argb(255, 0, 100, 255), PorterDuff.Mode.MULTIPLY);
                    break;
            }
            // A null filter clears any tint, so such boxes are drawn in their bitmap's own
            // colours.
            this.p.setColorFilter(filter);
        }
    }
}
