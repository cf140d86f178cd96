/*
 * Checks that keys resolve from a test resource bundle, with message arguments filled in, through
 * the static calls and through the method object. A missing key or bundle yields an empty string.
 * Too few arguments give an empty result, or an exception with a localized message when validated.
 */
package com.installshield.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocalizedStringResolverTest {
	private static final String BUNDLE = "com.installshield.util.TestResources";

	@Test public void resolvesKeysWithMessageArguments() throws StringResolverException {
		assertEquals("Hello Ann, you have 3 files.", LocalizedStringResolver.resolve(BUNDLE, "greeting", new String[] { "Ann", "3" }));
		LocalizedStringResolver method = new LocalizedStringResolver();
		// invoke takes the bundle name and the key first; the remaining elements fill the message
		// arguments.
		assertEquals("Hello Bo, you have 2 files.", method.invoke(new String[] { BUNDLE, "greeting", "Bo", "2" }));
		assertEquals("", LocalizedStringResolver.resolve(BUNDLE, "missing"));
		assertEquals("", LocalizedStringResolver.resolve("no.such.Bundle", "greeting"));
	}

	@Test public void fewerThanTwoArgumentsGiveTheLocalizedError() {
		LocalizedStringResolver method = new LocalizedStringResolver();
		// Plain invoke returns "" for a lone argument, whereas invokeWithValidation throws.
		assertEquals("", method.invoke(new String[] { BUNDLE }));
		try {
			method.invokeWithValidation(new String[] { BUNDLE });
			fail("one argument was accepted");
		} catch (StringResolverException expected) {
			assertEquals("The L method needs a resource bundle name and a key.", expected.getMessage());
		}
	}
}
