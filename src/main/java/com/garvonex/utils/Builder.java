/*
 * Generates random 7-by-7 sliding-box puzzles and converts between integer cell codes and box and
 * floor entity grids. buildPuzzle lays out paint spots, paired teleporters and reserved three-cell
 * lines on an int grid. For each line it uses a PathFinder to choose a gap cell and a far
 * reachable cell, places the missing box at that far cell, and records the path the box travels.
 * The int grid is then decoded by buildLevel and checked for bad threes, bad teleporters and bad
 * teleporter paths. A rejected layout is discarded for a fresh attempt; an accepted one gets three
 * star cells and is returned through getIntArray. Int grids are indexed [x][y] while grid and
 * floorGrid are indexed [y][x], so buildLevel and getInt transpose between them.
 */
package com.garvonex.utils;

import android.graphics.Point;
import android.util.Log;

import com.garvonex.boxslider2.entities.Bomb;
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

import java.util.ArrayList;
import java.util.Random;

public class Builder {
	/**
	 * Box layer, transposed against the int grids: grid[i][j] holds the object decoded from
	 * array[j][i].
	 */
	private GameObject[][] grid;
	/**
	 * Floor layer with the same indexing as grid; broken, half-broken, painter and teleporter
	 * floors live here.
	 */
	private FloorType[][] floorGrid;

	/**
	 * Star cells in grid coordinates; getInt reports any listed cell as 200 whatever the cell
	 * holds.
	 */
	private ArrayList<Point> stars;

	/**
	 * Paint-spot positions of the current attempt in int-grid coordinates, refilled on every
	 * attempt.
	 */
	private ArrayList<Point> paintSpots;
	/**
	 * One list per generated move that jumped, holding its landing cells in floorGrid coordinates,
	 * read by checkBadTelePath.
	 */
	ArrayList<ArrayList<Point>> allTelesHit;
	private static final int SIZE = 7;

	/**
	 * How many generated paths crossed each int-grid cell; the values 0 and 1 decide which cells
	 * are broken after generation.
	 */
	int[][] overCount;

	/**
	 * Only buildLevel uses this instance; buildPuzzle works with its own local PathFinder.
	 */
	PathFinder pathFinder;

	public Builder() {
		grid = new GameObject[SIZE][SIZE];
		floorGrid = new FloorType[SIZE][SIZE];
		overCount = new int[SIZE][SIZE];
		allTelesHit = new ArrayList<ArrayList<Point>>();

		paintSpots = new ArrayList<Point>();
		stars = new ArrayList<Point>();
		pathFinder = new PathFinder();

	}

	/**
	 * Loops until an attempt passes doesLevelSucks, so a rejected layout is never returned. cells
	 * receives the cell where each generated box is placed and moves the gap it must reach, newest
	 * first.
	 */
	public int[][] buildPuzzle(int threeCount, int teleCount, int speedCount,
			int maxPaints, boolean breakSpaces, boolean getsDestroyed,
			ArrayList<Point> cells, ArrayList<Point> moves) {

		Random r = new Random();

		// Paint colors start at a random 1..6 and step cyclically, e.g. start 5 with maxPaints 3
		// gives codes 35, 36, 31.
		int paintColor = r.nextInt(6) + 1;

		// Each pair takes one color out of six, so the cap keeps pair colors distinct within one
		// attempt.
		if (teleCount > 6)
			teleCount = 6;

		while (true) {

			int[][] bGrid = new int[SIZE][SIZE];

			// Counts are reset per attempt so crossings from a rejected layout do not decide which
			// cells break.
			overCount = new int[SIZE][SIZE];
			allTelesHit.clear();
			// A rejected attempt's moves must not reach the caller.
			cells.clear();
			moves.clear();

			paintSpots.clear();
			ArrayList<Point> vecFours = new ArrayList<Point>();
			ArrayList<Point> horFours = new ArrayList<Point>();

			// A fresh PathFinder per attempt starts without teleporter links or closed cells from
			// earlier attempts.
			PathFinder pathFinder = new PathFinder();

			// add in Paint Spots
			for (int h = 0; h < maxPaints; h++) {
				// Draws again until the cell is still 0, so two spots never share a cell.
				Point spot = null;
				do {
					spot = new Point(r.nextInt(SIZE), r.nextInt(SIZE));
				} while (bGrid[spot.x][spot.y] != 0);
				bGrid[spot.x][spot.y] = 30 + paintColor;
				paintSpots.add(spot);
				paintColor++;
				if (paintColor > 6)
					paintColor = 1;
			}

			// add in Teleports
			int thisColor = r.nextInt(6) + 1;
			for (int h = 0; h < teleCount; h++) {
				// find space that's clear and has no neighbors

				Point tele1 = null;
				// Each end of a pair needs a free cell with no positive-coded orthogonal neighbor,
				// so a teleporter never touches a paint spot, another teleporter or its own
				// partner.
				do {
					tele1 = new Point(r.nextInt(SIZE), r.nextInt(SIZE));
				} while (bGrid[tele1.x][tele1.y] != 0
						|| !checkTeleNeighbors(bGrid, tele1.x, tele1.y));
				bGrid[tele1.x][tele1.y] = 40 + thisColor;

				Point tele2 = null;
				do {
					tele2 = new Point(r.nextInt(SIZE), r.nextInt(SIZE));
				} while (bGrid[tele2.x][tele2.y] != 0
						|| !checkTeleNeighbors(bGrid, tele2.x, tele2.y));
				bGrid[tele2.x][tele2.y] = 40 + thisColor;

				// link the two teleporters in the path finder
				pathFinder.combine(tele1.x, tele1.y, tele2.x, tele2.y);

				thisColor++;
				if (thisColor > 6)
					thisColor = 1;

			}

			// add in the three-box combos
			for (int w = 0; w < threeCount; w++) {
				int x, y;

				// nextInt(SIZE - 3) gives a start of 0..3, so every line lies within indexes 0..5
				// along its long axis.
				boolean vertical = r.nextBoolean();
				boolean searching = true;
				int tries = 0;
				if (vertical) {

					// The vertical search gives up after 31 draws and the horizontal one after 11;
					// a combo that finds no free line is dropped, so fewer than threeCount lines
					// can exist.
					do {
						x = r.nextInt(SIZE);
						y = r.nextInt(SIZE - 3);
						tries++;
						if (tries > 30)
							searching = false;
					} while (searching
							&& (bGrid[x][y] != 0 || bGrid[x][y + 1] != 0 || bGrid[x][y + 2] != 0));

					if (searching) {
						vecFours.add(new Point(x, y));
						// -1 reserves the cells: later placements skip nonzero cells and the loop
						// below closes them for paths. A line that is never filled keeps -1 and
						// becomes broken floor.
						bGrid[x][y] = -1;
						bGrid[x][y + 1] = -1;
						bGrid[x][y + 2] = -1;
					}

				} else {
					do {
						x = r.nextInt(SIZE - 3);
						y = r.nextInt(SIZE);
						tries++;
						if (tries > 10)
							searching = false;
					} while (searching
							&& (bGrid[x][y] != 0 || bGrid[x + 1][y] != 0 || bGrid[x + 2][y] != 0));
					if (searching) {
						horFours.add(new Point(x, y));
						bGrid[x][y] = -1;
						bGrid[x + 1][y] = -1;
						bGrid[x + 2][y] = -1;
					}
				}

			}

			for (int i = 0; i < SIZE; i++) {
				for (int j = 0; j < SIZE; j++) {
					if (bGrid[i][j] == -1) {
						pathFinder.closeSpace(i, j);
					}
				}
			}

			// colorFollow is the color of the next filled line, cycling 1..6. distance is the
			// length a move's path must exceed, lowered by one after each pass.
			int colorFollow = 1;
			int distance = 10;

			// Paint spots of color 1 must be open before the first path search.
			updatePaintSpots(pathFinder, colorFollow, bGrid);

			// paint and fill spaces
			while (true) {

				// Removing an entry while i still advances passes over the following entry this
				// pass; that entry is tried again on the next pass.
				for (int i = 0; i < horFours.size(); i++) {
					int x = horFours.get(i).x;
					int y = horFours.get(i).y;
					int maxDist = 0;
					int whichOne = 0;
					// Each of the three cells is tried as the gap. Only a strictly larger findMax
					// result replaces the choice, so ties keep the lowest offset and a line whose
					// results are all 0 stays unfilled.
					for (int f = 0; f < 3; f++) {
						pathFinder.setStart(x + f, y);
						int dist = pathFinder.findMax(bGrid);
						if (dist > maxDist) {
							maxDist = dist;
							whichOne = f;
						}
					}
					// Restores the winning start, because the loop left the start at the last
					// offset tried.
					pathFinder.setStart(x + whichOne, y);

					// Example: on the first pass a line needs maxDist of 11 or more; by the tenth
					// pass 2 is enough.
					if (maxDist > distance) {
						// The whole line takes the current color, then the gap is emptied again so
						// that the box placed at pos is the one that completes it.
						bGrid[x + 0][y] = colorFollow;
						bGrid[x + 1][y] = colorFollow;
						bGrid[x + 2][y] = colorFollow;
						bGrid[x + whichOne][y] = 0;

						Point pos = pathFinder.getMaxPoint(bGrid);
						if (bGrid[pos.x][pos.y] == 0)
							bGrid[pos.x][pos.y] = colorFollow;
						else {
							Log.e("THAT", pathFinder.getDistance(pos.x, pos.y)
									+ "-" + maxDist + " .... is not good.....");
						}
						// pos now holds a box and blocks later paths, while the reopened gap lets
						// later boxes cross it.
						pathFinder.closeSpace(pos.x, pos.y);
						pathFinder.openSpace(x + whichOne, y);

						// Prepending keeps moves and cells in reverse generation order, with
						// matching indexes.
						moves.add(0, new Point(x + whichOne, y));
						cells.add(0, new Point(pos));
						ArrayList<Point> pathTraveled = pathFinder
								.setEnd(pos.x, pos.y);

						String temp = "";
						// Seeding lastY one past the first cell makes the first step length 1, so
						// the starting cell never counts as a jump. A later step longer than 1,
						// e.g. (2,4) to (5,1), marks a teleport landing, stored swapped as (1,5)
						// to match floorGrid indexing.
						int lastX = pathTraveled.get(0).x;
						int lastY = pathTraveled.get(0).y + 1;

						ArrayList<Point> thisTeleSet = new ArrayList<Point>();
						boolean hitsPaint = false;
						for (Point cell : pathTraveled) {
							if (paintSpots.contains(cell)) {
								hitsPaint = true;
							}

							overCount[cell.x][cell.y]++;
							temp = temp + " --> " + cell.x + "," + cell.y;

							if ((Math.abs(lastX - cell.x) + Math.abs(lastY
									- cell.y)) > 1) {
								thisTeleSet.add(new Point(cell.y, cell.x));
							}
							lastX = cell.x;
							lastY = cell.y;
						}

						// When the path crosses a paint spot, the box starts in a random different
						// color, e.g. any of 1, 2, 4, 5 or 6 when colorFollow is 3.
						if (hitsPaint) {
							int rand;
							do {
								rand = r.nextInt(6) + 1;
							} while (rand == colorFollow);

							bGrid[pos.x][pos.y] = rand;
						}

						if (thisTeleSet.size() > 0) {
							allTelesHit.add(thisTeleSet);
						}
						Log.e("MOVE", temp);

						colorFollow++;
						if (colorFollow > 6)
							colorFollow = 1;

						// Opens the next color's paint spots and closes the rest before the next
						// line is searched.
						updatePaintSpots(pathFinder, colorFollow, bGrid);

						horFours.remove(i);
					}
				}

				// Same steps as the horizontal lines, with the three offsets along the second
				// index.
				for (int i = 0; i < vecFours.size(); i++) {
					int x = vecFours.get(i).x;
					int y = vecFours.get(i).y;
					int maxDist = 0;
					int whichOne = 0;
					for (int f = 0; f < 3; f++) {
						pathFinder.setStart(x, y + f);
						int dist = pathFinder.findMax(bGrid);

						if (dist > maxDist) {
							maxDist = dist;
							whichOne = f;
						}
					}
					pathFinder.setStart(x, y + whichOne);

					if (maxDist > distance) {
						bGrid[x][y + 0] = colorFollow;
						bGrid[x][y + 1] = colorFollow;
						bGrid[x][y + 2] = colorFollow;
						bGrid[x][y + whichOne] = 0;

						Point pos = pathFinder.getMaxPoint(bGrid);
						if (bGrid[pos.x][pos.y] == 0)
							bGrid[pos.x][pos.y] = colorFollow;
						else {
							Log.e("MOVING", "from " + x + "," + ((y + whichOne))
									+ " to " + pos.x + "," + pos.y);
							Log.e("THAT", pathFinder.getDistance(pos.x, pos.y)
									+ "-" + maxDist + " .... is not good.....");
						}
						pathFinder.closeSpace(pos.x, pos.y);

						pathFinder.openSpace(x, y + whichOne);

						moves.add(0, new Point(x, y + whichOne));
						cells.add(0, new Point(pos));

						ArrayList<Point> pathTraveled = pathFinder
								.setEnd(pos.x, pos.y);

						String temp = "";
						int lastX = pathTraveled.get(0).x;
						int lastY = pathTraveled.get(0).y + 1;

						ArrayList<Point> thisTeleSet = new ArrayList<Point>();
						boolean hitsPaint = false;
						for (Point cell : pathTraveled) {
							if (paintSpots.contains(cell)) {
								hitsPaint = true;

							}
							overCount[cell.x][cell.y]++;
							temp = temp + " --> " + cell.x + "," + cell.y;

							if ((Math.abs(lastX - cell.x) + Math.abs(lastY
									- cell.y)) > 1) {
								thisTeleSet.add(new Point(cell.y, cell.x));
							}

							lastX = cell.x;
							lastY = cell.y;
						}

						if (hitsPaint) {
							int rand;
							do {
								rand = r.nextInt(6) + 1;
							} while (rand == colorFollow);

							bGrid[pos.x][pos.y] = rand;
						}
						if (thisTeleSet.size() > 0) {
							allTelesHit.add(thisTeleSet);
						}
						Log.e("MOVE", temp);

						colorFollow++;
						if (colorFollow > 6)
							colorFollow = 1;

						updatePaintSpots(pathFinder, colorFollow, bGrid);

						vecFours.remove(i);
					}
				}

				// Thresholds run from 10 down to 1, so the loop ends after at most ten passes, or
				// earlier once every line is filled.
				distance--;

				if ((vecFours.size() <= 0 && horFours.size() <= 0)
						|| distance <= 0) {
					break;
				}

			}

			// half-break spaces passed over only once
			if (breakSpaces) {
				for (int i = 0; i < SIZE; i++) {
					for (int j = 0; j < SIZE; j++) {
						if (overCount[i][j] == 1 && bGrid[i][j] == 0) {
							bGrid[i][j] = 101;
						}
					}
				}
			}
			// Empty cells that no path crossed become holes.
			if (getsDestroyed) {
				for (int i = 0; i < SIZE; i++) {
					for (int j = 0; j < SIZE; j++) {
						if (overCount[i][j] == 0 && bGrid[i][j] == 0) {
							bGrid[i][j] = -1;
						}
					}
				}
			}

			// break paint spots never passed over
			for (Point p : paintSpots) {
				if (overCount[p.x][p.y] == 0)
					bGrid[p.x][p.y] = -1;
			}

			// clear() comes first because buildLevel does not assign grid for codes 0 and 200, so
			// those cells must already be Empty.
			clear();
			buildLevel(bGrid);

			// A rejected layout falls through to the next attempt of the outer loop.
			if (!doesLevelSucks()) {

				// Create Star Locations...
				stars.clear();
				// Up to 15 random tries look for an empty plain-floor cell not already a star; the
				// last candidate is still kept if empty, not a teleporter or broken floor and not a
				// star yet, and the loop runs until three stars exist.
				while (stars.size() < 3) {
					int trys = 0;
					int x, y;
					do {
						x = r.nextInt(SIZE);
						y = r.nextInt(SIZE);
						trys++;
					} while (trys <= 15
							&& (!(grid[x][y] instanceof Empty) || !(floorGrid[x][y] instanceof Floor) || stars
									.contains(new Point(x, y))));
					if (grid[x][y] instanceof Empty
							&& !(floorGrid[x][y] instanceof Teleporter)
							&& !(floorGrid[x][y] instanceof Broken)
							&& !stars.contains(new Point(x, y)))
						stars.add(new Point(x, y));
				}

				// Star cells appear as 200 in the returned array.
				return getIntArray();
			}

		}
	}

	/**
	 * A spot's code modulo 30 gives its color, e.g. 33 % 30 = 3, so only spots of the given color
	 * are opened for paths and every other spot is closed.
	 */
	private void updatePaintSpots(PathFinder pathFinder, int color,
			int[][] bgrid) {
		for (Point paintSpot : paintSpots) {
			if (bgrid[paintSpot.x][paintSpot.y] % 30 == color) {
				pathFinder.openPaintSpace(paintSpot.x, paintSpot.y);
			} else {
				pathFinder.closeSpace(paintSpot.x, paintSpot.y);
			}
		}

	}

	/**
	 * Runs the three checks in order and logs only the first failure; true means the layout must
	 * be regenerated.
	 */
	private boolean doesLevelSucks() {
		if (checkBadThrees()) {
			Log.e("REPEATE:", "Bad Threes....");
		} else if (checkBadTeles()) {
			Log.e("REPEATE:", "Bad Teles....");
		} else if (checkBadTelePath()) {
			Log.e("REPEATE:", "Bad Tele PATHS....");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Every recorded landing cell must be a teleporter, and no color may be landed on twice within
	 * one move; an empty allTelesHit passes.
	 */
	private boolean checkBadTelePath() {
		Log.e("CHECKING", allTelesHit.size() + " teleports to check...");
		for (ArrayList<Point> teles : allTelesHit) {
			// Indexed by color code minus one, so codes 1..6 map to slots 0..5.
			int colors[] = new int[6];
			for (Point p : teles) {
				if (floorGrid[p.x][p.y] instanceof Teleporter)
					colors[getColorInt(floorGrid[p.x][p.y].getColor()) - 1]++;
				else {
					Log.e("WTF", "That's not a tp..." + p.x + "," + p.y);
					return true;
				}
			}
			for (int i : colors) {
				if (i > 1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Each color must have either no teleporters or exactly two, so a pair with one end
	 * overwritten fails.
	 */
	private boolean checkBadTeles() {
		int colors[] = new int[6];
		for (int i = 0; i < SIZE; i++)
			for (int j = 0; j < SIZE; j++) {
				if (floorGrid[i][j] instanceof Teleporter)
					colors[getColorInt(floorGrid[i][j].getColor()) - 1]++;
			}
		for (int i : colors) {
			if (i == 1 || i > 2)
				return true;
		}

		return false;
	}

	/**
	 * Looks for lines of three or more same-colored Regular or Star boxes, with Magic matching any
	 * color.
	 */
	private boolean checkBadThrees() {

		// newGrid holds the same cell references as grid.
		GameObject[][] newGrid = new GameObject[SIZE][SIZE];

		for (int i = 0; i < SIZE; i++)
			for (int j = 0; j < SIZE; j++) {
				newGrid[i][j] = grid[i][j];
			}

		// Vertical
		for (int i = 0; i < SIZE - 2; i++) {
			for (int j = 0; j < SIZE; j++) {

				int count = 1;
				BoxColor myColor = null;

				// A leading Magic leaves myColor null until the first non-Magic box sets it, e.g.
				// Magic, red, red counts 3.
				if (grid[i][j] instanceof Magic) {

					while ((i + count) < (SIZE)
							&& (((grid[i + count][j] instanceof Magic)) || ((((grid[i
									+ count][j] instanceof Regular) || (grid[i
									+ count][j] instanceof Star)) && (myColor == null || grid[i
									+ count][j].getColor() == myColor))))) {

						if (myColor == null
								&& !(grid[i + count][j] instanceof Magic)) {
							myColor = grid[i + count][j].getColor();
						}
						count++;
					}

				} else if (grid[i][j] instanceof Regular
						|| grid[i][j] instanceof Star) {
					myColor = grid[i][j].getColor();

					while ((i + count) < (SIZE)
							&& (((grid[i + count][j] instanceof Magic))
									|| (((grid[i + count][j] instanceof Regular) || (grid[i
											+ count][j] instanceof Star)) && (grid[i
											+ count][j].getColor() == myColor)))) {

						count++;
					}
				}

				// Every counted cell is a box, never Empty, so any run of three or more returns
				// true at its first cell.
				if (count >= 3) {

					for (int x = 0; x < count; x++) {
						if (!(newGrid[i + x][j] instanceof Empty)) {

							return true;
						}
					}
				}

			}
		}

		// Horizontal
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE - 2; j++) {

				int count = 1;
				BoxColor myColor = null;

				if (grid[i][j] instanceof Magic) {
					while ((j + count) < (SIZE)
							&& (((grid[i][j + count] instanceof Magic)) || ((((grid[i][j
									+ count] instanceof Regular) || (grid[i][j
									+ count] instanceof Star)) && (myColor == null || grid[i][j
									+ count].getColor() == myColor))))) {

						if (myColor == null
								&& !(grid[i][j + count] instanceof Magic)) {
							myColor = grid[i][j + count].getColor();
						}
						count++;
					}

				} else if (grid[i][j] instanceof Regular
						|| grid[i][j] instanceof Star) {
					myColor = grid[i][j].getColor();

					while ((j + count) < (SIZE)
							&& (((grid[i][j + count] instanceof Magic))
									|| (((grid[i][j + count] instanceof Regular) || (grid[i][j
											+ count] instanceof Star)) && (grid[i][j
											+ count].getColor() == myColor)))) {
						count++;
					}
				}

				if (count >= 3) {
					for (int x = 0; x < count; x++) {
						if (!(newGrid[i][j + x] instanceof Empty)) {
							return true;
						}
					}
				}

			}
		}

		return false;
	}

	/**
	 * newArray[i][j] reads grid[j][i], undoing buildLevel's transpose, so the result has the same
	 * orientation as the array buildLevel was given.
	 */
	private int[][] getIntArray() {
		int[][] newArray = new int[SIZE][SIZE];
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid.length; j++) {
				newArray[i][j] = getInt(j, i);
			}
		}
		return newArray;
	}

	/**
	 * Empties the star list and puts an Empty box on plain Floor in every cell.
	 */
	private void clear() {
		this.stars.clear();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid.length; j++) {
				grid[i][j] = new Empty();
				floorGrid[i][j] = new Floor();
			}
		}
	}

	/**
	 * Code values: -1 broken, 0 empty, 7 bomb, 8 heal, 9 magic, 100 electric, 101 half broken, 102
	 * free move, 200 star cell. 1..6 is a Regular box, 10..16 a Star, 21..29 a paint bomb, 31..39
	 * a painter floor and 41..49 a teleporter, with the last digit giving the color. Resets the
	 * field pathFinder and closes every blocked cell in it.
	 */
	public void buildLevel(int[][] array) {
		pathFinder.reset();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid.length; j++) {

				boolean setFloorColor = false;
				floorGrid[i][j] = new Floor();

				// array is read as [j][i], so grid and floorGrid hold the transpose of the int
				// grid.
				switch (array[j][i]) {
				case -1:
					grid[i][j] = new Empty();
					floorGrid[i][j] = new Broken();
					pathFinder.closeSpace(i, j);
					break;
				case 0:
					break;
				case 9:
					grid[i][j] = new Magic();
					break;
				case 7:
					grid[i][j] = new Bomb();
					break;

				case 8:
					grid[i][j] = new Heal();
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
					// The star code only records the location; grid keeps whatever object the cell
					// already held.
					stars.add(new Point(i, j));
					break;

				default:
					// box boxes
					if (array[j][i] < 7)
						grid[i][j] = new Regular();
					else if (array[j][i] < 17)
						grid[i][j] = new Star();
					else if (array[j][i] > 20 && array[j][i] < 30)
						grid[i][j] = new PaintBomb();
					else if (array[j][i] > 30 && array[j][i] < 40) {
						setFloorColor = true;
						floorGrid[i][j] = new FloorPainter();
						grid[i][j] = new Empty();
					} else if (array[j][i] > 40 && array[j][i] < 50) {
						setFloorColor = true;
						floorGrid[i][j] = new Teleporter();
						grid[i][j] = new Empty();
						pathFinder.closeSpace(i, j);
					}

					// The last digit picks the color, e.g. 45 gives BLUE; the digits 0, 7, 8 and 9
					// set no color.
					switch (array[j][i] % 10) {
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
					}

					break;
				}

				// Painter and teleporter colors belong to the floor object, not to the Empty box
				// above it.
				if (setFloorColor) {
					switch (array[j][i] % 10) {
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
					}
				}

				// Boxes and broken floor block paths; teleporter cells were already closed above.
				if (!(grid[i][j] instanceof Empty)
						|| floorGrid[i][j] instanceof Broken)
					pathFinder.closeSpace(i, j);
			}
		}
	}

	/**
	 * Joins the 49 codes with commas in the same order as getIntArray; substring(1) drops the
	 * leading comma.
	 */
	public String getStr() {
		String str = "";
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid.length; j++) {
				str += "," + getInt(j, i);
			}
		}
		return str.substring(1);
	}

	/**
	 * A star location outranks the cell's contents. Boxes are coded by color plus 0, 10 or 20;
	 * empty cells by floor: -1, 101, or floor color plus 0, 30 or 40, the inverse of buildLevel.
	 */
	private int getInt(int i, int j) {
		int value = 0;
		if (this.stars.contains(new Point(i, j))) {
			value = 200;
		} else if (grid[i][j] instanceof Bomb) {
			value = 7;
		} else if (grid[i][j] instanceof Heal) {
			value = 8;
		} else if (grid[i][j] instanceof Magic) {
			value = 9;
		} else if (grid[i][j] instanceof Electric) {
			value = 100;
		} else if (grid[i][j] instanceof FreeMove) {
			value = 102;
		} else if (!(grid[i][j] instanceof Empty)) {
			int plusNum = 0;
			if (grid[i][j] instanceof Star)
				plusNum = 10;
			else if (grid[i][j] instanceof PaintBomb)
				plusNum = 20;

			value = getColorInt(grid[i][j].getColor()) + plusNum;
		} else if (grid[i][j] instanceof Empty) {
			if (floorGrid[i][j] instanceof Broken)
				value = -1;

			else if (floorGrid[i][j] instanceof HalfBroken) {
				value = 101;
			} else {
				int plusNum = 0;
				if (floorGrid[i][j] instanceof FloorPainter)
					plusNum = 30;
				else if (floorGrid[i][j] instanceof Teleporter)
					plusNum = 40;

				value = getColorInt(floorGrid[i][j].getColor()) + plusNum;
			}
		}
		return value;
	}

	/**
	 * Maps RED through ORANGE to 1..6, the same numbering buildLevel decodes; any other constant
	 * gives 0.
	 */
	private int getColorInt(BoxColor color) {
		int colorInt = 0;
		switch (color) {
		case RED:
			colorInt = 1;
			break;
		case YELLOW:
			colorInt = 2;
			break;
		case GREEN:
			colorInt = 3;
			break;

		case PINK:
			colorInt = 4;
			break;
		case BLUE:
			colorInt = 5;
			break;
		case ORANGE:
			colorInt = 6;
			break;
		}
		return colorInt;
	}

	/**
	 * Edge cells skip the side that has no neighbor.
	 */
	private boolean checkTeleNeighbors(int[][] bGrid, int x, int y) {
		// Only strictly positive codes count, so neither 0 nor the -1 reserved cells block a
		// teleporter.
		if (x > 0 && bGrid[x - 1][y] > 0)
			return false;
		if (x < SIZE - 1 && bGrid[x + 1][y] > 0)
			return false;
		if (y > 0 && bGrid[x][y - 1] > 0)
			return false;
		if (y < SIZE - 1 && bGrid[x][y + 1] > 0)
			return false;

		return true;
	}
}
