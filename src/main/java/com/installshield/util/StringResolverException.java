/*
 * Checked exception a string resolver throws when its arguments fail validation.
 */
package com.installshield.util;

public class StringResolverException extends Exception {
	public StringResolverException(String message) { super(message); }
}
