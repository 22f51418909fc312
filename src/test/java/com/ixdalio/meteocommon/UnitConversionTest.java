/*
 * Checks the server-to-display conversions of UnitUtil and ConversionUtil, whose results are whole
 * numbers, as strings except for resource ids and feet.
 */
package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.util.ConversionUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import org.junit.Test;

/**
 * The conversions behind every value shown in another unit than the server's °C, km/h and m.
 */
public class UnitConversionTest {

	@Test
	public void temperaturesRoundToTheNearestDegree() {
		// 21 °C is 69.8 °F and -3 °C is 26.6 °F.
		assertEquals("70", UnitUtil.celciusToFahrenheit("21"));
		assertEquals("27", ConversionUtil.celciusToFahrenheit("-3"));
		assertEquals("32", UnitUtil.celciusToFahrenheit("0"));
	}

	@Test
	public void speedsConvertFromKilometresPerHour() {
		assertEquals("62", UnitUtil.kmhToMph("100"));
		assertEquals("10", UnitUtil.kmhToMs("36"));
		// 100 / 1.852 = 53.996 knots, which rounds to 54.
		assertEquals("54", UnitUtil.kmhToKts("100"));
		// With the next assertion, the Beaufort 3–4 boundary must lie between 19.9 and 20 km/h.
		assertEquals("3", UnitUtil.kmhToBft("19.9"));
		assertEquals("4", UnitUtil.kmhToBft("20"));
		assertEquals("12", ConversionUtil.kmhToBft("118"));
		assertEquals("°F", UnitUtil.getTemperatureUnitString(UnitUtil.FARENTHEIT_UNIT, UnitUtil.CELSIUS_UNIT));
	}

	@Test
	public void directionsAndElevationsConvert() {
		assertEquals(R.string.nord, UnitUtil.degreesToCardinals("350"));
		assertEquals(R.string.nordest, UnitUtil.degreesToCardinals("45"));
		assertEquals(R.string.sudouest, ConversionUtil.degreesToCardinalsStringResourceId(225));
		// Text that is not a number is expected to give the nord resource as well.
		assertEquals(R.string.nord, UnitUtil.degreesToCardinals("north"));
		// 100 m is 328.08 ft, so the fraction is dropped.
		assertEquals(328, ConversionUtil.mToFeet(100));
	}
}
