/*
 * Abstract Box subtype; its implicit call to Box() makes it movable.
 */
package com.garvonex.boxslider2.entities;

public abstract class Special extends Box {

	Special() {

	}
}
