package com.ixdavia.rkinterface;

/**
 * Name and id pair for one karaoke language, both stored as strings.
 */
public class KaraokeLanguage
{
	public String strLanguageName;
	public String strLanguageID;
}
