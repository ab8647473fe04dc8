/*
 * Applies the board rules to a square grid of GameObjects and a matching floor grid, and opens or
 * closes PathFinder cells as floors are repaired, broken or cleared. A caller swaps boxes with
 * move, checks a drawn path with isGoodMove, and then resolves effects with checkSpecials and
 * checkThrees. Both arrays belong to the caller and are changed in place. The four animation and
 * painter setters must be called before checkSpecials, checkThrees or their helpers run, because
 * those methods call them directly.
 */
package com.garvonex.utils;

import android.graphics.Point;

import com.garvonex.boxslider2.entities.Bomb;
import com.garvonex.boxslider2.entities.Box;
import com.garvonex.boxslider2.entities.BoxColor;
import com.garvonex.boxslider2.entities.Broken;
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
import com.garvonex.boxslider2.entities.Special;
import com.garvonex.boxslider2.entities.Star;
import com.garvonex.boxslider2.entities.Teleporter;

import java.util.ArrayList;

public class GridModifier {
	/**
	 * This holds the caller's array itself, so every write here is visible to the code that passed
	 * it in.
	 */
	GameObject[][] grid;
	FloorType[][] floorGrid;
	SoundPlayer soundPlayer;
	PathFinder pathFinder;

	AnimationStation breakAni; // For breaking boxes
	ParticlePainter explosionPainter; // For explosions with box matches
	ParticlePainter healPainter; // For healing crate explosion
	ParticlePainter paintPainter; // For painting boxes with PaintCrate

	int size;

	public GridModifier(GameObject[][] grid, FloorType[][] floorGrid,
			PathFinder pathFinder, SoundPlayer soundPlayer) {
		this.grid = grid;
		this.floorGrid = floorGrid;
		this.pathFinder = pathFinder;
		// The row count is also used as the column bound, so the grid must be square and floorGrid
		// at least as large.
		size = grid.length;
		this.soundPlayer = soundPlayer;
	}

	/**
	 * Only the object layer is reset and every cell is reopened; floorGrid keeps its Broken and
	 * HalfBroken entries.
	 */
	public void clear() {
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				grid[r][c] = new Empty();
				pathFinder.openSpace(r, c); // Set pathfinder route
			}
		}
	}

	// Bomb, heal, paint bombs
	public void checkSpecials(int moveToX, int moveToY) {

		// Nothing happens unless the destination holds a Special, and a Special that is none of
		// the three subtypes below is left in place.
		if (grid[moveToX][moveToY] instanceof Special) {
			// Heal animation and broken floors must also reset
			if (grid[moveToX][moveToY] instanceof Heal) {
				soundPlayer.heal();

				healPainter.add(moveToX, moveToY); // Particle effect

				// The heal box is removed first; heal then repairs the centre and its four
				// neighbours, and heal's bounds check skips cells off the board.
				grid[moveToX][moveToY] = new Empty();
				pathFinder.openSpace(moveToX, moveToY);

				heal(moveToX - 1, moveToY);
				heal(moveToX + 1, moveToY);
				heal(moveToX, moveToY - 1);
				heal(moveToX, moveToY + 1);
				heal(moveToX, moveToY);
			}

			// Create bomb effect and break surroundings
			else if (grid[moveToX][moveToY] instanceof Bomb) {
				soundPlayer.explode();

				explosionPainter.add(moveToX, moveToY); // Particle effect
				breakAni.add(moveToX, moveToY); // Break effect

				// The bomb's own cell keeps an Empty object but gets a Broken floor and is closed,
				// unlike the neighbours, which are only hit when the bomb helper applies.
				floorGrid[moveToX][moveToY] = new Broken(); // Empty space
																// becomes
																// broken floor
				grid[moveToX][moveToY] = new Empty();
				pathFinder.closeSpace(moveToX, moveToY); // Break in pathfinder

				// The centre is not passed to bomb again, so it keeps the Broken floor set above.
				bomb(moveToX - 1, moveToY);
				bomb(moveToX + 1, moveToY);
				bomb(moveToX, moveToY - 1);
				bomb(moveToX, moveToY + 1);
			}

			else if (grid[moveToX][moveToY] instanceof PaintBomb) {
				// The colour is read before the cell becomes Empty, because it would otherwise be
				// lost with the object.
				BoxColor c = grid[moveToX][moveToY].getColor();

				soundPlayer.explode();
				grid[moveToX][moveToY] = new Empty();
				pathFinder.openSpace(moveToX, moveToY);

				// Painting the centre recolours the new Empty and its floor; the four neighbours
				// get the same colour.
				paint(moveToX, moveToY, c);
				paint(moveToX - 1, moveToY, c);
				paint(moveToX + 1, moveToY, c);
				paint(moveToX, moveToY - 1, c);
				paint(moveToX, moveToY + 1, c);
			}
		}
	}

	// Process any matching boxes
	public void checkThrees() {
		// Make a temporary copy of the grid for erasing the matched things
		GameObject[][] newGrid = new GameObject[size][size];
		// Runs are detected on the unchanged grid and erased in this copy, so crossing runs that
		// share a cell are all still found.
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				newGrid[r][c] = grid[r][c];
			}
		}

		int count;
		BoxColor myColor;
		boolean hitAThing;
		// This pass walks the first index, and a start stops at size - 3 because a match needs
		// three cells.
		for (int r = 0; r < size - 2; r++) {
			for (int c = 0; c < size; c++) {
				count = 1;
				myColor = null;

				// Count from initial, check for crates or stars to the right
				if (grid[r][c] instanceof Magic) {
					// A Magic start matches any colour until the first Regular or Star fixes it;
					// for example, Magic, RED, Magic, RED, BLUE counts 4 and stops at BLUE.
					while (r + count < size
							&& (grid[r + count][c] instanceof Magic
									|| ((grid[r + count][c] instanceof Regular || grid[r
											+ count][c] instanceof Star) && (myColor == null || grid[r
											+ count][c].getColor() == myColor))) // Check
																					// color
					) {
						if (myColor == null) {
							if (!(grid[r + count][c] instanceof Magic))
								myColor = grid[r + count][c].getColor();
						}
						count++;
					}
				} else if (grid[r][c] instanceof Regular
						|| grid[r][c] instanceof Star) {
					// From a Regular or Star start, Magic cells act as wildcards; for example,
					// RED, Magic, RED counts 3.
					myColor = grid[r][c].getColor();

					while (r + count < size
							&& (grid[r + count][c] instanceof Magic || ((grid[r
									+ count][c] instanceof Regular || grid[r
									+ count][c] instanceof Star) && grid[r
									+ count][c].getColor() == myColor // Check
																		// color
							))) {
						count++;
					}
				}

				// Found a 3 or more, check for modifications
				if (count >= 3) {
					// A run of four is also found again from its second cell as a run of three;
					// the Empty check in newGrid keeps those cells from being processed twice.
					hitAThing = false;
					for (int i = 0; i < count; i++) {
						if (!(newGrid[r + i][c] instanceof Empty)) {
							hitAThing = true;

							explosionPainter.add(r + i, c);
							// Stars are checked on grid, not newGrid, so the object's original
							// type decides the outcome even after an earlier run has handled the
							// cell.
							if (grid[r + i][c] instanceof Star) // Either detroy
																// star or
																// reveal it.
							{
								// A star on a HalfBroken floor breaks it and closes the cell;
								// otherwise the star leaves a plain Floor in its own colour and
								// the cell stays open.
								if (floorGrid[r + i][c] instanceof HalfBroken) {
									breakAni.add(r + i, c);

									floorGrid[r + i][c] = new Broken();

									newGrid[r + i][c] = new Empty();
									pathFinder.closeSpace(r + i, c); // close
																		// checker
								} else {
									floorGrid[r + i][c] = new Floor();
									floorGrid[r + i][c].setColor(grid[r + i][c]
											.getColor());
									newGrid[r + i][c] = new Empty();
									pathFinder.openSpace(r + i, c); // Opens
																	// pathfinder
								}
							}

							else {
								// Regular and Magic boxes always leave a Broken floor behind, so
								// the cell is closed in the pathfinder.
								breakAni.add(r + i, c);
								newGrid[r + i][c] = new Empty();
								floorGrid[r + i][c] = new Broken();
								pathFinder.closeSpace(r + i, c);
							}
						}
					}
					// The sound plays once per run, and only if that run removed at least one cell
					// not already cleared by an earlier run.
					if (hitAThing)
						soundPlayer.explode();
				}
			}
		}

		// This second pass repeats the same run logic along the second index.
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size - 2; c++) {

				count = 1;
				myColor = null;

				// count from initial to the right
				if (grid[r][c] instanceof Magic) {

					while (c + count < size
							&& (grid[r][c + count] instanceof Magic
									|| ((grid[r][c + count] instanceof Regular || grid[r][c
											+ count] instanceof Star) && (myColor == null || grid[r][c
											+ count].getColor() == myColor)))) {
						if (myColor == null) {
							if (!(grid[r][c + count] instanceof Magic))
								myColor = grid[r][c + count].getColor();
						}
						count++;
					}
				} else if (grid[r][c] instanceof Regular
						|| grid[r][c] instanceof Star) {

					myColor = grid[r][c].getColor();

					while (c + count < size
							&& (grid[r][c + count] instanceof Magic || ((grid[r][c
									+ count] instanceof Regular || grid[r][c
									+ count] instanceof Star) && grid[r][c
									+ count].getColor() == myColor))) {
						count++;
					}
				}

				// Found a 3 or more in a row, check for modifications
				if (count >= 3) {
					hitAThing = false;
					for (int i = 0; i < count; i++) {
						if (!(newGrid[r][c + i] instanceof Empty)) {
							hitAThing = true;
							explosionPainter.add(r, c + i);

							if (grid[r][c + i] instanceof Star) {
								if (floorGrid[r][c + i] instanceof HalfBroken) {
									breakAni.add(r, c + i);

									newGrid[r][c + i] = new Empty();
									floorGrid[r][c + i] = new Broken();

									pathFinder.closeSpace(r, c + i); // close
																		// checker
								} else {
									floorGrid[r][c + i] = new Floor();
									floorGrid[r][c + i].setColor(grid[r][c + i]
											.getColor());
									newGrid[r][c + i] = new Empty();
									pathFinder.openSpace(r, c + i); // Open up
																	// pathfinder
								}
							}

							else {
								breakAni.add(r, c + i);

								newGrid[r][c + i] = new Empty();
								floorGrid[r][c + i] = new Broken();

								pathFinder.closeSpace(r, c + i); // close
																	// checker
							}
						}
					}
					if (hitAThing)
						soundPlayer.explode();
				}
			}
		}

		// Replace the grid with the modified one.
		for (int r = 0; r < size; r++) {
			// The copy is written back cell by cell rather than by replacing the reference, so the
			// caller's array stays the live board.
			for (int c = 0; c < size; c++) {
				grid[r][c] = newGrid[r][c];
			}
		}
	}

	// Bucket paint a box
	private void paint(int x, int y, BoxColor c) {
		// Out-of-range neighbours are ignored, and any object in range, Empty included, is
		// recoloured together with its floor.
		if (x >= 0 && y >= 0 && x < size && y < size) {
			paintPainter.add(x, y, c);

			grid[x][y].setColor(c);
			floorGrid[x][y].setColor(c);
		}
	}

	// Bomb hits box
	private void bomb(int x, int y) {
		// The explosion particle is drawn at every in-range neighbour, even when the cell itself
		// does not change.
		if (x >= 0 && y >= 0 && x < size && y < size) {
			explosionPainter.add(x, y);

			// An empty neighbour loses its floor, Broken or not, and is closed in the pathfinder.
			if (grid[x][y] instanceof Empty) {

				breakAni.add(x, y);
				floorGrid[x][y] = new Broken();
				pathFinder.closeSpace(x, y);
			}

			else if (floorGrid[x][y] instanceof Broken == false
					&& grid[x][y] instanceof FreeMove == false) {

				// An occupied neighbour on an unbroken floor, unless FreeMove, is removed without
				// triggering its own effect and leaves a Floor in its colour; FreeMove boxes and
				// boxes on Broken floors stay as they are.
				floorGrid[x][y] = new Floor();
				floorGrid[x][y].setColor(grid[x][y].getColor());
				grid[x][y] = new Empty();
				pathFinder.openSpace(x, y);
			}
		}
	}

	// Healing powerup triggered
	private void heal(int x, int y) {
		// Only Broken and HalfBroken floors change; the new Floor gets no colour, and any break
		// animation at that cell is removed.
		if (x >= 0 && y >= 0 && x < size && y < size) {
			if (floorGrid[x][y] instanceof Broken
					|| floorGrid[x][y] instanceof HalfBroken) {
				floorGrid[x][y] = new Floor();
				pathFinder.openSpace(x, y);

				healPainter.add(x, y);
				breakAni.remove(x, y);
			}
		}
	}

	// Check to see if the level is over
	public boolean isOver() {
		int count = 0;
		// The count == 0 guards end both loops at the first box that is not FreeMove, so the
		// result is true only when none exists, including a board of size 0.
		for (int r = 0; count == 0 && r < size; r++) {
			for (int c = 0; count == 0 && c < size; c++) {
				if (grid[r][c] instanceof Box
						&& grid[r][c] instanceof FreeMove == false) // Found a
																	// box! Game
																	// must
																	// still
																	// be going.
					count++;
			}
		}

		return count == 0; // Return true if no box found
	}

	public void setBreakAnimation(AnimationStation breakAni) {
		this.breakAni = breakAni;
	}

	public void setExplosionPainter(ParticlePainter exp) {
		this.explosionPainter = exp;
	}

	public void setHealPainter(ParticlePainter exp) {
		this.healPainter = exp;
	}

	public void setPaintPainter(ParticlePainter f) {
		this.paintPainter = f;
	}

	// Modify grid
	public void move(int selectedX, int selectedY, int endX, int endY) {
		// The two cells are swapped without bounds checks or pathfinder updates; an Empty
		// destination simply moves to the start cell.
		GameObject temp = grid[endX][endY];
		grid[endX][endY] = grid[selectedX][selectedY];
		grid[selectedX][selectedY] = temp;
	}

	public boolean isGoodMove(ArrayList<Point> drawPath) {

		// drawPath must hold at least one point; the first point is the box being moved and the
		// last is its target.
		Point startPoint = drawPath.get(0);
		Point endPoint = drawPath.get(drawPath.size() - 1);

		if (floorGrid[endPoint.x][endPoint.y] instanceof Teleporter)
			return false; // Don't allow moves on teleporters

		// A Special start is accepted without any match test, once the teleporter check above has
		// passed.
		if (grid[startPoint.x][startPoint.y] instanceof Special) // Always allow
																	// special
																	// moves
			return true;

		else {
			// Create a temporary clone of the grid
			GameObject[][] newGrid = new GameObject[size][size];
			// This copy is shallow: it holds the same objects as grid, so setColor on a copied
			// cell also changes the live object.
			for (int r = 0; r < size; r++) {
				for (int c = 0; c < size; c++) {
					newGrid[r][c] = grid[r][c];
				}
			}

			int count;
			BoxColor myColor;
			boolean matchFound = false;

			// Set temp color if path a painting path
			boolean foundPaintPath = false;
			// The original colour is saved because the temporary repaint below changes the real
			// box, and it must be restored before returning.
			BoxColor oldColor = grid[startPoint.x][startPoint.y].getColor();
			// The path is walked backwards, and index 0 is never checked, so the FloorPainter
			// nearest the end of the path sets the colour; points with x equal to -1 are skipped.
			for (int i = drawPath.size() - 1; foundPaintPath == false
					&& i > 0; i--) {
				// Skip points outside the grid
				if (drawPath.get(i).x != -1)

					// Set fill color
					if (floorGrid[drawPath.get(i).x][drawPath.get(i).y] instanceof FloorPainter) {
						foundPaintPath = true;
						newGrid[startPoint.x][startPoint.y]
								.setColor(floorGrid[drawPath.get(i).x][drawPath
										.get(i).y].getColor());
					}
			}

			// Move the box in the temporary grid
			newGrid[endPoint.x][endPoint.y] = newGrid[startPoint.x][startPoint.y];
			// The move is simulated after repainting, so the match test sees the box at its
			// destination in its painted colour.
			newGrid[startPoint.x][startPoint.y] = new Empty(); // Set start to
																// empty

			// Check rows for matches
			for (int r = 0; matchFound == false && r < size - 2; r++) {
				// The whole board is scanned, not just the area around the moved box, and the scan
				// stops at the first run of three or more.
				for (int c = 0; matchFound == false && c < size; c++) {
					count = 1;
					myColor = null;

					if (newGrid[r][c] instanceof Magic) {
						while (r + count < size
								&& (newGrid[r + count][c] instanceof Magic
										|| ((newGrid[r + count][c] instanceof Regular || newGrid[r
												+ count][c] instanceof Star) && (myColor == null || newGrid[r
												+ count][c].getColor() == myColor))) // Check
																						// color
						) {

							if (myColor == null) {
								if (!(newGrid[r + count][c] instanceof Magic))
									myColor = newGrid[r + count][c].getColor();
							}
							count++;
						}
					} else if (newGrid[r][c] instanceof Regular
							|| newGrid[r][c] instanceof Star) {
						myColor = newGrid[r][c].getColor();

						while (r + count < size
								&& (newGrid[r + count][c] instanceof Magic || ((newGrid[r
										+ count][c] instanceof Regular || newGrid[r
										+ count][c] instanceof Star) && newGrid[r
										+ count][c].getColor() == myColor) // Check
																			// color
								)) {
							count++;
						}
					}
					if (count >= 3) {
						matchFound = true;
					}
				}
			}

			// Check Columns for matches
			for (int r = 0; matchFound == false && r < size; r++) {
				// The second scan uses the same run rules along the second index and is skipped if
				// the first scan already found a match.
				for (int c = 0; matchFound == false && c < size - 2; c++) {
					count = 1;
					myColor = null;

					// If it's a magic box, replace the color of it with the
					// first square color to the right.s
					if (newGrid[r][c] instanceof Magic) {
						while (c + count < size
								&& (newGrid[r][c + count] instanceof Magic || ((newGrid[r][c
										+ count] instanceof Regular || newGrid[r][c
										+ count] instanceof Star) && (myColor == null || newGrid[r][c
										+ count].getColor() == myColor)))) {

							if (myColor == null) {
								if (!(newGrid[r][c + count] instanceof Magic))
									myColor = newGrid[r][c + count].getColor();
							}
							count++;
						}
					} else if (newGrid[r][c] instanceof Regular
							|| newGrid[r][c] instanceof Star) {
						myColor = newGrid[r][c].getColor();

						while (c + count < size
								&& (newGrid[r][c + count] instanceof Magic || ((newGrid[r][c
										+ count] instanceof Regular || newGrid[r][c
										+ count] instanceof Star) && newGrid[r][c
										+ count].getColor() == myColor))) {
							count++;
						}
					}
					if (count >= 3) {
						matchFound = true;
					}
				}
			}

			// Remove paint job
			if (foundPaintPath)
				newGrid[endPoint.x][endPoint.y].setColor(oldColor);

			// The object at the end point is the same object as the live start box, so restoring
			// its colour above undoes the temporary paint on the real board.
			return matchFound;
		}
	}
}
