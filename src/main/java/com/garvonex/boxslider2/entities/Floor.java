/*
 * Plain floor variant; copy() returns a fresh Floor keeping the color.
 */
package com.garvonex.boxslider2.entities;

public class Floor extends FloorType {

	@Override
	public FloorType copy() {
		Floor b = new Floor();
		b.setColor(getColor());
		return b;
	}
}
