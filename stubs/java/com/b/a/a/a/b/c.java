/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the file name generator, handed on to Universal Image Loader.
 */
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class c extends HashCodeFileNameGenerator {
}
