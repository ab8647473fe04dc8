/*
 * Floor variant; copy() returns a new HalfBroken with the same color.
 */
package com.garvonex.boxslider2.entities;

public class HalfBroken extends FloorType {

	@Override
	public FloorType copy() {
		HalfBroken b = new HalfBroken();
		b.setColor(getColor());
		return b;
	}

}
