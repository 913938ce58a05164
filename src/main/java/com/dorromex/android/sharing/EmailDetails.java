/*
 * Plain holder for an email share's subject and body, read by SharingDialog.
 */
package com.dorromex.android.sharing;

public class EmailDetails
{
	protected String subject;
	protected String body;

	public EmailDetails(String subject, String body)
	{
		this.subject = subject;
		this.body = body;
	}
}
