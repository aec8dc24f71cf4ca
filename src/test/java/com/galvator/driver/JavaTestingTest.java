package com.galvator.driver;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;

public class JavaTestingTest {

	@Test
	public void printsWaitingTimeInHours() {
		// The conversion formats with an English locale, whatever the default.
		Locale.setDefault(Locale.US);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output goes to a buffer and is restored in finally, so later tests print normally again.
		System.setOut(new PrintStream(buf));
		try {
			JavaTesting.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// "00:05:50": 5 minutes = 0.08 hours, the seconds are dropped.
		assertTrue(buf.toString(), buf.toString().contains("waitinghour0.08"));
	}
}
