package com.garrorex.api;

/**
 * Holds RetrievedDate; DownloadDatabase reads a field so named as its version.
 */
public class VersionInfo {
	public String RetrievedDate;
}
