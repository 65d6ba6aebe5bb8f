package com.ixdavia.rkinterface;

/**
 * Holds one genre search result as three strings: name, id and type.
 */
public class GenreSearch
{
	public String strGenreSearchName;
	public String strGenreSearchID;
	public String strGenreSearchType;
}
