package com.lib.apachex;

import java.net.URI;
import java.util.ArrayList;

public class URLEncodedUtils {
	public static ArrayList<NameValuePair> parse(URI uri, String charset)
	{
		// The charset argument is ignored.
		return parse(uri);
	}
	public static ArrayList<NameValuePair> parse(URI uri)
	{
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		String qry = uri.getQuery();
		if (qry==null || qry.length()==0){
			return list;
		}
				
		String []splits = qry.split("&");
		
		for (int i = 0; i < splits.length; i++) {
			// A pair without exactly one '=' is dropped, e.g. "flag", "k=" or "a=b=c".
			String []itempair = splits[i].split("=");
			if (itempair.length==2){
				list.add(new NameValuePair(itempair[0], itempair[1]));
			}
		}
		
		return list;
	}
	
	
	/**
	 * Produces the same list as parse(uri).
	 */
	public static ArrayList<NameValuePair> getParameters(URI uri)
	{
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		String qry = uri.getQuery();
		if (qry==null || qry.length()==0){
			return list;
		}
				
		String []splits = qry.split("&");
		
		for (int i = 0; i < splits.length; i++) {
			String []itempair = splits[i].split("=");
			if (itempair.length==2){
				list.add(new NameValuePair(itempair[0], itempair[1]));
			}
		}
		
		return list;
	}
	
}
