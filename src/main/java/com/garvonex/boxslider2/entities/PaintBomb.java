/*
 * Movable special box; copy() returns a new PaintBomb with the same color.
 */
package com.garvonex.boxslider2.entities;

public class PaintBomb extends Special {

	@Override
	public GameObject copy() {
		PaintBomb o = new PaintBomb();
		o.setColor(getColor());
		return o;
	}
}
