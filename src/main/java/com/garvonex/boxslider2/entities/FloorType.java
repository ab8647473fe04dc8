/*
 * Base for floor tiles, holding one color that defaults to REGULAR; subclasses duplicate it
 * through copy().
 */
package com.garvonex.boxslider2.entities;

public abstract class FloorType {
	private BoxColor color = BoxColor.REGULAR;

	FloorType() {

	}

	public void setColor(BoxColor c) {
		this.color = c;
	}

	public BoxColor getColor() {
		return this.color;
	}

	public abstract FloorType copy();
}
