/*
 * Checks WebTools' scheme tests, which match regardless of case, and its extraction of the address
 * and the SMS fields from scanned text.
 */
package com.dorromex.android.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebToolsTest {

	@Test
	public void scannedTextIsSortedByItsSchemeInAnyCase() {
		assertTrue(WebTools.isWeb("HTTPS://example.org"));
		assertFalse(WebTools.isWeb("ftp://example.org"));
		assertTrue(WebTools.isPhone("TEL:5551234567"));
		// SMSTO, lower-case mms, MAILTO and MATMSG forms each count for their kind.
		assertTrue(WebTools.isSMS("SMSTO:5551234567:Hi") && WebTools.isSMS("mms:5551234567"));
		assertTrue(WebTools.isEmail("MAILTO:a@b.example") && WebTools.isEmail("matmsg:TO:a@b.example;;"));
	}

	@Test
	public void emailsAndSmsAreTakenApart() {
		assertEquals("a@b.example", WebTools.extractEmailAddress("mailto:a@b.example"));
		// Only the colon after the number splits it from the body, so a colon inside the message
		// stays; with no body, the message is empty.
		assertArrayEquals(new String[] { "5551234567", "Hi: there" }, WebTools.extractSMSDetails("smsto:5551234567:Hi: there"));
		assertArrayEquals(new String[] { "5551234567", "" }, WebTools.extractSMSDetails("sms:5551234567"));
	}
}
