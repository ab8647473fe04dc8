/*
 * Movable box; copy() returns a new Magic with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Magic extends Box {

	@Override
	public GameObject copy() {
		Magic o = new Magic();
		o.setColor(getColor());
		return o;
	}
}
