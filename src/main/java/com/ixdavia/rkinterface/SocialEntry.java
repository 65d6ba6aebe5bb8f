package com.ixdavia.rkinterface;

/**
 * Six string fields for a shareable post: caption, description, image, title, URL and video
 * source.
 */
public class SocialEntry
{
	public String strSocialCaption;
	public String strSocialDescription;
	public String strSocialImage;
	public String strSocialTitle;
	public String strSocialURL;
	public String strSocialVideoSrc;
}
