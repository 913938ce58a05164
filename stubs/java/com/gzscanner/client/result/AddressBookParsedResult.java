package com.gzscanner.client.result;

/**
 * Replacement for the barcode library's contact result, which the app uses under this package
 * with its older 10-argument form; it holds a zxing core AddressBookParsedResult.
 */
public class AddressBookParsedResult {

	private final com.google.zxing.client.result.AddressBookParsedResult result;

	public AddressBookParsedResult(String[] names, String pronunciation, String[] phoneNumbers,
			String[] emails, String note, String[] addresses, String org, String birthday,
			String title, String url) {
		this(new com.google.zxing.client.result.AddressBookParsedResult(names, null, pronunciation,
				phoneNumbers, null, emails, null, null, note, addresses, null, org, birthday, title,
				url == null ? null : new String[] { url }, null));
	}

	AddressBookParsedResult(com.google.zxing.client.result.AddressBookParsedResult result) {
		this.result = result;
	}

	public String[] getNames() {
		return result.getNames();
	}

	public String[] getPhoneNumbers() {
		return result.getPhoneNumbers();
	}

	public String[] getEmails() {
		return result.getEmails();
	}

	public String[] getAddresses() {
		return result.getAddresses();
	}

	public String getOrg() {
		return result.getOrg();
	}

	public String getTitle() {
		return result.getTitle();
	}

	public String getNote() {
		return result.getNote();
	}

	public String getDisplayResult() {
		return result.getDisplayResult();
	}
}
