/*
 * Base for board objects: movability is fixed at construction with no setter, color starts as
 * REGULAR and can change, and each shown subclass implements copy() as a new instance of its own
 * class with the same color.
 */
package com.garvonex.boxslider2.entities;

public abstract class GameObject {
	private boolean moveable;
	private BoxColor color;

	GameObject(boolean moveable) {
		this.moveable = moveable;
		this.color = BoxColor.REGULAR;
	}

	public boolean isMoveable() {
		return this.moveable;
	}

	public void setColor(BoxColor c) {
		this.color = c;
	}

	public BoxColor getColor() {
		return this.color;
	}

	public abstract GameObject copy();
}
