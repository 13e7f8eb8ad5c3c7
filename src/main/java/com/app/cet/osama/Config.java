/*
 * Holds the base HTTPS URL string as one shared constant.
 */
package com.app.cet.osama;

public class Config {
	public final static String url = "https://app.example/CET/";
}
