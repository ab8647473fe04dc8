/*
 * Non-movable object; copy() returns a new Empty with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Empty extends GameObject {
	public Empty() {
		super(false);
	}

	@Override
	public GameObject copy() {
		Empty o = new Empty();
		o.setColor(getColor());
		return o;
	}
}
