/*
 * Color tags; REGULAR is the default that both base classes assign.
 */
package com.garvonex.boxslider2.entities;

public enum BoxColor {
	REGULAR, RED, GREEN, YELLOW, PINK, BLUE, ORANGE,
}
