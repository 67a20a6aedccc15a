/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the order in which tasks run.
 */
package com.b.a.b.a;

public enum h {
	FIFO, LIFO
}
