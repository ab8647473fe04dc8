/*
 * Floor variant; copy() returns a new Broken with the same color.
 */
package com.garvonex.boxslider2.entities;

public class Broken extends FloorType {

	@Override
	public FloorType copy() {
		Broken b = new Broken();
		b.setColor(getColor());
		return b;
	}
}
