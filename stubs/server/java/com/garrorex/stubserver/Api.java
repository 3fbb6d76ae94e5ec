package com.garrorex.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The API under /api/: POST {Public.svc|Private.svc}/{Method}, matched in any case. A request
 * body is {"BrandID": ..., "Client": {...}, "Value": any JSON}; every answer is
 * {"Success": bool, "Message": string, "Value": any}. Private.svc calls carry the member's login
 * as "Authorization: Basic base64(username:password)", checked against State's accounts before
 * the handler runs. Handlers are registered by method name (see Endpoints.register).
 */
final class Api {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String BAD_LOGIN = "Invalid username or password.";

    interface Handler {
        Result handle(Call call) throws Exception;
    }

    /** The answer envelope; field names as the app reads them. */
    static final class Result {
        final boolean Success;
        final String Message;
        final Object Value;

        private Result(boolean success, String message, Object value) {
            Success = success;
            Message = message;
            Value = value;
        }

        static Result ok(Object value) {
            return new Result(true, "", value);
        }

        /** A success whose Message carries the answer (GetReceipt) or a note for the member. */
        static Result ok(Object value, String message) {
            return new Result(true, message, value);
        }

        static Result fail(String message) {
            return new Result(false, message, null);
        }

        static Result fail(String message, Object value) {
            return new Result(false, message, value);
        }
    }

    /** One call: the request parts, and the logged-in account for private calls (else null). */
    static final class Call {
        final String method;
        final JsonObject client;
        final String brandId;
        final JsonElement value;
        Account account;

        Call(String method, String body) {
            this.method = method;
            JsonElement parsed = parse(body);
            JsonObject o = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            if (o != null && (o.has("Value") || o.has("Client") || o.has("BrandID"))) {
                client = o.has("Client") && o.get("Client").isJsonObject() ? o.getAsJsonObject("Client") : new JsonObject();
                brandId = o.has("BrandID") && !o.get("BrandID").isJsonNull() ? o.get("BrandID").getAsString() : "";
                value = unwrap(o.has("Value") ? o.get("Value") : JsonNull.INSTANCE);
            } else {
                // A bare payload, not wrapped in an envelope, is taken as the Value.
                client = new JsonObject();
                brandId = "";
                value = unwrap(parsed);
            }
        }

        /** The Value as an object; an empty object when it is not one. */
        JsonObject valueObject() {
            return value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
        }

        /** The Value as text: a string as is, a number or boolean as written, null as "". */
        String valueString() {
            if (value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        int valueInt(int orElse) {
            try {
                return Integer.parseInt(valueString().trim());
            } catch (NumberFormatException e) {
                return orElse;
            }
        }

        <T> T valueAs(Class<T> type) {
            return GSON.fromJson(value, type);
        }

        /** A string member of the Value object, "" when absent or null. */
        String valueField(String name) {
            JsonElement e = valueObject().get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        private static JsonElement parse(String body) {
            if (body == null || body.isBlank()) {
                return JsonNull.INSTANCE;
            }
            try {
                return JsonParser.parseString(body);
            } catch (JsonParseException e) {
                return new JsonPrimitive(body);
            }
        }

        /** Some callers send their payload already turned into JSON text; read that text as JSON. */
        private static JsonElement unwrap(JsonElement e) {
            for (int i = 0; i < 3 && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString(); i++) {
                String s = e.getAsString().trim();
                if (!(s.startsWith("{") || s.startsWith("[") || s.startsWith("\""))) {
                    break;
                }
                try {
                    e = JsonParser.parseString(s);
                } catch (JsonParseException notJson) {
                    break;
                }
            }
            return e;
        }
    }

    private record Endpoint(String name, boolean isPrivate, Handler handler) {
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final State state;

    Api(State state) {
        this.state = state;
    }

    void publicMethod(String name, Handler handler) {
        add(name, false, handler);
    }

    /** A method that needs the member's login, whichever service path it is called on. */
    void privateMethod(String name, Handler handler) {
        add(name, true, handler);
    }

    private void add(String name, boolean isPrivate, Handler handler) {
        String key = name.toLowerCase(Locale.ROOT);
        if (endpoints.containsKey(key)) {
            throw new IllegalStateException("Method registered twice: " + name);
        }
        endpoints.put(key, new Endpoint(name, isPrivate, handler));
    }

    /** The JSON answer to a call; path is what follows /api/, e.g. "Private.svc/GetCustomerProfile". */
    String answer(String path, String authorization, String body) {
        Result result;
        try {
            result = dispatch(path, authorization, body);
        } catch (Exception e) {
            result = Result.fail("An error has occurred: " + e);
        }
        return GSON.toJson(result);
    }

    private Result dispatch(String path, String authorization, String body) throws Exception {
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return Result.fail("Unknown method " + path);
        }
        String service = parts[0].toLowerCase(Locale.ROOT);
        boolean privateService = service.equals("private.svc");
        if (!privateService && !service.equals("public.svc")) {
            return Result.fail("Unknown service " + parts[0]);
        }
        Endpoint endpoint = endpoints.get(parts[1].toLowerCase(Locale.ROOT));
        if (endpoint == null) {
            return Result.fail("Unknown method " + parts[1]);
        }
        Call call = new Call(endpoint.name(), body);
        if (privateService || endpoint.isPrivate()) {
            call.account = login(authorization);
            if (call.account == null) {
                return Result.fail(BAD_LOGIN);
            }
        }
        // One call at a time: handlers read and change State without further locking.
        synchronized (state) {
            return endpoint.handler().handle(call);
        }
    }

    /** The account named by a Basic Authorization header, if its password matches. */
    private Account login(String authorization) {
        if (authorization == null) {
            return null;
        }
        String header = authorization.trim();
        if (!header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String credentials;
        try {
            // The MIME decoder skips the line break that Android's Base64.DEFAULT appends.
            credentials = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return state.authenticate(credentials.substring(0, colon), credentials.substring(colon + 1));
    }
}
