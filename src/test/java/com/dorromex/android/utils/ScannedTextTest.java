/*
 * Parses vCard and vEvent text with SimpleVCard and SimpleVCalendar, and checks the fields read,
 * the limit on repeated entries and which kind of text each accepts.
 */
package com.dorromex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannedTextTest {

	@Test
	public void aVCardGivesItsFirstThreePhonesAndEmailsAndItsDetails() {
		// Four TEL lines are given but only three phones are kept; the single EMAIL leaves the
		// second email null.
		SimpleVCard card = new SimpleVCard("BEGIN:VCARD\nFN:Jane Doe\nTEL:111\nTEL:222\nTEL:333\nTEL:444\nEMAIL:a@b.example\n"
				+ "ADR:;;1 Main St;Springfield;;;\nORG:Acme\nTITLE:Chief\nNOTE:Hi\nEND:VCARD");
		assertEquals("Jane Doe", card.getName());
		assertEquals("111", card.getPhoneNumber1());
		assertEquals("333", card.getPhoneNumber3());
		assertEquals("a@b.example", card.getEmail1());
		assertNull(card.getEmail2());
		// The empty ADR components are dropped, and street and city are joined by a newline.
		assertEquals("1 Main St\nSpringfield", card.getAddress());
		assertEquals("Acme", card.getCompany());
		assertEquals("Chief", card.getJobTitle());
		assertEquals("Hi", card.getNotes());
		assertFalse(new SimpleVCard("BEGIN:VEVENT\nSUMMARY:Party\nEND:VEVENT").isValid());
		// The three-argument form with a null name keeps the name null.
		assertNull(new SimpleVCard(null, "111", null).getName());
	}

	@Test
	public void aVEventGivesItsTimesInMillisAndItsEndFromADuration() {
		SimpleVCalendar event = new SimpleVCalendar("BEGIN:VCALENDAR\nBEGIN:VEVENT\nSUMMARY:Party\nLOCATION:Hall\n"
				+ "DESCRIPTION:Bring cake\nDTSTART:20240105T100000Z\nDURATION:PT1H30M\nEND:VEVENT\nEND:VCALENDAR");
		assertEquals("Party", event.getSummary());
		assertEquals("Hall", event.getLocation());
		assertEquals("Bring cake", event.getDescription());
		// The UTC DTSTART is returned as epoch milliseconds.
		assertEquals(1704448800000L, event.getStartTime());
		// DURATION PT1H30M adds 90 × 60 × 1000 = 5,400,000 ms to the start.
		assertEquals(1704448800000L + 90 * 60 * 1000, event.getEndTime());
		// With neither a duration nor an end, the end time is -1.
		assertEquals(-1, new SimpleVCalendar("BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20240105T100000Z\nEND:VEVENT").getEndTime());
		assertFalse(new SimpleVCalendar("BEGIN:VCARD\nFN:Jane Doe\nEND:VCARD").isValid());
	}
}
