/*
 * Maps HTTP status codes to reason text through one static table that is filled once when the
 * class loads. GetMessage is an instance method, but every instance reads that same shared table.
 */
package com.g2.lib;

import java.util.HashMap;

/********************************************************************************************************
 *   Description: The standard reason text of HTTP status codes.
 ********************************************************************************************************/
public class G2HttpStatusCodes
{
    /**
     * Written only in the static block, then only read. Its int keys are boxed to Integer.
     */
    private static final HashMap<Integer, String> messages = new HashMap<Integer, String>();

    /**
     * Codes missing here, such as 306 or 418, fall through to the numeric text in GetMessage.
     */
    static
    {
        messages.put(100, "Continue");
        messages.put(101, "Switching Protocols");
        messages.put(200, "OK");
        messages.put(201, "Created");
        messages.put(202, "Accepted");
        messages.put(203, "Non-Authoritative Information");
        messages.put(204, "No Content");
        messages.put(205, "Reset Content");
        messages.put(206, "Partial Content");
        messages.put(300, "Multiple Choices");
        messages.put(301, "Moved Permanently");
        messages.put(302, "Found");
        messages.put(303, "See Other");
        messages.put(304, "Not Modified");
        messages.put(305, "Use Proxy");
        messages.put(307, "Temporary Redirect");
        messages.put(308, "Permanent Redirect");
        messages.put(400, "Bad Request");
        messages.put(401, "Unauthorized");
        messages.put(402, "Payment Required");
        messages.put(403, "Forbidden");
        messages.put(404, "Not Found");
        messages.put(405, "Method Not Allowed");
        messages.put(406, "Not Acceptable");
        messages.put(407, "Proxy Authentication Required");
        messages.put(408, "Request Timeout");
        messages.put(409, "Conflict");
        messages.put(410, "Gone");
        messages.put(411, "Length Required");
        messages.put(412, "Precondition Failed");
        messages.put(413, "Payload Too Large");
        messages.put(414, "URI Too Long");
        messages.put(415, "Unsupported Media Type");
        messages.put(416, "Range Not Satisfiable");
        messages.put(417, "Expectation Failed");
        messages.put(429, "Too Many Requests");
        messages.put(500, "Internal Server Error");
        messages.put(501, "Not Implemented");
        messages.put(502, "Bad Gateway");
        messages.put(503, "Service Unavailable");
        messages.put(504, "Gateway Timeout");
        messages.put(505, "HTTP Version Not Supported");
    }

    /**
     * The reason text for the code, e.g. 404 gives "Not Found"; an unknown code gives "HTTP " and
     * the number.
     */
    public String GetMessage(int statusCode)
    {
        // The int is boxed for the lookup. A code that is not in the table gives null.
        String message = messages.get(statusCode);
        // For example, 418 gives "HTTP 418", and 0, the default HttpStatusCode in
        // G2HttpCallResults, gives "HTTP 0".
        if (message == null)
            message = "HTTP " + statusCode;
        return message;
    }
}
