/*
 * Base type for named string resolver methods, with invoke, a throwing invokeWithValidation
 * variant, and the name returned by getName.
 */
package com.installshield.util;

import com.installshield.qjml.PropertyAccessible;

public abstract class StringResolverMethod implements PropertyAccessible {
	public StringResolverMethod() { }
	public abstract String invoke(String[] args);
	public abstract String invokeWithValidation(String[] args) throws StringResolverException;
	public abstract String getName();
}
