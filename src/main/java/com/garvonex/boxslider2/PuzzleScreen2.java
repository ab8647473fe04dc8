/*
 * Runs a 7x7 sliding-box puzzle on a SurfaceView that has its own drawing thread. A touch picks a
 * box, a drag lays a path across open cells, and lifting the finger commits the move; run()
 * redraws every frame and calls move() to step the piece one cell every 55 ms. Boards are built
 * from numeric cell codes, either a comma-separated string from App or an int grid, which fill
 * grid, floorGrid and the PathFinder. GridModifier shares those same arrays and does the post-move
 * checks and the win test. The UI thread and the render thread share the grid, the path and the
 * flags, and touch handling, move(), undo and reset hold the view's lock while they work. setApp
 * and setHandler must be called before a level is built or a move is made, and resume() starts
 * drawing; the first frame sizes the cells and loads the bitmaps.
 */
package com.garvonex.boxslider2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvonex.boxslider2.entities.Bomb;
import com.garvonex.boxslider2.entities.Box;
import com.garvonex.boxslider2.entities.BoxColor;
import com.garvonex.boxslider2.entities.Broken;
import com.garvonex.boxslider2.entities.Electric;
import com.garvonex.boxslider2.entities.Empty;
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
import com.garvonex.utils.AnimationStation;
import com.garvonex.utils.GridDrawer;
import com.garvonex.utils.GridModifier;
import com.garvonex.utils.MoveAnimation;
import com.garvonex.utils.ParticlePainter;
import com.garvonex.utils.PathFinder;
import com.garvonex.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Random;

public class PuzzleScreen2 extends SurfaceView implements Runnable {

	/**
	 * Receives what=8 after each committed move, what=3 on a win (arg1 score, arg2 level+1),
	 * what=100 on a win in testing mode (arg1 score), and what=6 when nextLevel runs past the last
	 * level.
	 */
	Handler handler;
	App app;
	ParticlePainter explosionPainter;
	ParticlePainter healPainter;
	ParticlePainter paintPainter;
	GridDrawer drawer;
	AnimationStation breakAni;
	AnimationStation halfBreakAni;
	MoveAnimation moveAnimation;
	/**
	 * Locked by run() for each frame; drawStars draws on this field rather than on its own
	 * parameter.
	 */
	Canvas canvas;
	/**
	 * Stays true until the first valid frame, which knows the measured size. buildLevel skips
	 * initBmps while it is true, because width is still 0 then.
	 */
	boolean first = true;

	// sizes
	int gap;
	/**
	 * Board side in pixels, rounded down to a multiple of SIZE. For example, a measured width of
	 * 500 gives 500/7 = 71 and a width of 497.
	 */
	int width;
	final int WAIT_TIME = 55;
	/**
	 * run() draws a frame only once the clock has passed this value.
	 */
	long sleepTime;
	Thread thread;
	
	/**
	 * Touches are handled only while this is true. run() draws the dimming overlay when it is
	 * false.
	 */
	boolean playing = true;
	/**
	 * True while a committed path is being stepped. New touches, undo, reset and hints wait until
	 * it clears.
	 */
	boolean moving = false;
	/**
	 * Destination of the move under way. checkGame passes it to checkSpecials, and move() cracks
	 * the floor here when a FreeMove stops.
	 */
	int moveToX = -1;
	int moveToY = -1;
	
	int lastX = -1;
	int lastY = -1;
	/**
	 * Index in drawPath of the cell the piece has reached. drawDrawPath draws only the segments
	 * beyond it.
	 */
	int current = 0;
	
	private Paint paint = new Paint();
	private Paint blinkPaint = new Paint();
	private Paint pathPaint = new Paint();
	private Paint possiblePaint = new Paint();
	private Paint gridPaint = new Paint();
	private Paint ePaint1 = new Paint();
	private Paint ePaint2 = new Paint();
	private Paint drawPathPaint = new Paint();
	
	/**
	 * {x, y} of every Electric object, rebuilt by updateElectric.
	 */
	ArrayList<int[]> electricBlock = new ArrayList<int[]>();
	
	/**
	 * Source of the random jitter for the electric beams.
	 */
	Random r = new Random();
	
	/**
	 * run() keeps looping while this is true. pause() clears it and then joins the thread.
	 */
	boolean running = true;	
	boolean over = false;
	String TAG = "WTFMATE";
	
	
	/**
	 * Three parallel undo stacks, pushed together in movePath, popped together in undo and each
	 * capped at five entries.
	 */
	ArrayList<Point[]> undoStars = new ArrayList<Point[]>();
	ArrayList<GameObject[][]> undoList = new ArrayList<GameObject[][]>();
	ArrayList<FloorType[][]> floorUndoList = new ArrayList<FloorType[][]>();
	/**
	 * Cells holding a collectable star (code 200). Each star a moving piece passes over adds one
	 * to score and is removed.
	 */
	ArrayList<Point> stars = new ArrayList<Point>();
	
	
	SurfaceHolder surfaceHolder;
	
	
	static final int SIZE = 7;
	/**
	 * Indexed [column][row]. Level data is read as [row][column], which is why the builders read
	 * newGrid[j][i].
	 */
	private GameObject[][] grid = new GameObject[SIZE][SIZE];
	private FloorType[][] floorGrid = new FloorType[SIZE][SIZE];
	int score;
	int level = 0;
	int levelCount;
	/**
	 * Cell of the piece being dragged or moved, or -1 when none. move() advances it one cell per
	 * step.
	 */
	int selectedX = 1;
	int selectedY = 1;
	int remaining = 0;
	PathFinder pathFinder = new PathFinder();
	/**
	 * The vibrator is used only while this is true, so setVibrator must come before enabling it.
	 */
	boolean allowHaptic;
	/**
	 * The value -1 switches on guided mode. The next hint is shown after each move, and only the
	 * hinted start and end are accepted.
	 */
	int group;
	boolean mute = false;
	/**
	 * Index of the next hint pair. It goes up only when a committed move matches the hinted start
	 * and end.
	 */
	int hint = 0;
	/**
	 * Cleared by the first move that differs from the hint. After that, useHint does nothing and
	 * getHints reports 3 until a level is rebuilt.
	 */
	boolean allowHint = true;
	int moves = 0;
	int attempts = 0;
	boolean testing = false;
	
	/**
	 * Cells of the dragged path, starting with the selected box. A (-1,-1) entry follows a
	 * teleporter cell, and the entry after it is the paired teleporter.
	 */
	ArrayList<Point> drawPath = new ArrayList<Point>();
	/**
	 * Set when a box is touched. Drag events extend the path only while it is set.
	 */
	boolean drawing = false;
	boolean inTele = false;
	/**
	 * The path is paused at a teleporter, or a hint is waiting. Only a tap on nextTarget continues
	 * it, and run() blinks that cell meanwhile.
	 */
	boolean waitForNext = false;
	Point nextTarget = new Point();
	Point hintTarget = new Point();
	Point hintFrom = new Point();
	boolean usingHint = false;

	
	SoundPlayer soundPlayer = new SoundPlayer(getContext());
	Vibrator vibrator;
	/**
	 * Shares the very grid and floorGrid arrays held here, so boards are changed cell by cell and
	 * the arrays are never replaced.
	 */
	GridModifier gridModifier = new GridModifier(grid, floorGrid, pathFinder, soundPlayer);
	
	/**
	 * Earliest time run() may call move() again.
	 */
	long nextMoveTime = 0;
	
	boolean blink;
	long nextBlink;
	/**
	 * Milliseconds between toggles of the blinking highlight on nextTarget.
	 */
	final int BLINK_TIME = 150;
	
	/**
	 * Start and end of each committed move, serialized by getFroms and getTos. hintFroms and
	 * hintTos hold the parsed hint sequence in the same order.
	 */
	ArrayList<Point> froms = new ArrayList<Point>();
	ArrayList<Point> tos = new ArrayList<Point>();
	ArrayList<Point> hintFroms = new ArrayList<Point>();
	ArrayList<Point> hintTos = new ArrayList<Point>();
	
	/**
	 * Decoded in the constructors and rescaled to one cell by initBmps.
	 */
	Bitmap target,star;
	/**
	 * Grid given to buildLevel(int[][]), kept so reset() can rebuild it.
	 */
	int[][] testLvl;
	
	/**
	 * Each constructor decodes the two bitmaps and takes the holder before init(), so the view
	 * works whether built in code or inflated from layout.
	 */
	public PuzzleScreen2(Context context) {
		super(context);
		target = BitmapFactory.decodeResource(getResources(), R.drawable.target);
		star = BitmapFactory.decodeResource(getResources(), R.drawable.pointstar2);
		surfaceHolder = getHolder();
		init();
	}
	
	public PuzzleScreen2(Context context, AttributeSet attrs){
	    super(context, attrs);
		target = BitmapFactory.decodeResource(getResources(), R.drawable.target);
	    star = BitmapFactory.decodeResource(getResources(), R.drawable.pointstar2);
	    surfaceHolder = getHolder();
	    init();
	}

	public PuzzleScreen2(Context context, AttributeSet attrs, int defStyle){
	    super(context, attrs, defStyle);
	    target = BitmapFactory.decodeResource(getResources(), R.drawable.target);
	    star = BitmapFactory.decodeResource(getResources(), R.drawable.pointstar2);
	    surfaceHolder = getHolder();
	    init();
	}
	
	public void init(){
		initPaints();
		
		
	}
	/**
	 * Sets up every Paint once. Only the colours, path effects and colour filters that other
	 * methods change are touched again later.
	 */
	private void initPaints(){
		pathPaint.setColor(Color.CYAN);
		pathPaint.setAlpha(50);
		pathPaint.setStyle(Paint.Style.FILL);
		
		
		possiblePaint.setColor(Color.YELLOW);
		possiblePaint.setAlpha(75);
		possiblePaint.setStyle(Paint.Style.FILL);
		
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(7);
		gridPaint.setColor(Color.argb(255, 175, 95, 0));
		
		
		// Random segment length and deviation between 3 and 4 give the beams a jagged look.
		// drawElectric replaces these on every frame so the beams flicker.
		ePaint1.setPathEffect(new DiscretePathEffect(r.nextFloat()+3,r.nextFloat()+3));
		ePaint2.setPathEffect(new DiscretePathEffect(r.nextFloat()+3,r.nextFloat()+3));
		ePaint1.setColor(Color.CYAN);
		ePaint2.setColor(Color.BLUE);
		ePaint1.setAlpha(100);
		ePaint2.setAlpha(50);
		ePaint1.setStrokeWidth(5);
		ePaint2.setStrokeWidth(3);
		
		drawPathPaint.setStrokeWidth(10);
		drawPathPaint.setTextSize(35);
		drawPathPaint.setColor(Color.CYAN);
		drawPathPaint.setAlpha(125);
		drawPathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setTextSize(12); 
		
		blinkPaint.setColor(Color.WHITE);
		blinkPaint.setStyle(Paint.Style.FILL);
		blinkPaint.setAlpha(100);
	}
	
	
	/**
	 * Builds every bitmap-based helper at cell size, so width must already be known. For example,
	 * width 497 gives a cell size of 71.
	 */
	private void initBmps(){
		int sized = width / SIZE;
		// One pixel on and a quarter cell off (17 px for 71-px cells). With the round 10-px cap,
		// the path is drawn as a row of dots.
		drawPathPaint.setPathEffect(new DashPathEffect(new float[] {1,sized/4},0));
		drawer = new GridDrawer(getResources(),sized);
		Bitmap explosion = BitmapFactory.decodeResource(getResources(),R.drawable.explosion);
		explosion = Bitmap.createScaledBitmap(explosion, sized/2, sized/2, false);
		explosionPainter = new ParticlePainter(explosion, sized, 11);
		
		
		Bitmap[] bmps = {
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0001),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0002),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0003),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0004),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0005),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0006),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0007),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0008),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0009),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0010),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0011),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0012),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0013),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0014),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0015),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0016),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0017),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0018),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0019),
				BitmapFactory.decodeResource(getResources(),R.drawable.halfbrokenani0020) };
		// Each animation frame is scaled to exactly one cell, without filtering.
		for (int i=0; i < bmps.length; i++){
			bmps[i] = Bitmap.createScaledBitmap(bmps[i], sized, sized, false);
		}
		Bitmap[] bmps2 ={
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0001),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0003),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0005),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0007),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0009),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0011),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0013),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0015),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0017),
				BitmapFactory.decodeResource(getResources(),R.drawable.regtohalfani0019)
				};
		for (int i=0; i < bmps2.length; i++){
			bmps2[i] = Bitmap.createScaledBitmap(bmps2[i], sized, sized, false);
		}
		breakAni = new AnimationStation(bmps,sized);
		halfBreakAni = new AnimationStation(bmps2,sized);
		moveAnimation = new MoveAnimation(sized,10,getResources());
		Bitmap heal = BitmapFactory.decodeResource(getResources(),R.drawable.healing);
		heal = Bitmap.createScaledBitmap(heal, sized/2, sized/2, false);
		healPainter = new ParticlePainter(heal, sized, 25);
		Bitmap painter = BitmapFactory.decodeResource(getResources(),R.drawable.explosion);
		painter = Bitmap.createScaledBitmap(painter, sized/2, sized/2, false);
		paintPainter = new ParticlePainter(explosion, sized, 16,true);
		// These assignments replace the decoded bitmaps, so a later call rescales the copy that
		// was already scaled.
		target = Bitmap.createScaledBitmap(target, sized, sized, false);
		star = Bitmap.createScaledBitmap(star, sized, sized, false);
		// Gives GridModifier the same painters and animation that run() draws, so effects it adds
		// during checks appear on screen.
		gridModifier.setExplosionPainter(explosionPainter);
		gridModifier.setHealPainter(healPainter);
		gridModifier.setPaintPainter(paintPainter);
		gridModifier.setBreakAnimation(breakAni);
	}
	
	/**
	 * Forces a square view whose side is the smaller offered dimension, trimmed to a multiple of
	 * SIZE. For example, 1080 x 1500 gives 1080, trimmed to 1078 = 7 x 154.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int chosenWidth = chooseDimension(widthMode,widthSize);
		int chosenHeight = chooseDimension(heightMode,heightSize);
		
		int chosenDimension = Math.min(chosenWidth,chosenHeight);
		while(chosenDimension%SIZE>0){
			chosenDimension--;
		}
		
		setMeasuredDimension(chosenDimension,chosenDimension);
		
	}
	/**
	 * EXACTLY and AT_MOST use the offered size. UNSPECIFIED falls back to 300 px, which onMeasure
	 * trims to 294.
	 */
	private int chooseDimension(int mode, int size){
		if(mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY){
			return size;
		}else{
			return getPreferredSize();
		}
	}
	private int getPreferredSize(){
		return 300;
	}
	
	private void drawBG(Canvas canvas){
		canvas.drawColor(Color.argb(255, 14, 8, 0));
	}
	private void drawSquares(Canvas canvas){
		drawer.draw(canvas, floorGrid,grid);
	}

	/**
	 * Advances the moving piece one cell along drawPath. run() calls this every 55 ms while moving
	 * is set, and current indexes the cell just reached. It holds the view's lock, as touch
	 * handling, undo, reset and drawDrawPath do, so the input thread never changes the path or the
	 * grid while a step settles or a frame draws the path.
	 */
	private synchronized void move(){
		// Incremented first, so the first call steps to index 1, the first cell after the box.
		current++;
		// A path holding only the box has nothing to step through. In guided mode the hint is
		// shown again.
		if(drawPath.size()<=1){
			moving = false;
			if(group==-1){
				useHint();
			}
		}else if(current < drawPath.size()){
			int i = drawPath.get(current).x;
			int j = drawPath.get(current).y;
			// (-1,-1) marks a jump between paired teleporters
			if(i==-1){
				soundPlayer.teleport();
				// Skips the marker and lands on the paired teleporter, so a teleport costs one
				// step.
				current++;
				i = drawPath.get(current).x;
				j = drawPath.get(current).y;
			}
			// The next cell has become blocked since the path was drawn, so the move is abandoned.
			// Teleporter cells are always closed in the PathFinder but may still be entered.
			// undo() then restores the snapshot movePath pushed, because moving is already false.
			if (!pathFinder.isOpen(i, j) && !(floorGrid[i][j] instanceof Teleporter)) {
				pathFinder.closeSpace(moveToX, moveToY);
				moving = false;
				selectedX = -1;
				selectedY = -1;
				checkGame();
				current = 0;
				drawPath.clear();
				if(allowHaptic) vibrator.vibrate(250);
				undo();
			}else{
				// Moves the object from the piece's current cell to the next cell before the floor
				// of the cell it left is examined.
				gridModifier.move(selectedX, selectedY, i, j);				
				// A HalfBroken floor breaks fully once a piece leaves it, and that cell is closed
				// to later paths.
				if(floorGrid[selectedX][selectedY] instanceof HalfBroken){
						floorGrid[selectedX][selectedY]= new Broken();
						pathFinder.closeSpace(selectedX, selectedY);
						breakAni.add(selectedX, selectedY);
						
				}else if(floorGrid[selectedX][selectedY] instanceof Floor ||floorGrid[selectedX][selectedY] instanceof FloorPainter){
					if(grid[i][j] instanceof FreeMove){
						halfBreakAni.add(selectedX, selectedY);
						floorGrid[selectedX][selectedY]= new HalfBroken();
					}
				}
				
				// A star is collected by any cell the piece crosses, not only by the destination.
				if(stars.contains(new Point(i,j))){
					score++;
					soundPlayer.pop();
					stars.remove(new Point(i,j));
				}
				
				// A painter floor recolours the piece while it passes, so the piece ends the move
				// in the last painter's colour.
				if(floorGrid[i][j] instanceof FloorPainter){
					soundPlayer.floorPaint();
					grid[i][j].setColor(floorGrid[i][j].getColor());
					paintPainter.add(i, j, floorGrid[i][j].getColor());
				}
				// A FreeMove also cracks the floor where it stops.
				if(i == moveToX && j==moveToY && (grid[i][j] instanceof FreeMove)){
					floorGrid[i][j] = new HalfBroken();
				}
				moveAnimation.add(selectedX, selectedY, grid[i][j]);
				
				selectedX = i;
				selectedY = j;
				// Beams are rebuilt after every step, because the moved piece can block or free a
				// line between Electric objects.
				updateElectric();
			}
		}else{
			// End of the path: the piece is released, the board is checked, and in guided mode the
			// next hint appears while the game continues.
			moving = false;
			selectedX = -1;
			selectedY = -1;
			checkGame();
			current = 0;
			drawPath.clear();
			if(group==-1 && playing){
				useHint();
			}
		}
	}
	
	/**
	 * Specials at the destination are checked before checkThrees. The beams are rebuilt after
	 * both, because both work on the shared grid, and the win test comes last.
	 */
	public void checkGame(){
		gridModifier.checkSpecials(moveToX, moveToY);
		gridModifier.checkThrees();
		updateElectric();
		
		if(gridModifier.isOver()){
			gameOver();
		}
	}
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		
		if(playing){
			//DrawPath
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
			{
				float x = event.getX();
				float y = event.getY();

				// A touch down during a move is ignored rather than queued.
				if(!moving && playing){
					//TOUCH
					touch(x, y);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float x = event.getX();
				float y = event.getY();

				if(!moving && playing && drawing && !waitForNext){
					slide(x,y);
				}
			}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger commits a drag of at least two cells. A bare tap, or a
				// release while paused, does not commit anything.
				if(!moving && !waitForNext){
					if(drawPath.size()>1 && drawing){
						usingHint = false;
						//Move Piece
						if(group==-1){
							Point to = drawPath.get(drawPath.size()-1);
							Point from = drawPath.get(0);
							if(from.x==hintFrom.x && from.y ==hintFrom.y && hintTarget.x==to.x && hintTarget.y == to.y){
								movePath();
							}else{
								selectedX = -1;
								selectedY = -1;
								drawPath.clear();
								useHint();
							}
						}else{
							movePath();
						}
						
							
					}else{
						// A tap with no drag drops the selection.
						selectedX = -1;
						selectedY = -1;
						drawPath.clear();
						if(group==-1){
							useHint();
						}
					}
				drawing = false;}
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Commits a drawn path if GridModifier accepts it. It records the move, pushes an undo
	 * snapshot, reports to the handler and then lets run() start stepping.
	 */
	private void movePath(){
		Point to = drawPath.get(drawPath.size()-1);
		Point from = drawPath.get(0);
		if(gridModifier.isGoodMove(drawPath)){
			froms.add(from);
			tos.add(to);
			// The snapshot is built from copy() of each cell, because the live arrays keep
			// changing as the piece moves.
			GameObject [][] clone = new GameObject[SIZE][SIZE];
			FloorType [][] floorClone = new FloorType[SIZE][SIZE];
			for(int i=0; i<SIZE; i++){
				for(int j=0; j<SIZE; j++){
					clone[i][j] = grid[i][j].copy();
					floorClone[i][j] = floorGrid[i][j].copy();
				}
			}
			
			Point[] starArray = new Point[stars.size()];
			for(int i=0; i<stars.size(); i++){
				starArray[i] = stars.get(i);
			}
			undoStars.add(starArray);
			undoList.add(clone);
			floorUndoList.add(floorClone);
			// Only the five most recent snapshots are kept, so a sixth move drops the oldest.
			if(undoList.size()>5)
				undoList.remove(0);
			if(floorUndoList.size()>5)
				floorUndoList.remove(0);
			if(undoStars.size()>5)undoStars.remove(0);
			moveToX = to.x;
			moveToY = to.y;
			// selectedX still holds the start cell here, because stepping has not begun.
			if(selectedX==hintFrom.x && selectedY==hintFrom.y && hintTarget.x==moveToX && hintTarget.y==moveToY){
				hint++;
			}else{
				allowHint = false;
			}
			moves++;
			Message msg = handler.obtainMessage();
			msg.what=8;
			handler.sendMessage(msg);
			soundPlayer.click2();
			// The start cell is opened because the piece is leaving it.
			pathFinder.openSpace(from.x,from.y);
			// Set last, as run() steps the piece as soon as moving is set.
			moving = true;
		}else{
			// A rejected path vibrates, is cleared, and in guided mode the hint is shown again.
			if(allowHaptic) vibrator.vibrate(150);
			moving = false;
			drawPath.clear();
			if(group==-1){
				useHint();
			}
		}
	
	}
	
	/**
	 * Extends, trims or rewinds drawPath as the finger moves. Only moves that touch open or
	 * teleporter cells change it.
	 */
	private void slide(float x,float y){
		int i=0;
		int j=0;
		
		// Width is a multiple of SIZE, so this equals the cell size. The loops count how many cell
		// edges x and y pass: with 71-px cells, x = 150 passes 71 and 142, so i = 2.
		int gap = (int)Math.round((double)width/grid.length);
		float gaps = gap;

		while(x>gaps){
			gaps+=gap;
			i++;
		}
		
		if(i>=SIZE) i = SIZE-1;
		
		gaps = gap;
	
		while(y>gaps){
			gaps+=gap;
			j++;
		}
		if(j>=SIZE) j = SIZE-1;
		
		
		if(drawPath.size()!=0){
			Point lastPoint = drawPath.get(drawPath.size()-1);
			int lastX = lastPoint.x;
			int lastY = lastPoint.y;
			
			Point p = new Point(i,j);
			
			// The finger moved to an orthogonal neighbour of the last path cell.
			if(Math.abs(lastX-i)+Math.abs(lastY-j)==1){
				if(floorGrid[i][j] instanceof Teleporter && 
						!drawPath.contains(p) && findTelePair(i, j)!=null){
					
					// Entering a teleporter from a non-teleporter cell adds the cell and the jump
					// marker. The path then pauses until the paired cell is tapped.
					if(!(floorGrid[lastX][lastY] instanceof Teleporter)){
						inTele = true;
						waitForNext = true;
						blink = true;
						nextBlink = System.currentTimeMillis()+BLINK_TIME;
						nextTarget = findTelePair(i, j);
						drawPath.add(p);
						drawPath.add(new Point(-1,-1));
						if(allowHaptic) vibrator.vibrate(100);
					}
				}else if(grid[i][j] instanceof Empty && !drawPath.contains(p) && pathFinder.getWeight(i, j)<100){
					drawPath.add(p);
				}else if(drawPath.size()>2){
					Point last = drawPath.get(drawPath.size()-2);
					if(last.x==i &&last.y==j){
						drawPath.remove(drawPath.size()-1);
					}
				}else{
					// With two cells, returning to the box removes the second.
					if(selectedX==i &&selectedY==j && drawPath.size()==2)
						drawPath.remove(1);
				}
			}else{
				// The finger skipped cells, so a short route from the last cell is asked for. It
				// is appended only if it is fewer than 5 steps and crosses no path cell or
				// teleporter. Index 0 of the route is the last cell itself, so it is skipped.
				if(grid[i][j] instanceof Empty && !drawPath.contains(p)){
					pathFinder.setStart(lastX, lastY);
					if(pathFinder.getDistance(i, j)<5){
						boolean good = true;
						ArrayList<Point> shortPath = pathFinder.setEnd(i, j);
						for(int z=1; z<shortPath.size()&&good; z++){
							Point zp = shortPath.get(z);
							if(drawPath.contains(zp) || floorGrid[zp.x][zp.y] instanceof Teleporter){
								good = false;
							}
						}
						if(good){
							for(int z=1; z<shortPath.size(); z++){
								Point zp = shortPath.get(z);
								drawPath.add(new Point(zp.x, zp.y));
							}
						}
					}
				}else if((lastX!=i || lastY!=j) && drawPath.contains(p) && !(floorGrid[i][j] instanceof Teleporter)){
					int z = drawPath.lastIndexOf(p)+1;
					while(drawPath.size()>z){
						drawPath.remove(z);
					}
				}
			}
		}
		

	}
	
	/**
	 * Scans columns in order and returns the first other teleporter of the same colour, or null
	 * when none exists.
	 */
	private Point findTelePair(int x, int y){
		BoxColor c = floorGrid[x][y].getColor();
		for(int i=0; i<grid.length; i++){
			for(int j=0; j<grid.length; j++){
				if((x!=i||y!=j)&&floorGrid[i][j] instanceof Teleporter && (floorGrid[i][j].getColor()==c)){
					return new Point(i,j);
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the same pixel-to-cell conversion as slide. A tap either answers a pending pause or
	 * starts a path from a box.
	 */
	private void touch(float x, float y){
		int i=0;
		int j=0;
		
		int gap = (int)Math.round((double)width/grid.length);
		float gaps = gap;

		while(x>gaps){
			gaps+=gap;
			i++;
		}
		
		if(i>=SIZE) i = SIZE-1;
		
		gaps = gap;
	
		while(y>gaps){
			gaps+=gap;
			j++;
		}
		if(j>=SIZE) j = SIZE-1;
		
		if(waitForNext){
			// Only a tap on the blinking cell continues. When a hint started with an empty path,
			// that tap on the hinted box begins the drag.
			if(nextTarget.x==i && nextTarget.y==j){
				soundPlayer.click1();
				drawPath.add(new Point(i,j));
				if(allowHaptic) vibrator.vibrate(100);
				waitForNext = false;
				if(usingHint && drawPath.size()==1){
					drawing = true;
					selectedX = i;
					selectedY = j;
				}
			}
		}
		else if(grid[i][j] instanceof Box){
			// Coloured boxes tint the path with their own colour, and other boxes use cyan.
			if(grid[i][j] instanceof Regular || grid[i][j] instanceof Star || grid[i][j] instanceof PaintBomb){
				drawPathPaint.setColor(getColor(grid[i][j].getColor()));
			}else{
				drawPathPaint.setColor(Color.CYAN);
			}
			soundPlayer.click1();
			if(allowHaptic) vibrator.vibrate(100);
			drawing = true;
			drawPath.add(new Point(i,j));
			selectedX = i;
			selectedY = j;
		}
		
		

	}
	
	/**
	 * Maps a BoxColor to an ARGB value for drawing. Any unlisted value gives cyan.
	 */
	private int getColor(BoxColor color){
		int i;
		switch(color){
		case RED:
			i=Color.RED;
			break;
		case GREEN:
			i = Color.GREEN;
			break;
		case BLUE:
			i = Color.argb(255, 0, 100, 255);
			break;
		case PINK:
			i = Color.MAGENTA;
			break;
		case ORANGE:
			i = Color.argb(255, 255, 153, 0);
			break;
		case YELLOW:
			i = Color.YELLOW;
			break;
		default:
			i = Color.CYAN;
			break;
		}
		return i;
	}
	
	/**
	 * Parses "x,y-x,y" lists into the hint pairs. Either string of length 0 or 1 leaves both lists
	 * empty, and a malformed number throws from Integer.parseInt.
	 */
	public void setHints(String froms, String tos){
		hintTos.clear();
		hintFroms.clear();
		if(froms.length()<=1 || tos.length()<=1){

		}else{
			String f[] = froms.split("-");
			String t[] = tos.split("-");
			
			for(String s:f){
				String[] i = s.split(",");
				int x = Integer.parseInt(i[0]);
				int y = Integer.parseInt(i[1]);
				hintFroms.add(new Point(x,y));
			}
			
			for(String s:t){
				String[] i = s.split(",");
				int x = Integer.parseInt(i[0]);
				int y = Integer.parseInt(i[1]);
				hintTos.add(new Point(x,y));
			}
		}
	
	}
	
	/**
	 * Loads a level from App, so setApp must come first. It resets score, hints, undo and move
	 * history, then fills both grids from the level string.
	 */
	public void buildLevel(int level){
		hintFroms.clear();
		hintTos.clear();
		froms.clear();
		tos.clear();
		stars.clear();
		score = 0;
		undoList.clear();
		undoStars.clear();
		floorUndoList.clear();
		allowHint = true;
		moves = 0;
		hint = 0;	
		selectedX = -1;
		selectedY = -1;	
		this.level = level;
		gridModifier.clear();
		String readLine = app.getLvl(level);
		// The hint string is "froms---tos", each half in the setHints format.
		String hints[] = app.getHint(level).split("---");
		String f[] = hints[0].split("-");
		String t[] = hints[1].split("-");
		
		for(String s:f){
			String[] i = s.split(",");
			int x = Integer.parseInt(i[0]);
			int y = Integer.parseInt(i[1]);
			hintFroms.add(new Point(x,y));
		}
		
		for(String s:t){
			String[] i = s.split(",");
			int x = Integer.parseInt(i[0]);
			int y = Integer.parseInt(i[1]);
			hintTos.add(new Point(x,y));
		}
		// Expects SIZE x SIZE comma-separated codes in row-major order.
		String[] lvl= readLine.split(",");
		int[][] newGrid = new int[SIZE][SIZE];
		
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				newGrid[i][j] = Integer.parseInt(lvl[(i*SIZE)+j].trim());
			}
		}
		// Before the first frame, run() builds the bitmaps itself once the width is known.
		if(!first){
			initBmps();
		}
		pathFinder.reset();
		for(int i=0; i< grid.length; i++){
			for(int j=0; j< grid.length; j++){
				boolean setFloorColor = false;
				floorGrid[i][j] = new Floor();
				// Codes: -1 broken floor, 7 Bomb, 8 Heal, 9 Magic, 100 Electric, 101 half-broken
				// floor, 102 FreeMove, 200 star. Otherwise the ones digit is the colour. Values
				// 1–6 are Regular, 10–16 Star, 21–29 PaintBomb, 31–39 painter floor and 41–49
				// teleporter floor. For example, 43 gives a green teleporter and 15 a blue Star.
				switch(newGrid[j][i]){
					case 0:
						break;
					case -1:
						grid[i][j] = new Empty();
						floorGrid[i][j] = new Broken();
						pathFinder.closeSpace(i, j);
						break;
					case 7:
						grid[i][j] = new Bomb();
						break;
					case 8:
						grid[i][j] = new Heal();
						break;
					case 9:
						grid[i][j] = new Magic();
						break;
					case 100:
						grid[i][j] = new Electric();
						break;
					case 101:
						grid[i][j] = new Empty();
						floorGrid[i][j] = new HalfBroken();
						break;
					case 102:
						grid[i][j] = new FreeMove();
						break;
					case 200:
						stars.add(new Point(i,j));
						break;
					default:
					if(newGrid[j][i]<7){
						grid[i][j] = new Regular();
						
					}else if(newGrid[j][i]<17){
						grid[i][j] = new Star();
					}else if(newGrid[j][i]>20&&newGrid[j][i]<30){
						grid[i][j] = new PaintBomb();
					}else if(newGrid[j][i]>30&&newGrid[j][i]<40){
						setFloorColor = true;
						floorGrid[i][j] = new FloorPainter();
						grid[i][j] = new Empty();
					}else if(newGrid[j][i]>40&&newGrid[j][i]<50){
						setFloorColor = true;
						floorGrid[i][j] = new Teleporter();
						grid[i][j] = new Empty();
						pathFinder.closeSpace(i, j);
					}
					// Ones digit to colour: 1 red, 2 yellow, 3 green, 4 pink, 5 blue, 6 orange.
					// getColorInt is the inverse.
					switch(newGrid[j][i]%10){
					case 1:
						grid[i][j].setColor(BoxColor.RED);
						break;
					case 2:
						grid[i][j].setColor(BoxColor.YELLOW);
						break;
					case 3:
						grid[i][j].setColor(BoxColor.GREEN);
						break;
					case 4:
						grid[i][j].setColor(BoxColor.PINK);
						break;
					case 5:
						grid[i][j].setColor(BoxColor.BLUE);
						break;
					case 6:
						grid[i][j].setColor(BoxColor.ORANGE);
						break;
					default:
						break;
					}
				}
				if(setFloorColor){
					switch(newGrid[j][i]%10){
					case 1:
						floorGrid[i][j].setColor(BoxColor.RED);
						break;
					case 2:
						floorGrid[i][j].setColor(BoxColor.YELLOW);
						break;
					case 3:
						floorGrid[i][j].setColor(BoxColor.GREEN);
						break;
					case 4:
						floorGrid[i][j].setColor(BoxColor.PINK);
						break;
					case 5:
						floorGrid[i][j].setColor(BoxColor.BLUE);
						break;
					case 6:
						floorGrid[i][j].setColor(BoxColor.ORANGE);
						break;
					default:
						break;
					}
				}
				// Closes every occupied or broken cell, so paths route only over open floor.
				if(!(grid[i][j] instanceof Empty) || (floorGrid[i][j] instanceof Broken)) pathFinder.closeSpace(i,j);
			}
		}
		updateElectric();
		// Guided mode shows the first hint as soon as the board is ready.
		if(group==-1){
			useHint();
		}
	}

	/**
	 * Spins continuously. While the surface is valid it draws a frame in layers from the board up
	 * to the overlays, and after posting it steps the piece if a move is due. Step timing follows
	 * the clock, not the frame count.
	 */
	@Override
	public void run() {
		
		while(running){
			if(surfaceHolder.getSurface().isValid()){
				canvas = surfaceHolder.lockCanvas();
				if (first) {
					// Rounds the cell size down. For example, a measured width of 1078 gives gap
					// 154 and width 1078.
					width = (getMeasuredWidth() / SIZE);
					gap = width;
					width*=SIZE;
					initBmps();
					first = false;
				}
				if(System.currentTimeMillis()>sleepTime){
					drawBG(canvas);
					drawSquares(canvas);
					
					if (!breakAni.isEmpty()) {
						breakAni.draw(canvas);
					}
					if (!halfBreakAni.isEmpty()) {
						halfBreakAni.draw(canvas);
					}
					drawer.drawGridLines(canvas);
					drawStars(canvas);
					if (electricBlock.size() > 1)
						drawElectric(canvas);
					if (drawPath.size() > 1)
						drawDrawPath(canvas);
					
					// The highlight on the cell to tap turns on and off every 150 ms.
					if (waitForNext) {
						if (blink) {
							canvas.drawRect(nextTarget.x * gap, nextTarget.y
									* gap, (nextTarget.x + 1) * gap, (nextTarget.y + 1)
									* gap, blinkPaint);
						}
						if (nextBlink <= System.currentTimeMillis()) {
							nextBlink = System.currentTimeMillis() + BLINK_TIME;
							blink = !blink;
						}
					}
					if(!moveAnimation.isEmpty()) moveAnimation.draw(canvas);
					if(!explosionPainter.isEmpty()) explosionPainter.draw(canvas);
					if(!healPainter.isEmpty()) healPainter.draw(canvas);
					if(!paintPainter.isEmpty()) paintPainter.draw(canvas);
					if (usingHint) {
						canvas.drawBitmap(target, gap*hintTarget.x, gap*hintTarget.y,paint);
					}
					if(!playing) drawGameOver(canvas);
				}
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			// Steps outside the locked canvas. Because nextMoveTime starts in the past, a new move
			// takes its first step on the next pass, then one every 55 ms.
			if(moving && System.currentTimeMillis() >= nextMoveTime){
				move();
				nextMoveTime = System.currentTimeMillis() + WAIT_TIME;
			}
		}
	}
	private void drawStars(Canvas drawCanvas){
		for(int i=0; i<stars.size(); i++){
			canvas.drawBitmap(star,stars.get(i).x*gap, stars.get(i).y*gap, paint);
		}

	}

	/**
	 * Holds the view's lock so the path cannot shrink while it is drawn. The half-cell translate
	 * makes the lines join cell centres.
	 */
	private synchronized void drawDrawPath(Canvas canvas) {
		canvas.save();
		canvas.translate(gap / 2, gap / 2);
		if (drawPath.size() > 1) {
			if(selectedX>=0 && selectedY>=0 && 
								(grid[selectedX][selectedY] instanceof Regular || 
								(grid[selectedX][selectedY] instanceof Star) ||
								(grid[selectedX][selectedY] instanceof PaintBomb))){
				// The last painter floor on the path, searched from the end, sets the colour,
				// which previews the colour the box will end with. Otherwise the box's own colour
				// is used.
				boolean found = false;
				for(int i=drawPath.size()-1; i>=0 && !found; i--){
					Point p = drawPath.get(i);
					if(p.x !=-1 && floorGrid[p.x][p.y] instanceof FloorPainter){
						found = true;
						drawPathPaint.setColor(getColor(floorGrid[p.x][p.y].getColor()));
					}
				}
				if(!found)
					drawPathPaint.setColor(getColor(grid[selectedX][selectedY].getColor()));
			}
			// Starts at current so the part already travelled disappears. Segments touching the
			// teleport marker are skipped.
			for (int i = current + 1; i < drawPath.size(); i++) {
				if (drawPath.size() > 0) {
					Point from = drawPath.get(i - 1);
					Point to = drawPath.get(i);
					if(from.x!=-1&&to.x!=-1)
						canvas.drawLine(from.x * gap, from.y * gap, to.x * gap,
							to.y * gap, drawPathPaint);
				}
			}
		}
		canvas.restore();
		int z = drawPath.size()-1;
		if(z>=0){
			Point p = drawPath.get(z);
			// Multiply tints the target bitmap at the path end with the path colour. The filter is
			// removed straight afterwards because the same paint draws the lines.
			drawPathPaint.setColorFilter(new PorterDuffColorFilter(drawPathPaint.getColor(), PorterDuff.Mode.MULTIPLY));
	
			canvas.drawBitmap(target,p.x * gap,p.y * gap, drawPathPaint);
			drawPathPaint.setColorFilter(null);
		}
	}
	
	/**
	 * Rebuilds the open or closed state of every cell. A cell is closed when occupied, broken or a
	 * teleporter, and also when it lies on a line between two Electric objects with nothing
	 * stopping the scan between them.
	 */
	public void updateElectric(){
		//Find All Electric
		electricBlock.clear();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid.length; j++) {
				pathFinder.openSpace(i, j);
				if((!(grid[i][j] instanceof Empty))||(floorGrid[i][j] instanceof Broken) || (floorGrid[i][j] instanceof Teleporter)){
					pathFinder.closeSpace(i, j);
				}
				if((grid[i][j] instanceof Electric)){
					electricBlock.add(new int[]{i,j});
				}
			}
		}
		
		//Find Connections;
		for(int i=0; i<electricBlock.size(); i++){
			boolean found = false;
			int x = electricBlock.get(i)[0];
			int y = electricBlock.get(i)[1];
			// Scans downward. A Box stops it. Reaching another Electric closes every cell from
			// there back to the start: Electrics at (2,1) and (2,4) close (2,1) through (2,4).
			while(y<SIZE-1 && !found){
				y++;
				if(grid[x][y] instanceof Box){
					found = true;
				}else if(grid[x][y] instanceof Electric){
					found = true;
					for(; y >= electricBlock.get(i)[1]; y--){
						pathFinder.closeSpace(x,y);
					}
				}
			}
			
			found = false;
			x = electricBlock.get(i)[0];
			y = electricBlock.get(i)[1];
			
			// Scans rightward the same way, but any object whose isMoveable() is true stops it.
			// Each pair is found from its upper or left member only.
			while(x<SIZE-1 && !found){
				x++;
				if(grid[x][y].isMoveable()){
					found = true;
				}else if(grid[x][y] instanceof Electric){
					found = true;
					for(; x >= electricBlock.get(i)[0]; x--){
						pathFinder.closeSpace(x,y);
					}
				}
			}
		}
		
		
	}
	
	/**
	 * Draws a line for each pair that updateElectric would link, using isMoveable() as the stop in
	 * both directions. Two jittered lines in different colours overlap along each beam.
	 */
	private void drawElectric(Canvas canvas){
		ePaint1.setPathEffect(new DiscretePathEffect(r.nextFloat()+3,r.nextFloat()+3));
		ePaint2.setPathEffect(new DiscretePathEffect(r.nextFloat()+3,r.nextFloat()+3));
		
		for(int i=0; i<electricBlock.size(); i++){
			boolean found = false;
			int x = electricBlock.get(i)[0];
			int y = electricBlock.get(i)[1];
			while(y<SIZE-1 && !found){
				y++;
				if(grid[x][y].isMoveable()){
					found = true;
				}else if(grid[x][y] instanceof Electric){
					found = true;
					canvas.drawLine(electricBlock.get(i)[0] * gap+(gap/2), electricBlock.get(i)[1] * gap+(gap/2), x * gap+(gap/2), y * gap+(gap/2),ePaint1);
					canvas.drawLine(electricBlock.get(i)[0] * gap+(gap/2), y * gap+(gap/2), x * gap+(gap/2), electricBlock.get(i)[1] * gap+(gap/2),ePaint2);
				}
			}
			
			found = false;
			x = electricBlock.get(i)[0];
			y = electricBlock.get(i)[1];
			
			while(x<SIZE-1 && !found){
				x++;
				if(grid[x][y].isMoveable()){
					found = true;
				}else if(grid[x][y] instanceof Electric){
					found = true;
					canvas.drawLine(electricBlock.get(i)[0] * gap+(gap/2), electricBlock.get(i)[1] * gap+(gap/2), x * gap+(gap/2), y * gap+(gap/2), ePaint1);
					canvas.drawLine(x * gap+(gap/2), electricBlock.get(i)[1] * gap+(gap/2), electricBlock.get(i)[0] * gap+(gap/2), y * gap+(gap/2),ePaint2);
				}
			}
		}
	}
	
	/**
	 * Dims the whole view with translucent black behind the win state.
	 */
	private void drawGameOver(Canvas canvas){
		paint.setColor(Color.BLACK);
		paint.setPathEffect(null);
		paint.setAlpha(150);
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
		paint.setAlpha(255);

	}
	
	/**
	 * Starts a fresh drawing thread on each call.
	 */
	public void resume(){
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * Stops the loop and waits for the thread to end, retrying the join after an interrupt, so no
	 * frame is drawn once this returns.
	 */
	public void pause(){
		running = false;
		boolean retry = true;
		while(retry){
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public void setHandler(Handler handler){
		this.handler = handler;
		
	}
	/**
	 * In testing mode only the score is reported and play continues. Otherwise input stops and the
	 * handler gets the score and the next level number.
	 */
	public void gameOver(){
		soundPlayer.win();
		if(testing){
			Message msg = handler.obtainMessage();
			msg.what=100;
			msg.arg1=score;
			handler.sendMessage(msg);
		}else{
			playing = false;
			Message msg = handler.obtainMessage();
			msg.what=3;
			msg.arg1 = score;
			msg.arg2 = level+1;
			handler.sendMessage(msg);
		}
	}
	
	public void setPlaying(boolean p){
		playing = p;
	}
	/**
	 * Acts only when idle. It rebuilds the current level, or the test grid in testing mode, and
	 * the builders reset the rest of the state.
	 */
	public synchronized void reset(){
		if(!moving && !drawing && !waitForNext){
			froms.clear();
			tos.clear();
			waitForNext = false;
			blink=false;
			hint = 0;
			playing = true;
			selectedX = -1;
			selectedY = -1;
			if(testing){
				buildLevel(testLvl);
			}else{
				buildLevel(level);
			}
		}
	}
	/**
	 * Guided mode ends after level 10, other modes after the last level. Either way, level wraps
	 * to 0, the handler gets what=6, and level 0 is still built.
	 */
	public void nextLevel(){
		level++;
		playing = true;
		if(group==-1 && level>10){
			playing = false;
			level = 0;
			Message msg = handler.obtainMessage();
			msg.what=6;
			handler.sendMessage(msg);
		}else if(level>=app.getLevelCount()){
			playing = false;
			level = 0;
			Message msg = handler.obtainMessage();
			msg.what=6;
			handler.sendMessage(msg);
			
		}
		buildLevel(level);
	}
	/**
	 * Clamps at level 0 and rebuilds.
	 */
	public void previousLevel(){
		level--;
		playing = true;
		if(level<0) level = 0;
		buildLevel(level);
	}
	public int getLevel(){
		return level;
	}
	public void setGroup(int g){
		group = g;
	}
	
	/**
	 * Pauses input on the hinted start cell and marks the hinted target; the player's tap on the
	 * start then begins the drag. It returns true when a hint is shown, or when a move is under
	 * way and hints are still allowed.
	 */
	public boolean useHint(){
		boolean r = false;
		if(hint<30 && !moving && allowHint && hintFroms.size()>0){
			Point from = hintFroms.get(hint);
			Point to = hintTos.get(hint);
			waitForNext = true;
			blink = true;
			usingHint = true;
			nextBlink = System.currentTimeMillis()+BLINK_TIME;
			nextTarget = new Point(from);
			hintFrom= new Point(from);
			hintTarget= new Point(to);
			r = true;
		}else if(hint<30 && moving && allowHint){
			r = true;
		}
		
		return r;
	}
	public void addAttempt(){
		attempts++;
	}
	public void resetAttempts(){
		attempts = 0;
	}
	/**
	 * Reports 0 for any count below 1.
	 */
	public int getAttempts(){
		if(attempts<1)
			return 0;
		else
			return attempts;
	}
	/**
	 * Reports 3 once the player has left the hinted moves.
	 */
	public int getHints(){
		if(!allowHint)
			return 3;
		else
			return hint;
	}
	public int getMoves(){ return moves;}
	public int getUndoSize(){return undoList.size();}
	/**
	 * First cancels any pending teleport or hint pause along with its path. With no pause, it
	 * restores the latest snapshot and rebuilds the PathFinder and beams as buildLevel does.
	 */
	public synchronized void undo(){
		if(!moving){
			if(waitForNext || usingHint){
				waitForNext = false;
				usingHint = false;
				drawPath.clear();
				if(allowHaptic) vibrator.vibrate(150);
				moving = false;
				drawPath.clear();
			}else if(undoList.size()>0){
				froms.remove(froms.size()-1);
				tos.remove(tos.size()-1);
				breakAni.clear();
				explosionPainter.clear();
				healPainter.clear();
				paintPainter.clear();
				selectedX = -1;
				selectedY = -1;
				soundPlayer.undo();
				gridModifier.clear();
				stars.clear();
				Point[] starP = undoStars.get(undoStars.size()-1);
				for(Point p:starP){
					stars.add(new Point(p));
				}
				// Score is rebuilt as 3 minus the stars left, so one remaining star gives 2.
				score = 3 - stars.size();
		
				GameObject [][] newGrid = undoList.get(undoList.size()-1);
				FloorType[][] newFloor = floorUndoList.get(floorUndoList.size()-1);
				
				undoList.remove(undoList.size()-1);
				floorUndoList.remove(floorUndoList.size()-1);
				undoStars.remove(undoStars.size()-1);
				pathFinder.reset();
				for(int i=0; i< grid.length; i++){
					for(int j=0; j< grid.length; j++){
						// Cells are assigned from copy() of the snapshot, which is removed from
						// the stack just above.
						grid[i][j] = newGrid[i][j].copy();
						floorGrid[i][j] = newFloor[i][j].copy();
						if(!(grid[i][j] instanceof Empty) || (floorGrid[i][j] instanceof Broken)) pathFinder.closeSpace(i,j);
					}
				}
				updateElectric();
			}
		}
	}
	public void setMute(boolean m){
		soundPlayer.setMute(m);
	}
	/**
	 * Passes through only when no move, drag or pause is in progress.
	 */
	public void resetClick(){
		if(!moving && !drawing && !waitForNext)
			soundPlayer.resetClick();
	}
	public void setVibrator(Vibrator v){
		vibrator = v;
	}
	/**
	 * Builds a board from a [row][column] code grid using the same codes as buildLevel(int). It
	 * sets testing, so later wins send what=100, and no hints are loaded.
	 */
	public void buildLevel(int[][]lvl){
		stars.clear();
		this.testLvl = lvl;
		testing = true;
		score = 0;
		undoList.clear();
		floorUndoList.clear();
		allowHint = true;
		moves = 0;
		hint = 0;	
		selectedX = -1;
		selectedY = -1;	
		gridModifier.clear();
		int[][] newGrid = lvl;
		if(!first){
			initBmps();
		}
		pathFinder.reset();
		for(int i=0; i< grid.length; i++){
			for(int j=0; j< grid.length; j++){
				boolean setFloorColor = false;
				floorGrid[i][j] = new Floor();
				switch(newGrid[j][i]){
					case 0:
						break;
					case -1:
						grid[i][j] = new Empty();
						floorGrid[i][j] = new Broken();
						pathFinder.closeSpace(i, j);
						break;
					case 7:
						grid[i][j] = new Bomb();
						break;
					case 8:
						grid[i][j] = new Heal();
						break;
					case 9:
						grid[i][j] = new Magic();
						break;
					case 100:
						grid[i][j] = new Electric();
						break;
					case 101:
						grid[i][j] = new Empty();
						floorGrid[i][j] = new HalfBroken();
						break;
					case 102:
						grid[i][j] = new FreeMove();
						break;
					case 200:
						stars.add(new Point(i,j));
						break;
					default:
					if(newGrid[j][i]<7){
						grid[i][j] = new Regular();
					}else if(newGrid[j][i]<17){
						grid[i][j] = new Star();
					}else if(newGrid[j][i]>20&&newGrid[j][i]<30){
						grid[i][j] = new PaintBomb();
					}else if(newGrid[j][i]>30&&newGrid[j][i]<40){
						setFloorColor = true;
						floorGrid[i][j] = new FloorPainter();
						grid[i][j] = new Empty();
					}else if(newGrid[j][i]>40&&newGrid[j][i]<50){
						setFloorColor = true;
						floorGrid[i][j] = new Teleporter();
						grid[i][j] = new Empty();
						pathFinder.closeSpace(i, j);
					}
					switch(newGrid[j][i]%10){
					case 1:
						grid[i][j].setColor(BoxColor.RED);
						break;
					case 2:
						grid[i][j].setColor(BoxColor.YELLOW);
						break;
					case 3:
						grid[i][j].setColor(BoxColor.GREEN);
						break;
					case 4:
						grid[i][j].setColor(BoxColor.PINK);
						break;
					case 5:
						grid[i][j].setColor(BoxColor.BLUE);
						break;
					case 6:
						grid[i][j].setColor(BoxColor.ORANGE);
						break;
					default:
						break;
					}
				}
				if(setFloorColor){
					switch(newGrid[j][i]%10){
					case 1:
						floorGrid[i][j].setColor(BoxColor.RED);
						break;
					case 2:
						floorGrid[i][j].setColor(BoxColor.YELLOW);
						break;
					case 3:
						floorGrid[i][j].setColor(BoxColor.GREEN);
						break;
					case 4:
						floorGrid[i][j].setColor(BoxColor.PINK);
						break;
					case 5:
						floorGrid[i][j].setColor(BoxColor.BLUE);
						break;
					case 6:
						floorGrid[i][j].setColor(BoxColor.ORANGE);
						break;
					default:
						break;
					}
				}
				if(!(grid[i][j] instanceof Empty) || (floorGrid[i][j] instanceof Broken)) pathFinder.closeSpace(i,j);
			}
		}
		updateElectric();
		
	}
	/**
	 * Serializes the board row by row into the comma-separated code format that buildLevel(int)
	 * reads.
	 */
	public String getStr() {
		String str ="";
		
		for(int i=0; i< grid.length; i++){
			for(int j=0; j< grid.length; j++){
				str += ","+getInt(j,i);
			}
		}
		return str.substring(1);
	}
	/**
	 * The inverse of the level codes. A star cell reports 200 whatever it holds, and a coloured
	 * object adds 10 for Star, 20 for PaintBomb, 30 for a painter floor or 40 for a teleporter to
	 * its colour digit, so a blue PaintBomb gives 25.
	 */
	private int getInt(int i, int j){
		int result = 0;
		if(stars.contains(new Point(i,j))){
			result = 200;
		}else if (grid[i][j] instanceof Bomb){
			result = 7;
		}else if (grid[i][j] instanceof Heal){
			result = 8;
		}else if (grid[i][j] instanceof Magic){
			result = 9;
		}else if (grid[i][j] instanceof Electric){
			result = 100;
		}else if (grid[i][j] instanceof FreeMove){
			result = 102;
		}else if (!(grid[i][j] instanceof Empty)){
			int x = 0;
			if(grid[i][j] instanceof Star){
				x = 10;
			}else if(grid[i][j] instanceof PaintBomb){
				x=20;
			}
			result = getColorInt(grid[i][j].getColor()) + x;
		}else if(grid[i][j] instanceof Empty){
			if(floorGrid[i][j] instanceof Broken){
				result = -1;
			}else if(floorGrid[i][j] instanceof HalfBroken){
				result = 101;
			}else{
				int x = 0;
				if(floorGrid[i][j] instanceof FloorPainter){
					x = 30;
				}else if(floorGrid[i][j] instanceof Teleporter){
					x = 40;
				}
				result = getColorInt(floorGrid[i][j].getColor()) + x;
			}
		}
		return result;
	}
	/**
	 * Inverse of the ones-digit table used by the builders. Any other colour gives 0.
	 */
	private int getColorInt(BoxColor color){
		int i;
		switch(color){
		case RED:
			i=1;
			break;
		case GREEN:
			i = 3;
			break;
		case BLUE:
			i = 5;
			break;
		case PINK:
			i = 4;
			break;
		case ORANGE:
			i = 6;
			break;
		case YELLOW:
			i = 2;
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}
	
	/**
	 * Joins "x,y" pairs with "-", the format setHints reads; empty before the first move.
	 */
	public String getFroms(){
		String str = "";
		for(int i=0; i<froms.size(); i++){
			str += "-"+ froms.get(i).x + "," + froms.get(i).y;
		}
		return str.isEmpty() ? str : str.substring(1);
		
	}
	/**
	 * Same format as getFroms, listing the end of each committed move.
	 */
	public String getTos(){
		String str = "";
		for(int i=0; i<tos.size(); i++){
			str += "-"+ tos.get(i).x + "," + tos.get(i).y;
		}
		return str.isEmpty() ? str : str.substring(1);
	}
	
	/**
	 * Caches the level count. nextLevel asks App again on each call.
	 */
	public void setApp(App app){
		this.app = app;
		levelCount = app.getLevelCount();
	}
	public void setHaptic(boolean b){
		allowHaptic = b;
	}

}
