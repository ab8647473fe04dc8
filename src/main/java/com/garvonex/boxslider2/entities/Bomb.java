/*
 * Movable special box; copy() returns a new Bomb with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Bomb extends Special {

	@Override
	public GameObject copy() {
		Bomb o = new Bomb();
		o.setColor(getColor());
		return o;
	}

}
