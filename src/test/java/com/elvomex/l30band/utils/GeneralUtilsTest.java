/*
 * Tests two GeneralUtils form checks. isEmail needs a name, "@" and a dotted domain, with no
 * spaces. isNull treats null, empty, blank and the literal text "null" as no value.
 */
package com.elvomex.l30band.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The form checks of log-in, sign-up and password reset. */
public class GeneralUtilsTest {

	@Test
	public void emailCheckAcceptsOnlyNameAtDomain() {
		assertTrue(GeneralUtils.isEmail("jane.doe+band@mail.example.com"));
		assertFalse(GeneralUtils.isEmail("jane.doe"));
		// A domain without a dot is refused.
		assertFalse(GeneralUtils.isEmail("jane@example"));
		assertFalse(GeneralUtils.isEmail("@example.com"));
		assertFalse(GeneralUtils.isEmail("jane doe@example.com"));
		assertFalse(GeneralUtils.isEmail(""));
	}

	@Test
	public void isNullMeansNoValue() {
		assertTrue(GeneralUtils.isNull(null));
		assertTrue(GeneralUtils.isNull(""));
		assertTrue(GeneralUtils.isNull("   "));
		assertTrue(GeneralUtils.isNull("null"));
		assertFalse(GeneralUtils.isNull("170"));
	}
}
