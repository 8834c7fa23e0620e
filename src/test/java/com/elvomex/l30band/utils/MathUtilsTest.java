package com.elvomex.l30band.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The height and weight conversions of the sign-up and My Profile pickers. */
public class MathUtilsTest {

	@Test
	public void heightConvertsBetweenCmAndFeetInchesBothWays() {
		assertEquals(170, MathUtils.inToCm(67));
		assertEquals(71, MathUtils.cmToIn(180));
		assertArrayEquals(new int[] { 5, 7 }, MathUtils.cmToFt(170));
		assertEquals("5'11\"", MathUtils.inToFt(71));
		assertEquals(183, MathUtils.ftToCm("6'0\""));
		// every entry of the ft-in wheel (3'0" .. 7'11"): to cm and back gives the same entry,
		// and the inches saved for it convert to the same cm
		for (int in = 36; in < 96; in++) {
			String entry = in / 12 + "'" + in % 12 + "\"";
			int cm = MathUtils.ftToCm(entry);
			int[] ft = MathUtils.cmToFt(cm);
			assertEquals(entry, ft[0] + "'" + ft[1] + "\"");
			assertEquals(in, MathUtils.ftToIn(entry));
			assertEquals(cm, MathUtils.inToCm(MathUtils.ftToIn(entry)));
			assertEquals(in, MathUtils.cmToIn(cm));
		}
	}

	@Test
	public void weightConvertsBetweenKgAndLbsBothWays() {
		assertArrayEquals(new int[] { 154, 3 }, MathUtils.kgTolbs("70.0"));
		assertArrayEquals(new int[] { 176, 4 }, MathUtils.kgTolbs("80.0"));
		assertArrayEquals(new int[] { 70, 0 }, MathUtils.lbsToKg("154.3"));
		assertArrayEquals(new int[] { 45, 4 }, MathUtils.lbsToKg("100.0"));
		// every value of the kg wheels (30.0 .. 400.9): to lbs and back gives the same value
		for (int k = 30; k <= 400; k++) {
			for (int g = 0; g <= 9; g++) {
				int[] lbs = MathUtils.kgTolbs(k + "." + g);
				assertArrayEquals(k + "." + g, new int[] { k, g }, MathUtils.lbsToKg(lbs[0] + "." + lbs[1]));
			}
		}
	}
}
