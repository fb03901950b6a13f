package com.alvatix.susannursing.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void mobileNumbersAreElevenDigitsFromOneThreeToOneNine() {
		assertTrue(Tools.isMobile("13800000001"));
		assertTrue(Tools.isMobile("19912345678"));
		assertFalse(Tools.isMobile("12800000001"));
		assertFalse(Tools.isMobile("1380000000"));
		assertFalse(Tools.isMobile("1380000000a"));
	}

	@Test
	public void serverTimesParseAndABadOneStillGivesADate() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(f.parse("2024-06-01 14:00:00"), Tools.StringtoDate("2024-06-01 14:00:00"));
		assertEquals(f.parse("2024-06-01 14:00:00"), Tools.StringtoDate("2024-06-01 14:00"));
		assertNotNull(Tools.StringtoDate("soon"));
	}
}
