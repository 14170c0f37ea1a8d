package stubs.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the SDK's marketing backend, which sends pushes and commands to devices and is not
 * rebuilt. A plain JDK HTTP server on 127.0.0.1 (test scope) that answers the SDK's Retrofit paths
 * from what the requests carry: it signs client JWTs (RS256) with an RSA key pair made at start,
 * keeps the clients it knows by uuid, and records events, linked devices and account operations
 * for tests to read. Run it alone with {@code main(port)}.
 */
public final class SdkServer {

    /** Seconds an issued token lives. */
    private static final long TOKEN_LIFETIME = 3600;

    /** A client the backend knows, kept by uuid. */
    public static final class Client {
        public final String uuid;
        public final long clientId;
        public String apiKey;
        public String email;
        public String password;
        public boolean registered;
        public boolean deleted;
        /** Account data under the JSON names the SDK posts and reads (firstName, phone, customId, ...). */
        public final JsonObject data = new JsonObject();
        /** Email or phone asked for by a change request, set on its confirmation. */
        final JsonObject pending = new JsonObject();
        Date lastActivity = new Date();

        Client(String uuid, long clientId) {
            this.uuid = uuid;
            this.clientId = clientId;
        }
    }

    /** A request that arrived: its path, the uuid of the client that sent it (or the path names) and its body. */
    public static final class Received {
        public final String path;
        public final String clientUuid;
        public final JsonObject body;

        Received(String path, String clientUuid, JsonObject body) {
            this.path = path;
            this.clientUuid = clientUuid;
            this.body = body;
        }
    }

    /** An error answer: its HTTP status and message, sent as a JSON body. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Answers one route: a String is sent as plain text, anything else as JSON. */
    interface Route {
        Object answer(Call call) throws Exception;
    }

    /** One request as a route sees it. */
    final class Call {
        final String path;
        final Map<String, String> params;
        final JsonElement body;
        private final String authorization;

        Call(String path, Map<String, String> params, JsonElement body, String authorization) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.authorization = authorization;
        }

        JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** Claims of the live bearer token, or null without one. */
        JsonObject claims() {
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                return null;
            }
            String jwt = authorization.substring("Bearer ".length()).trim();
            if (!liveTokens.contains(jwt)) {
                return null;
            }
            JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.get("exp").getAsLong() > now() ? claims : null;
        }

        /** The client of the bearer token: 401 without a live token, 410 if the client was deleted. */
        Client client() {
            JsonObject claims = claims();
            if (claims == null) {
                throw new Failure(401, "Missing, unknown or expired token");
            }
            return active(clients.get(claims.get("sub").getAsString()));
        }

        /** Records this request as an account operation of its client and answers an empty object. */
        Object accept(Client client) {
            accountOperations.add(new Received(path, client.uuid, json()));
            return new JsonObject();
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final KeyPair keyPair;
    private final String publicPem;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Set<String> liveTokens = new HashSet<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<Received> linkedDevices = new ArrayList<>();
    private final List<Received> accountOperations = new ArrayList<>();

    private SdkServer(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        publicPem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keyPair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";

        route("GET", "v4/public.pem", call -> publicPem);

        // Logins and tokens
        route("POST", "v4/auth/login/client/anonymous", this::login);
        route("POST", "sauth/v2/auth/login/client", this::login);
        route("POST", "v4/auth/login/client/facebook", this::login);
        route("POST", "v4/auth/login/client/facebook/no-registration", this::login);
        route("POST", "v4/auth/login/client/oauth", this::login);
        route("POST", "v4/auth/login/client/oauth/no-registration", this::login);
        route("POST", "sauth/v2/auth/login/client/conditional", call -> {
            Map<String, Object> reply = new HashMap<>();
            reply.put("signingKey", publicPem);
            reply.put("conditions", new ArrayList<>());
            try {
                reply.putAll(login(call));
                reply.put("status", "SUCCESS");
            } catch (Failure failure) {
                if (failure.status != 401) {
                    throw failure;
                }
                reply.put("status", "UNAUTHORIZED");
            }
            return reply;
        });
        route("GET", "v4/auth/refresh/client", call -> token(call.client(), string(call.claims(), "apiKey")));
        route("POST", "v4/auth/refresh/client", call -> token(call.client(), string(call.json(), "apiKey")));

        // Events
        route("POST", "v4/events/batch", call -> {
            for (JsonElement event : call.body.getAsJsonArray()) {
                events.add(event.getAsJsonObject());
            }
            return new JsonObject();
        });
        route("POST", "v4/events", this::event);
        route("POST", "v4/events/application-started", this::event);

        // Push registration: the device's key and token, under the uuid of the path
        route("POST", "v4/clients/by-uuid/{uuid}/linked-devices", call -> {
            call.client();
            linkedDevices.add(new Received(call.path, call.params.get("uuid"), call.json()));
            return new JsonObject();
        });

        // Account operations
        route("GET", "v4/my-account/personal-information", call -> accountInformation(call.client()));
        route("POST", "v4/my-account/personal-information", call -> {
            Client client = call.client();
            merge(client, call.json());
            return call.accept(client);
        });
        route("POST", "v4/clients/registered", call -> {
            Client client = call.client();
            JsonObject body = call.json();
            Client registered = find(string(body, "uuid"), string(body, "email"));
            registered = registered != null ? active(registered) : create(string(body, "uuid"), client.apiKey);
            registered.registered = true;
            merge(registered, body);
            return call.accept(client);
        });
        for (String path : new String[]{"v4/my-account/change-password", "v4/clients/password-reset/confirmation"}) {
            route("POST", path, call -> {
                Client client = call.client();
                JsonObject body = call.json();
                Client owner = find(string(body, "uuid"), string(body, "email"));
                setPassword(owner != null ? active(owner) : client, string(body, "password"));
                return call.accept(client);
            });
        }
        for (String path : new String[]{"v4/my-account/email-change/request", "sauth/v2/my-account/email-change/request",
                "v4/clients/facebook/email-change/request", "v4/my-account/phone-update/request"}) {
            route("POST", path, call -> {
                Client client = call.client();
                for (String name : new String[]{"email", "phone"}) {
                    if (call.json().has(name)) {
                        client.pending.add(name, call.json().get(name));
                    }
                }
                return call.accept(client);
            });
        }
        for (String path : new String[]{"v4/my-account/email-change/confirmation", "v4/my-account/phone-update/confirmation"}) {
            route("POST", path, call -> {
                Client client = call.client();
                merge(client, client.pending);
                client.pending.entrySet().clear();
                return call.accept(client);
            });
        }
        for (String path : new String[]{"v4/my-account/delete", "sauth/v2/my-account/delete", "v4/clients/facebook/deleted",
                "v4/clients/oauth/deleted"}) {
            route("POST", path, call -> {
                Client client = call.client();
                client.deleted = true;
                return call.accept(client);
            });
        }
        for (String path : new String[]{"sauth/clients/activation/by-pin-code/confirmation", "sauth/clients/activation/by-pin-code/request",
                "v4/clients/activation/request", "v4/clients/activation/confirmation", "v4/clients/password-reset/request"}) {
            route("POST", path, call -> call.accept(call.client()));
        }

        // Campaigns, content, promotions and push composition add their routes here, beside their
        // response models.
        CampaignRoutes.register(this);
        ContentRoutes.register(this);
        ClientRoutes.register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static SdkServer start(int port) throws IOException, GeneralSecurityException {
        SdkServer server = new SdkServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds a route; {name} in the pattern matches one path segment, read back as call.params.get(name),
     * as are the query parameters (a repeated one with its values joined by commas).
     */
    void route(String method, String pattern, Route route) {
        routes.put(method + " " + pattern, route);
    }

    // Java API for tests and runs

    public KeyPair keyPair() {
        return keyPair;
    }

    /** Events as they arrived, batch and single, in order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** Push registrations: clientUuid is the uuid of the path, body holds registrationId and publicKey. */
    public synchronized List<Received> linkedDevices() {
        return new ArrayList<>(linkedDevices);
    }

    public synchronized List<Received> accountOperations() {
        return new ArrayList<>(accountOperations);
    }

    public synchronized Map<String, Client> clients() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(clients));
    }

    /** Every token issued so far stops working: its requests and refreshes answer 401. */
    public synchronized void expireTokens() {
        liveTokens.clear();
    }

    /** The client's logins and requests answer 410 from now on, as after its account was deleted. */
    public synchronized void rejectClient(String uuid) {
        clients.get(uuid).deleted = true;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<>();
            Route route = match(exchange.getRequestMethod(), path, params);
            if (route == null) {
                throw new Failure(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
            }
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.merge(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "", (a, b) -> a + "," + b);
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.trim().isEmpty() ? null : new JsonParser().parse(text);
            Object answer = route.answer(new Call(path, params, body, exchange.getRequestHeaders().getFirst("Authorization")));
            if (answer instanceof String) {
                type = "text/plain";
                reply = (String) answer;
            } else {
                reply = gson.toJson(answer);
            }
        } catch (Failure failure) {
            status = failure.status;
            reply = error(status, failure.getMessage());
        } catch (Exception e) {
            status = 400;
            reply = error(status, String.valueOf(e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route match(String method, String path, Map<String, String> params) {
        String[] segments = path.split("/");
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String[] pattern = entry.getKey().split(" ", 2);
            String[] parts = pattern[1].split("/");
            if (!pattern[0].equals(method) || parts.length != segments.length) {
                continue;
            }
            params.clear();
            boolean matches = true;
            for (int i = 0; i < parts.length && matches; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else {
                    matches = parts[i].equals(segments[i]);
                }
            }
            if (matches) {
                return entry.getValue();
            }
        }
        return null;
    }

    private String error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        return gson.toJson(error);
    }

    /**
     * Any login: an e-mail and password sign-in is the account of that e-mail, whatever uuid it carries,
     * and its password must match (401); any other login finds the client by uuid (then email) or
     * creates it, and checks the password where both sides have one (401). It refuses a deleted
     * client (410) and answers a token for it.
     */
    private Map<String, String> login(Call call) {
        JsonObject body = call.json();
        String password = string(body, "password");
        boolean signIn = password != null && string(body, "email") != null;
        Client client = find(signIn ? null : string(body, "uuid"), string(body, "email"));
        JsonObject claims = call.claims();
        String apiKey = string(body, "apiKey") != null ? string(body, "apiKey") : claims != null ? string(claims, "apiKey") : null;
        if (client == null && !signIn) {
            client = create(string(body, "uuid"), apiKey);
        }
        if (client == null || password != null && (signIn || client.password != null) && !password.equals(client.password)) {
            throw new Failure(401, "Wrong email or password");
        }
        active(client);
        merge(client, body);
        return token(client, apiKey != null ? apiKey : client.apiKey);
    }

    private Object event(Call call) {
        events.add(call.json());
        return new JsonObject();
    }

    /** Signs a client-realm JWT for the client and keeps it live. */
    private Map<String, String> token(Client client, String apiKey) {
        client.apiKey = apiKey;
        long now = now();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", client.uuid);
        claims.addProperty("rlm", "client");
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + TOKEN_LIFETIME);
        claims.addProperty("apiKey", apiKey);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(signed.getBytes(StandardCharsets.US_ASCII));
            String jwt = signed + "." + base64.encodeToString(signature.sign());
            liveTokens.add(jwt);
            return Collections.singletonMap("token", jwt);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client's data under GetAccountInformation's names and the plain ones the SDK posts. */
    private JsonObject accountInformation(Client client) {
        JsonObject information = client.data.deepCopy();
        information.addProperty("uuid", client.uuid);
        information.addProperty("clientId", client.clientId);
        information.addProperty("email", client.email);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        information.addProperty("lastActivityDate", format.format(client.lastActivity));
        return information;
    }

    private Client find(String uuid, String email) {
        if (uuid != null && clients.containsKey(uuid)) {
            return clients.get(uuid);
        }
        for (Client client : clients.values()) {
            if (email != null && email.equals(client.email)) {
                return client;
            }
        }
        return null;
    }

    private Client create(String uuid, String apiKey) {
        Client client = new Client(uuid != null ? uuid : UUID.randomUUID().toString(), clients.size() + 1);
        client.apiKey = apiKey;
        clients.put(client.uuid, client);
        return client;
    }

    /** 410 for a deleted client; otherwise notes its activity. */
    private Client active(Client client) {
        if (client.deleted) {
            throw new Failure(410, "Client account deleted");
        }
        client.lastActivity = new Date();
        return client;
    }

    /** Takes the email and password a body gives, and keeps its other account fields as data. */
    private static void merge(Client client, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            switch (field.getKey()) {
                case "email":
                    client.email = field.getValue().getAsString();
                    break;
                case "password":
                    setPassword(client, field.getValue().getAsString());
                    break;
                case "apiKey": case "uuid": case "deviceId": case "identityProvider": case "identityProviderToken":
                case "facebookToken": case "accessToken":
                    break;
                default:
                    client.data.add(field.getKey(), field.getValue());
            }
        }
    }

    private static void setPassword(Client client, String password) {
        if (password != null) {
            client.password = password;
        }
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
