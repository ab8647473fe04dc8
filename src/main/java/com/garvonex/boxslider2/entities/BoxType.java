/*
 * Nine labels for kinds of cell content, starting with EMPTY.
 */
package com.garvonex.boxslider2.entities;

public enum BoxType {
	EMPTY, REGULAR, STAR, MAGIC, BOMB, HEAL, BROKEN, ELECTRIC, PAINT_BOMB
}
