/*
 * Wraps an address-book contact, either parsed from vCard text or built from a single name, phone
 * and email, and exposes its fields. Multi-valued fields are read by position from the parsed
 * arrays, returning null when the array is missing or too short. isValid reports whether parsing
 * produced a result.
 */
package com.dorromex.android.utils;

import com.gzscanner.Result;
import com.gzscanner.client.result.AddressBookParsedResult;
import com.gzscanner.client.result.VCardResultParser2;

public class SimpleVCard {
	private AddressBookParsedResult vcard;

	public SimpleVCard(String text) {
		vcard = VCardResultParser2.parse(new Result(text, null, null, null));
	}

	/**
	 * Each non-null argument becomes a one-element array, and a null argument leaves that field
	 * null, so the matching getters return null.
	 */
	public SimpleVCard(String name, String phone, String email) {
		String[] names = name != null ? new String[] { name } : null;
		String[] emails = email != null ? new String[] { email } : null;
		String[] phones = phone != null ? new String[] { phone } : null;
		vcard = new AddressBookParsedResult(names, null,
				phones, emails, null, null,
				null, null, null, null);
	}

	public String getName() {
		String[] names = vcard.getNames();
		return names != null && names.length > 0 ? names[0] : null;
	}

	public String getPhoneNumber1() {
		String[] numbers = vcard.getPhoneNumbers();
		return numbers != null && numbers.length > 0 ? numbers[0] : null;

	}

	/**
	 * The second entry needs a length above 1, so a card with one number yields null here.
	 */
	public String getPhoneNumber2() {
		String[] numbers = vcard.getPhoneNumbers();
		return numbers != null && numbers.length > 1 ? numbers[1] : null;
	}

	public String getPhoneNumber3() {
		String[] numbers = vcard.getPhoneNumbers();
		return numbers != null && numbers.length > 2 ? numbers[2] : null;
	}

	public String getEmail1() {
		String[] emails = vcard.getEmails();
		return emails != null && emails.length > 0 ? emails[0] : null;

	}

	public String getEmail2() {
		String[] emails = vcard.getEmails();
		return emails != null && emails.length > 1 ? emails[1] : null;
	}

	public String getEmail3() {
		String[] emails = vcard.getEmails();
		return emails != null && emails.length > 2 ? emails[2] : null;
	}

	public String getAddress() {
		String[] addresses = vcard.getAddresses();
		return addresses != null && addresses.length > 0 ? addresses[0] : null;
	}

	public String getCompany() {
		return vcard.getOrg();
	}

	public String getJobTitle() {
		return vcard.getTitle();
	}

	public String getNotes() {
		return vcard.getNote();
	}

	/**
	 * The other methods dereference vcard, so they need this to be true.
	 */
	public boolean isValid() {
		return vcard != null;
	}

	public String toString() {
		return vcard.getDisplayResult();
	}
}
