/*
 * Draws the game board onto a Canvas from two square grids: floor types underneath and game
 * objects on top. The constructor decodes every sprite once and scales it to the cell size, so
 * drawing only copies bitmaps. draw advances the teleporter animation, then paints the floor, then
 * the objects, and drawGridLines can add a 7 by 7 outline. All sprite drawing shares one Paint,
 * whose colour filter setColor sets for tinted sprites and the other branches clear. The fields
 * row, col, teleTick and electricTick keep state across calls.
 */
package com.garvonex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.garvonex.boxslider2.R;
import com.garvonex.boxslider2.entities.Bomb;
import com.garvonex.boxslider2.entities.BoxColor;
import com.garvonex.boxslider2.entities.Broken;
import com.garvonex.boxslider2.entities.Electric;
import com.garvonex.boxslider2.entities.Floor;
import com.garvonex.boxslider2.entities.FloorPainter;
import com.garvonex.boxslider2.entities.FloorType;
import com.garvonex.boxslider2.entities.FreeMove;
import com.garvonex.boxslider2.entities.GameObject;
import com.garvonex.boxslider2.entities.HalfBroken;
import com.garvonex.boxslider2.entities.Heal;
import com.garvonex.boxslider2.entities.Magic;
import com.garvonex.boxslider2.entities.PaintBomb;
import com.garvonex.boxslider2.entities.Regular;
import com.garvonex.boxslider2.entities.Star;
import com.garvonex.boxslider2.entities.Teleporter;

public class GridDrawer {
    /**
     * Animation counters advance once per draw or drawGrid call, so the animations run at the
     * callers' frame rate rather than by elapsed time.
     */
    int electricTick = 0;
    int teleTick = 0;

    /**
     * Number of draw calls each teleporter frame stays on screen.
     */
    final int TELE_SPEED = 4;

    /**
     * Cell size in pixels; cell (row, col) is drawn at x = gap*row, y = gap*col, so row runs
     * horizontally.
     */
    int gap;
    Bitmap[] eblocks;
    Bitmap[] teles;
    Bitmap blob;
    Bitmap tile;
    Bitmap tile2;
    Bitmap broken;
    Bitmap halfbroken;
    Bitmap bomb;
    Bitmap paintBomb;
    Bitmap crate;
    Bitmap scrate;
    Bitmap mcrate;
    Bitmap hcrate;
    Bitmap eblock;
    Bitmap healing;
    Bitmap explosion;
    Bitmap splat;
    Bitmap heavy;

    Paint paint = new Paint();
    Paint gridPaint = new Paint();
    Paint splatPaint = new Paint();
    /**
     * Holds the tint most recently built by setColor.
     */
    ColorFilter filter;

    /**
     * Loop indices kept as fields; drawFloor and drawGrid each reset them at the start of their
     * loops.
     */
    int row,col;

    public GridDrawer(Resources res,int gap) {
        // setAlpha comes after setColor because Paint.setColor also replaces the alpha with the
        // colour's own.
        splatPaint.setColor(Color.WHITE);
        splatPaint.setAlpha(75);
        gridPaint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);

        this.gap = gap;
        eblocks = new Bitmap[]{
                BitmapFactory.decodeResource(res, R.drawable.electricrot_00000),
                BitmapFactory.decodeResource(res, R.drawable.electricrot_00001),
                BitmapFactory.decodeResource(res, R.drawable.electricrot_00002),
                BitmapFactory.decodeResource(res, R.drawable.electricrot_00003),
                BitmapFactory.decodeResource(res, R.drawable.electricrot_00004)
        };

        teles = new Bitmap[]{
                BitmapFactory.decodeResource(res, R.drawable.tele0001),
                BitmapFactory.decodeResource(res, R.drawable.tele0002),
                BitmapFactory.decodeResource(res, R.drawable.tele0003),
                BitmapFactory.decodeResource(res, R.drawable.tele0004),
                BitmapFactory.decodeResource(res, R.drawable.tele0005)
        };
        blob = BitmapFactory.decodeResource(res, R.drawable.blob);
        tile = BitmapFactory.decodeResource(res, R.drawable.tilebg);
        tile2 = BitmapFactory.decodeResource(res, R.drawable.tilebglight);
        broken = BitmapFactory.decodeResource(res, R.drawable.broken);
        halfbroken = BitmapFactory.decodeResource(res, R.drawable.halfbroken);
        bomb = BitmapFactory.decodeResource(res, R.drawable.bombbox);
        paintBomb = BitmapFactory.decodeResource(res, R.drawable.paintbomb);
        crate = BitmapFactory.decodeResource(res, R.drawable.box4);
        scrate = BitmapFactory.decodeResource(res, R.drawable.star);
        mcrate = BitmapFactory.decodeResource(res, R.drawable.magic);
        hcrate = BitmapFactory.decodeResource(res,R.drawable.healbox);
        eblock = BitmapFactory.decodeResource(res, R.drawable.electric);
        healing = BitmapFactory.decodeResource(res, R.drawable.healing);
        explosion = BitmapFactory.decodeResource(res, R.drawable.explosion);
        splat = BitmapFactory.decodeResource(res, R.drawable.paintsplat);
        heavy = BitmapFactory.decodeResource(res,R.drawable.heavy);

        // Each decoded bitmap is replaced by a gap-by-gap copy with bilinear filtering off, so no
        // scaling happens while drawing.
        for (int i = 0; i < eblocks.length; i++) {
            eblocks[i] = Bitmap.createScaledBitmap(eblocks[i], gap, gap, false);
        }
        for (int i = 0; i < teles.length; i++) {
            teles[i] = Bitmap.createScaledBitmap(teles[i], gap, gap, false);
        }
        heavy = Bitmap.createScaledBitmap(heavy,gap,gap,false);
        blob = Bitmap.createScaledBitmap(blob, gap, gap, false);
        splat = Bitmap.createScaledBitmap(splat, gap, gap, false);
        tile = Bitmap.createScaledBitmap(tile, gap, gap, false);
        tile2 = Bitmap.createScaledBitmap(tile2, gap, gap, false);
        broken = Bitmap.createScaledBitmap(broken, gap, gap, false);
        halfbroken = Bitmap.createScaledBitmap(halfbroken, gap, gap, false);
        eblock = Bitmap.createScaledBitmap(eblock, gap, gap, false);
        crate = Bitmap.createScaledBitmap(crate, gap, gap, false);
        bomb = Bitmap.createScaledBitmap(bomb, gap, gap, false);
        paintBomb = Bitmap.createScaledBitmap(paintBomb, gap, gap, false);
        mcrate = Bitmap.createScaledBitmap(mcrate, gap, gap, false);
        hcrate = Bitmap.createScaledBitmap(hcrate,gap,gap,false);
        // These two are scaled to a third of a cell; with gap 90 they become 30 by 30 pixels.
        healing = Bitmap.createScaledBitmap(healing, gap / 3, gap / 3, false);
        explosion = Bitmap.createScaledBitmap(explosion, gap / 3, gap / 3, false);
        scrate = Bitmap.createScaledBitmap(scrate, gap, gap, false);
    }

    public void draw(Canvas canvas,FloorType[][] floorGrid,GameObject[][] grid) {
        // teleTick is advanced and wrapped here, not in drawFloor, so calling drawFloor on its own
        // leaves the teleporter frame unchanged.
        teleTick++;

        // teleTick runs from 0 to 19, and teleTick / TELE_SPEED picks frames 0 to 4.
        if (teleTick / TELE_SPEED >= teles.length) {
            teleTick = 0;
        }
        // Floor is painted first so objects sit on top of their tiles.
        drawFloor(canvas,floorGrid);
        drawGrid(canvas,grid);
    }

    public void drawFloor(Canvas canvas,FloorType[][] floorGrid) {
        for (row=0;row<floorGrid.length;row++) {
            // The column bound is also floorGrid.length, so the floor grid is expected to be
            // square.
            for (col=0;col<floorGrid.length;col++) {
                // Cells matching no branch, null included since instanceof is false for null, are
                // left undrawn.
                if (floorGrid[row][col] instanceof Floor) {
                    // The filter is cleared because the shared paint may still carry a tint from
                    // an earlier cell.
                    paint.setColorFilter(null);
                    // Since 7 is odd, row*7 + col has the same parity as row + col, giving a
                    // checkerboard. (0,0) gets tile, (1,0) gives 7 and tile2, and (1,1) gives 8
                    // and tile.
                    if ((row*7 + col) % 2 ==0) {
                        canvas.drawBitmap(tile,gap*row,gap*col,paint);
                    } else {
                        canvas.drawBitmap(tile2,gap*row,gap*col,paint);
                    }
                } else if (floorGrid[row][col] instanceof Broken) {
                    paint.setColorFilter(null);
                    canvas.drawBitmap(broken,gap*row,gap*col,paint);
                } else if (floorGrid[row][col] instanceof HalfBroken) {
                    paint.setColorFilter(null);
                    canvas.drawBitmap(halfbroken,gap*row,gap*col,paint);
                } else if (floorGrid[row][col] instanceof FloorPainter) {
                    paint.setColorFilter(null);
                    paint.setColor(Color.WHITE);
                    if ((row*7 + col) % 2 ==0) {
                        canvas.drawBitmap(tile,gap*row,gap*col,paint);
                    } else {
                        canvas.drawBitmap(tile2,gap*row,gap*col,paint);
                    }
                    // The plain tile is drawn untinted first, then the blob is tinted with the
                    // cell's colour over it.
                    setColor(floorGrid[row][col].getColor(),paint);
                    canvas.drawBitmap(blob,gap*row,gap*col,paint);
                } else if (floorGrid[row][col] instanceof Teleporter) {
                    // teleTick 13 gives 13 / 4 = 3, the fourth sprite. draw keeps teleTick below
                    // 20, so the index stays within 0 to 4.
                    setColor(floorGrid[row][col].getColor(),paint);
                    canvas.drawBitmap(teles[teleTick / TELE_SPEED],gap*row,gap*col,paint);
                }
            }
        }
    }

    public void drawGrid(Canvas canvas,GameObject[][] grid) {
        // 5 frames of 18 ticks each; within a frame the block turns by up to 17 degrees
        electricTick++;
        // Wraps at 90 so electricTick / 18 is at most 89 / 18 = 4, the last index of eblocks.
        if (electricTick >= (6 * 15)) {
            electricTick = 0;
        }
        for (row=0;row<grid.length;row++) {
            // As in drawFloor, grid.length also bounds the columns.
            for (col=0;col<grid.length;col++) {
                if (grid[row][col] instanceof Electric) {
                    paint.setColorFilter(null);
                    // Rotation is about the cell centre, and save and restore keep it from turning
                    // later cells. Example: electricTick 40 draws frame 40 / 18 = 2 turned by 40 %
                    // 18 = 4 degrees.
                    canvas.save();
                    canvas.rotate(electricTick % 18, gap*row + (gap / 2), gap*col + (gap /2));
                    canvas.drawBitmap(eblocks[electricTick / 18],gap*row,gap*col,paint);
                    canvas.restore();
                } else if (grid[row][col] instanceof Regular) {
                    // Only Regular, Star and PaintBomb sprites take the object's colour tint; the
                    // other object sprites are drawn with no filter.
                    setColor(grid[row][col].getColor(),paint);
                    canvas.drawBitmap(crate,gap*row,gap*col,paint);
                } else if (grid[row][col] instanceof Star) {
                    setColor(grid[row][col].getColor(), paint);
                    canvas.drawBitmap(scrate,gap*row,gap*col,paint);
                } else if(grid[row][col] instanceof Heal) {
                    paint.setColorFilter(null);
                    canvas.drawBitmap(hcrate,gap*row,gap*col,paint);
                } else if (grid[row][col] instanceof Magic) {
                    paint.setColorFilter(null);
                    canvas.drawBitmap(mcrate,gap*row,gap*col,paint);
                } else if (grid[row][col] instanceof Bomb) {
                    paint.setColorFilter(null);
                    canvas.drawBitmap(bomb,gap*row,gap*col,paint);
                } else if (grid[row][col] instanceof PaintBomb) {
                    setColor(grid[row][col].getColor(),paint);
                    canvas.drawBitmap(paintBomb,gap*row,gap*col,paint);
                } else if (grid[row][col] instanceof FreeMove) {
                    paint.setColorFilter(null);
                    canvas.drawBitmap(heavy,gap*row,gap*col,paint);
                }
            }
        }
    }

    /**
     * Multiplies the sprite's pixels by one colour per BoxColor, so white areas take that colour
     * and black stays black; any other value clears the filter. A new filter is built on each call
     * and stays on the paint until the next setColor or setColorFilter.
     */
    private void setColor(BoxColor color,Paint paint) {
        switch (color) {
            case RED:
                filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
                break;
            case GREEN:
                filter = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
                break;
            case YELLOW:
                filter = new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
                break;
            case PINK:
                filter = new PorterDuffColorFilter(Color.MAGENTA, PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
                break;
            case BLUE:
                filter = new PorterDuffColorFilter(Color.argb(255, 0, 100, 255), PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
                break;
            case ORANGE:
                filter = new PorterDuffColorFilter(Color.argb(255, 255, 153, 0), PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(filter);
                break;
            default:
                paint.setColorFilter(null);
                break;
        }
    }

    /**
     * Draws a fixed 7 by 7 cell outline in three passes over the same rectangles: a 9-pixel faint
     * white stroke, a 5-pixel black stroke over it, then a 1-pixel white line, so each edge shows
     * as a layered border whatever the size of the grids given to draw. Alpha is set after each
     * setColor because setColor also replaces the alpha.
     */
    public void drawGridLines(Canvas canvas) {
        gridPaint.setStrokeWidth(9f);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(25);
        for (int i  = 0;i<7;i++) {
            for (int j=0;j<7;j++) {
                canvas.drawRect(gap*i,gap*j,gap*(i+1),gap*(j+1),gridPaint);
            }
        }
        gridPaint.setStrokeWidth(5f);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setAlpha(85);
        for (int i  = 0;i<7;i++) {
            for (int j=0;j<7;j++) {
                canvas.drawRect(gap*i,gap*j,gap*(i+1),gap*(j+1),gridPaint);
            }
        }
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(65);
        for (int i  = 0;i<7;i++) {
            for (int j=0;j<7;j++) {
                canvas.drawRect(gap*i,gap*j,gap*(i+1),gap*(j+1),gridPaint);
            }
        }
    }

}
