/*
 * Floor variant; copy() returns a new FloorPainter with the same color.
 */
package com.garvonex.boxslider2.entities;

public class FloorPainter extends FloorType {

	@Override
	public FloorType copy() {
		FloorPainter b = new FloorPainter();
		b.setColor(getColor());
		return b;
	}
}
