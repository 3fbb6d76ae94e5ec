/*
 * Splits a URI's raw query on '&' and '=' into decoded name/value pairs, returning an empty list
 * when there is no query.
 */
package com.lib.apachex;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;

public class URLEncodedUtils {
	public static ArrayList<NameValuePair> parse(URI uri, String charset)
	{
		return parse(uri);
	}
	private static String decode(String s)
	{
		try {
			// '+' is first escaped as %2B so that it decodes to a literal plus and not a space:
			// "a+b" gives "a+b".
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	public static ArrayList<NameValuePair> parse(URI uri)
	{
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		String qry = uri.getRawQuery();
		if (qry==null || qry.length()==0){
			return list;
		}
				
		String []splits = qry.split("&");
		
		for (int i = 0; i < splits.length; i++) {
			// Pairs must split into exactly two parts: "k=" and "k=a=b" are both dropped.
			String []itempair = splits[i].split("=");
			if (itempair.length==2){
				list.add(new NameValuePair(decode(itempair[0]), decode(itempair[1])));
			}
		}
		
		return list;
	}
	
	
	public static ArrayList<NameValuePair> getParameters(URI uri)
	{
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		String qry = uri.getRawQuery();
		if (qry==null || qry.length()==0){
			return list;
		}
				
		String []splits = qry.split("&");
		
		for (int i = 0; i < splits.length; i++) {
			String []itempair = splits[i].split("=");
			if (itempair.length==2){
				list.add(new NameValuePair(decode(itempair[0]), decode(itempair[1])));
			}
		}
		
		return list;
	}
	
}
