/*
 * Sends API calls and reads their answers. LafPost wraps the value in a WSRequest with the brand
 * and client data, posts it as JSON and hands the connection to ReadBody, which picks the right
 * stream and always disconnects. Any failure is turned by ErrorJson into WSResponse text, so
 * callers always get parseable JSON back.
 */
package com.garrorex.lib;

import android.util.Base64;

import com.App;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.garrorex.api.Client;
import com.garrorex.api.WSRequest;
import com.garrorex.api.WSResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts to the app's API (App.URL_API + path) wrapped in a WSRequest, and answers the raw
 * response text. A call that fails on the wire answers {"Success":false,"Message":"<error>"}.
 */
public class Json {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	public String LafPost(String valueJson, String path) {
		return LafPost(valueJson, path, null, null);
	}

	public String LafPost(String valueJson, String path, String username, String password) {
		try {
			WSRequest r = new WSRequest();
			r.BrandID = App.BrandIdString;
			r.Client = new Client();
			// Parsed, so the value is embedded in the request as JSON rather than as a quoted
			// string.
			r.Value = ToJsonElement(valueJson);
			String body = new Gson().toJson(r);

			HttpURLConnection conn = (HttpURLConnection) new URL(App.URL_API + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("Accept", "application/json");
			// Basic authentication is sent only when both username and password are given.
			if (username != null && password != null) {
				String auth = Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic " + auth);
			}
			OutputStream os = null;
			try {
				os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			} catch (Exception e) {
				// ReadBody is never reached on this path, so the stream and connection are closed
				// here before the error is rethrown to the outer catch.
				if (os != null) try { os.close(); } catch (Exception ignored) { }
				conn.disconnect();
				throw e;
			}
			return ReadBody(conn);
		} catch (Exception e) {
			return ErrorJson(e);
		}
	}

	/**
	 * Same post as LafPost, with the answer already read into a WSResponse.
	 */
	public WSResponse LafPost3(String valueJson, String path) {
		// An error answer from LafPost is itself WSResponse JSON, so a wire failure arrives here
		// as a response with Success false.
		return (WSResponse) ToObject(LafPost(valueJson, path), WSResponse.class);
	}

	public WSResponse LafPost3(String valueJson, String path, String username, String password) {
		return (WSResponse) ToObject(LafPost(valueJson, path, username, password), WSResponse.class);
	}

	/**
	 * Plain GET; answers the body, or "" when the call fails.
	 */
	public String Get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			return ReadBody(conn);
		} catch (Exception e) {
			// An empty body and a failed call look the same to the caller.
			return "";
		}
	}

	public Object ToObject(String json, Class<?> c) {
		return new Gson().fromJson(json, c);
	}

	private JsonElement ToJsonElement(String valueJson) {
		// A null value leaves Value null in the request.
		if (valueJson == null) return null;
		try {
			return JsonParser.parseString(valueJson);
		} catch (Exception e) {
			// Text that cannot be parsed is sent as a JSON string.
			return new JsonPrimitive(valueJson);
		}
	}

	private String ReadBody(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			// For error statuses the error stream is read, so a JSON error body from the server
			// still reaches the caller.
			InputStream is = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream can be null, e.g. when the error response has no body.
			if (is == null) throw new Exception("HTTP " + code);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
			is.close();
			String text = bos.toString("UTF-8");
			// An error status keeps its body only when the body looks like a JSON object;
			// otherwise ErrorJson reports "HTTP 500" and the like.
			if (code >= 400 && !text.trim().startsWith("{")) throw new Exception("HTTP " + code);
			return text;
		} finally {
			// Runs on success and on every throw, so each connection is released.
			conn.disconnect();
		}
	}

	private String ErrorJson(Exception e) {
		WSResponse r = new WSResponse();
		r.Success = false;
		// Some exceptions carry no message, so their class name and text are used instead.
		r.Message = (e.getMessage() != null) ? e.getMessage() : e.toString();
		return new Gson().toJson(r);
	}
}
