/*
 * Movable special box; copy() returns a new FreeMove with the same color.
 */
package com.garvonex.boxslider2.entities;

public class FreeMove extends Special {

	@Override
	public GameObject copy() {
		FreeMove o = new FreeMove();
		o.setColor(getColor());
		return o;
	}
}
