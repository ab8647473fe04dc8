/*
 * Movable box; copy() returns a new Regular with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Regular extends Box {
	@Override
	public GameObject copy() {
		Regular o = new Regular();
		o.setColor(getColor());
		return o;
	}
}
