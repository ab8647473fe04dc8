/*
 * Floor variant; copy() returns a new Teleporter with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Teleporter extends FloorType {

	@Override
	public FloorType copy() {
		Teleporter b = new Teleporter();
		b.setColor(getColor());
		return b;
	}
}
