/*
 * Non-movable object: passes false to GameObject, and copy() keeps only the color.
 */
package com.garvonex.boxslider2.entities;

public class Electric extends GameObject {

	public Electric() {
		super(false);
	}

	@Override
	public GameObject copy() {
		Electric o = new Electric();
		o.setColor(getColor());
		return o;
	}
}
