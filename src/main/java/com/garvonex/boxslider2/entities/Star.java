/*
 * Movable box; copy() returns a new Star with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Star extends Box {
	
	@Override
	public GameObject copy() {
		Star o = new Star();
		o.setColor(getColor());
		return o;
	}
}
