package com.dorromex.android.sharing;

/**
 * Link, name and description for the Facebook feed post.
 */
public class FacebookDetails
{
	protected String url;
	protected String name;
	protected String desc;

	public FacebookDetails(String url, String name, String desc)
	{
		this.url = url;
		this.name = name;
		this.desc = desc;
	}
}
