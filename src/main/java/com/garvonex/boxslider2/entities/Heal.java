/*
 * Movable special box; copy() returns a new Heal with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Heal extends Special {

	@Override
	public GameObject copy() {
		Heal o = new Heal();
		o.setColor(getColor());
		return o;
	}
}
