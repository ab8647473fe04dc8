package com.garvonex.boxslider2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays a PuzzleScreen2 the way a player does: finds a path that the board lets a finger draw
 * from a box to a target (stepping onto a teleporter, then tapping its pair) and draws it with
 * touch events on cell centres.
 */
final class Board {
	static final int SIZE = 7;

	/** Plays the window system's part: the surface is valid once the view has been laid out. */
	static void giveSurface(final PuzzleScreen2 view) {
		final Surface valid = new Surface(new SurfaceTexture(0));
		final Surface notYet = new Surface(new SurfaceTexture(0));
		notYet.release();
		surfaces.add(valid);
		final Bitmap frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		view.surfaceHolder = (SurfaceHolder) Proxy.newProxyInstance(Board.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSurface":
						return view.getMeasuredWidth() > 0 ? valid : notYet;
					case "lockCanvas":
						return new Canvas(frame);
					default:
						return null;
					}
				});
	}

	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	static final List<Surface> surfaces = new ArrayList<Surface>();

	/** Starts a board screen with a drawing surface and waits for its first frame. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).create().start();
		started.add(c);
		PuzzleScreen2 view = (PuzzleScreen2) c.get().findViewById(R.id.view1);
		giveSurface(view);
		c.postCreate(null).resume().visible();
		awaitFirstFrame(view);
		return c.get();
	}

	/** Pauses every board screen started, which ends its drawing thread, and frees the surfaces. */
	static void stopAll() {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
		for (Surface s : surfaces)
			s.release();
		surfaces.clear();
	}

	/** Sizes a view that has no drawing thread, as its first frame would. */
	static void size(PuzzleScreen2 view, int gap) {
		view.gap = gap;
		view.width = gap * SIZE;
		view.first = false;
	}

	/** The board's codes, [x][y], read back through getStr(). */
	static int[][] codes(PuzzleScreen2 view) {
		String[] s = view.getStr().split(",");
		int[][] c = new int[SIZE][SIZE];
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
				c[x][y] = Integer.parseInt(s[y * SIZE + x]);
		return c;
	}

	static boolean teleporter(int code) {
		return code > 40 && code < 50;
	}

	static boolean painter(int code) {
		return code > 30 && code < 40;
	}

	/**
	 * A drawable path from a box to a target, teleporter pairs following each other; null when
	 * none. Tries the plain shortest path, then one avoiding floor painters, then one through each
	 * painter, and keeps the first the board calls a good move.
	 */
	static List<Point> path(PuzzleScreen2 view, Point from, Point to) {
		int[][] c = codes(view);
		List<Point> painters = new ArrayList<Point>();
		for (int x = 0; x < SIZE; x++)
			for (int y = 0; y < SIZE; y++)
				if (painter(c[x][y]))
					painters.add(new Point(x, y));
		List<List<Point>> tries = new ArrayList<List<Point>>();
		tries.add(bfs(view, c, from, to, Collections.<Point>emptyList()));
		tries.add(bfs(view, c, from, to, painters));
		for (Point p : painters) {
			List<Point> others = new ArrayList<Point>(painters);
			others.remove(p);
			List<Point> first = bfs(view, c, from, p, others);
			if (first == null)
				continue;
			List<Point> blocked = new ArrayList<Point>(others);
			blocked.addAll(first.subList(0, first.size() - 1));
			List<Point> second = bfs(view, c, p, to, blocked);
			if (second != null) {
				first.addAll(second.subList(1, second.size()));
				tries.add(first);
			}
		}
		for (List<Point> t : tries)
			if (t != null && view.gridModifier.isGoodMove(drawPath(t)))
				return t;
		return null;
	}

	/** The path as the view records it, with (-1,-1) between a teleporter and its pair. */
	static ArrayList<Point> drawPath(List<Point> cells) {
		ArrayList<Point> d = new ArrayList<Point>();
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0 && !adjacent(cells.get(i - 1), cells.get(i)))
				d.add(new Point(-1, -1));
			d.add(cells.get(i));
		}
		return d;
	}

	static boolean adjacent(Point a, Point b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y) == 1;
	}

	private static List<Point> bfs(PuzzleScreen2 view, int[][] c, Point from, Point to, List<Point> blocked) {
		Map<Point, Point> prev = new HashMap<Point, Point>();
		ArrayDeque<Point> queue = new ArrayDeque<Point>();
		prev.put(from, from);
		queue.add(from);
		while (!queue.isEmpty()) {
			Point p = queue.poll();
			if (p.equals(to))
				break;
			for (Point n : new Point[] { new Point(p.x + 1, p.y), new Point(p.x - 1, p.y),
					new Point(p.x, p.y + 1), new Point(p.x, p.y - 1) }) {
				if (n.x < 0 || n.y < 0 || n.x >= SIZE || n.y >= SIZE || prev.containsKey(n) || blocked.contains(n))
					continue;
				int code = c[n.x][n.y];
				if (teleporter(code)) {
					Point pair = pair(c, n);
					if (teleporter(c[p.x][p.y]) || pair == null || prev.containsKey(pair))
						continue;
					prev.put(n, p);
					prev.put(pair, n);
					queue.add(pair);
				} else if (empty(code) && view.pathFinder.isOpen(n.x, n.y)) {
					prev.put(n, p);
					queue.add(n);
				}
			}
		}
		if (!prev.containsKey(to))
			return null;
		List<Point> path = new ArrayList<Point>();
		for (Point p = to; !p.equals(from); p = prev.get(p))
			path.add(0, p);
		path.add(0, from);
		return path;
	}

	private static boolean empty(int code) {
		return code == 0 || code == 200 || code == 101 || painter(code);
	}

	private static Point pair(int[][] c, Point t) {
		for (int x = 0; x < SIZE; x++)
			for (int y = 0; y < SIZE; y++)
				if (c[x][y] == c[t.x][t.y] && (x != t.x || y != t.y))
					return new Point(x, y);
		return null;
	}

	/** Draws the path with touch events: down on the box, a move per cell, a tap on each teleporter's pair. */
	static void draw(PuzzleScreen2 view, List<Point> cells) throws InterruptedException {
		// The drawing thread holds its frames meanwhile, so it never reads a path half added.
		long frames = view.sleepTime;
		view.sleepTime = Long.MAX_VALUE;
		Thread.sleep(5);
		touch(view, MotionEvent.ACTION_DOWN, cells.get(0));
		for (int i = 1; i < cells.size(); i++) {
			if (adjacent(cells.get(i - 1), cells.get(i))) {
				touch(view, MotionEvent.ACTION_MOVE, cells.get(i));
			} else {
				touch(view, MotionEvent.ACTION_UP, cells.get(i - 1));
				touch(view, MotionEvent.ACTION_DOWN, cells.get(i));
			}
		}
		touch(view, MotionEvent.ACTION_UP, cells.get(cells.size() - 1));
		view.sleepTime = frames;
	}

	static void touch(PuzzleScreen2 view, int action, Point cell) {
		int gap = Math.round((float) view.width / SIZE);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, cell.x * gap + gap / 2f, cell.y * gap + gap / 2f, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** Steps a move to its end on a view with no drawing thread, as the thread would. */
	static void finishMove(PuzzleScreen2 view) throws Exception {
		Method move = PuzzleScreen2.class.getDeclaredMethod("move");
		move.setAccessible(true);
		while (view.moving)
			move.invoke(view);
	}

	/** Waits for the drawing thread to carry out the move, then runs the messages it sent. */
	static void awaitMove(PuzzleScreen2 view) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while ((view.moving || view.drawPath.size() > 0) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// The thread may still be setting up the next hint after clearing the path.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws each hinted move in turn on a board with a drawing thread, waiting for each to end. */
	static void playHints(PuzzleScreen2 game) throws InterruptedException {
		ArrayList<Point> froms = new ArrayList<Point>(game.hintFroms), tos = new ArrayList<Point>(game.hintTos);
		for (int i = 0; i < froms.size(); i++) {
			draw(game, path(game, froms.get(i), tos.get(i)));
			awaitMove(game);
		}
	}

	/** Waits for the drawing thread's first valid frame, which sizes the board. */
	static void awaitFirstFrame(PuzzleScreen2 view) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (view.first && System.currentTimeMillis() < end)
			Thread.sleep(10);
		if (view.first)
			throw new AssertionError("the board's drawing thread drew no frame");
	}

	/**
	 * Plays hint moves in order; returns the index of the move after which the board was over,
	 * or -1 when a move could not be drawn, was refused or left the board as it was.
	 */
	static int play(PuzzleScreen2 view, List<Point> froms, List<Point> tos) throws Exception {
		for (int i = 0; i < froms.size(); i++) {
			List<Point> p = path(view, froms.get(i), tos.get(i));
			if (p == null)
				return -1;
			int moves = view.getMoves();
			draw(view, p);
			if (view.getMoves() != moves + 1)
				return -1;
			finishMove(view);
			if (view.gridModifier.isOver())
				return i;
		}
		return -1;
	}
}
