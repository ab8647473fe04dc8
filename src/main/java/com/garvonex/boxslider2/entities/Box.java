/*
 * Every Box subtype is movable, because this constructor passes true to GameObject.
 */
package com.garvonex.boxslider2.entities;

public abstract class Box extends GameObject {

	Box() {
		super(true);
	}
}
