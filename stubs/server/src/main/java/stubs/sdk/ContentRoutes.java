/*
 * Stand-in for the content and promotions part of the SDK's marketing backend (test scope): the
 * schema service's documents, recommendations and screen views, and the promotions and voucher codes
 * under v4/promotions, served from stubs/server/data/sdk-content.json (read from the working
 * directory, the project root under Maven). Recommendations, screen views, activations and voucher
 * assignments are worked out from the request, the client of its token and the state kept here.
 */
package stubs.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class ContentRoutes {

    private static final String DATA_FILE = "stubs/server/data/sdk-content.json";

    private final JsonObject data;
    /** Uuids of the promotions each client activated, by client uuid. */
    private final Map<String, Set<String>> activated = new HashMap<>();
    /** Voucher codes given out, by code, in the order they were assigned. */
    private final Map<String, JsonObject> assigned = new LinkedHashMap<>();

    private ContentRoutes() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void register(SdkServer server) throws IOException {
        ContentRoutes content = new ContentRoutes();

        // Documents: the newest version of a slug, or every document whose field {type} is {type_value}
        server.route("GET", "schema-service/document/slug/{slug_name}", content::document);
        server.route("GET", "schema-service/document/{type}/{type_value}", content::documents);
        server.route("POST", "schema-service/document/slug/{slug_name}", call -> content.recommend(call, server.baseUrl()));
        server.route("GET", "schema-service/v2/screenViews/generate", content::screenView);

        // Promotions and voucher codes
        server.route("GET", "v4/promotions", content::promotions);
        server.route("GET", "v4/promotions/by-uuid/{uuid}", call -> content.promotion(call, false));
        server.route("GET", "v4/promotions/by-uuid/{uuid}/details", call -> content.promotion(call, true));
        server.route("POST", "v4/promotions/activation", call -> content.activate(call, Collections.<JsonElement>singletonList(call.json()), true));
        server.route("POST", "v4/promotions/deactivation", call -> content.activate(call, Collections.<JsonElement>singletonList(call.json()), false));
        server.route("POST", "v4/promotions/activation/batch", call -> content.activate(call, call.body.getAsJsonArray(), true));
        server.route("POST", "v4/promotions/deactivation/batch", call -> content.activate(call, call.body.getAsJsonArray(), false));
        server.route("GET", "v4/promotions/vouchers", content::vouchers);
        server.route("POST", "v4/promotions/vouchers/assign", call -> content.assign(call, false));
        server.route("POST", "v4/promotions/vouchers/reassign", call -> content.assign(call, true));
    }

    private Object document(SdkServer.Call call) {
        call.client();
        JsonObject newest = null;
        for (JsonObject document : list("documents")) {
            if (document.get("slug").getAsString().equals(call.params.get("slug_name"))
                    && (newest == null || number(document, "version") > number(newest, "version"))) {
                newest = document;
            }
        }
        if (newest == null) {
            throw new SdkServer.Failure(404, "No document with slug " + call.params.get("slug_name"));
        }
        return newest;
    }

    private Object documents(SdkServer.Call call) {
        call.client();
        String version = call.params.get("version");
        JsonArray found = new JsonArray();
        for (JsonObject document : list("documents")) {
            JsonElement value = document.get(call.params.get("type"));
            if (value != null && value.getAsString().equals(call.params.get("type_value"))
                    && (version == null || version.equals(document.get("version").getAsString()))) {
                found.add(document);
            }
        }
        return found;
    }

    /**
     * The products that share the recommendation's attribute with the product of the request,
     * closest in price first; none for a product the catalogue lacks.
     */
    private Object recommend(SdkServer.Call call, String baseUrl) {
        call.client();
        JsonObject recommendation = find("recommendations", "slug", call.params.get("slug_name"));
        String productId = string(call.json(), "product:retailer_part_no");
        JsonObject product = lookup("products", "itemId", productId);
        String attribute = recommendation.get("attribute").getAsString();
        List<JsonObject> similar = new ArrayList<>();
        for (JsonObject other : list("products")) {
            if (product != null && other != product && other.get(attribute).equals(product.get(attribute))) {
                similar.add(other);
            }
        }
        similar.sort(Comparator.comparingDouble(other -> Math.abs(number(other, "price") - number(product, "price"))));
        JsonArray items = new JsonArray();
        for (JsonObject other : similar.subList(0, Math.min(similar.size(), recommendation.get("limit").getAsInt()))) {
            JsonObject item = other.deepCopy();
            item.addProperty("image", baseUrl + other.get("image").getAsString());
            items.add(item);
        }
        String campaignId = recommendation.get("campaignId").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("campaignId", campaignId);
        reply.addProperty("campaignHash", UUID.nameUUIDFromBytes((campaignId + "/" + productId).getBytes(StandardCharsets.UTF_8)).toString());
        reply.add("data", items);
        return reply;
    }

    /** The view of highest priority whose audience holds the client: "all", or "registered" once it registered. */
    private Object screenView(SdkServer.Call call) {
        SdkServer.Client client = call.client();
        JsonObject chosen = null;
        for (JsonObject view : list("screenViews")) {
            JsonArray audience = view.getAsJsonObject("audience").getAsJsonArray("ids");
            if ((audience.contains(new JsonPrimitive("all")) || client.registered && audience.contains(new JsonPrimitive("registered")))
                    && (chosen == null || number(view, "priority") > number(chosen, "priority"))) {
                chosen = view;
            }
        }
        if (chosen == null) {
            throw new SdkServer.Failure(404, "No screen view for this client");
        }
        return chosen;
    }

    /**
     * A page (offset, limit; 0 for no limit) of the promotions for the destination and status (when
     * given), only the client's activated ones when active is true. Expanding "description" adds it.
     */
    private Object promotions(SdkServer.Call call) {
        Set<String> on = activated(call.client().uuid);
        Map<String, String> query = call.params;
        List<String> expand = Arrays.asList(query.getOrDefault("expand", "").split(","));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "0"));
        JsonArray page = new JsonArray();
        int matched = 0;
        for (JsonObject promotion : list("promotions")) {
            if ((!query.containsKey("destination") || promotion.getAsJsonArray("destinations").contains(new JsonPrimitive(query.get("destination"))))
                    && (!query.containsKey("status") || query.get("status").equals(promotion.get("status").getAsString()))
                    && (!"true".equals(query.get("active")) || on.contains(promotion.get("uuid").getAsString()))
                    && matched++ >= offset && (limit <= 0 || page.size() < limit)) {
                page.add(view(promotion, on, expand.contains("description")));
            }
        }
        return wrap(page);
    }

    private Object promotion(SdkServer.Call call, boolean details) {
        Set<String> on = activated(call.client().uuid);
        return wrap(view(find("promotions", "uuid", call.params.get("uuid")), on, details));
    }

    /** Activates or deactivates, for the client, every promotion the bodies name; none if one is unknown. */
    private Object activate(SdkServer.Call call, Iterable<JsonElement> bodies, boolean activate) {
        Set<String> on = activated(call.client().uuid);
        List<String> uuids = new ArrayList<>();
        for (JsonElement body : bodies) {
            uuids.add(find("promotions", "uuid", string(body.getAsJsonObject(), "uuid")).get("uuid").getAsString());
        }
        if (activate) {
            on.addAll(uuids);
        } else {
            on.removeAll(uuids);
        }
        return new JsonObject();
    }

    private Object vouchers(SdkServer.Call call) {
        String client = call.client().uuid;
        JsonArray codes = new JsonArray();
        for (JsonObject voucher : assigned.values()) {
            if (client.equals(voucher.get("clientUuid").getAsString())) {
                codes.add(withStatus(voucher));
            }
        }
        return wrap(codes);
    }

    /**
     * Gives the client of the body the pool's first free code (409 when none is left); a reassignment
     * gives back the code of the pool the client holds, if it holds one.
     */
    private Object assign(SdkServer.Call call, boolean reassign) {
        call.client();
        String poolUuid = string(call.json(), "poolUuid");
        String clientUuid = string(call.json(), "clientUuid");
        JsonObject pool = find("voucherPools", "uuid", poolUuid);
        for (JsonObject voucher : assigned.values()) {
            if (reassign && poolUuid.equals(voucher.get("poolUuid").getAsString()) && voucher.get("clientUuid").getAsString().equals(clientUuid)) {
                return wrap(withStatus(voucher));
            }
        }
        for (JsonElement code : pool.getAsJsonArray("codes")) {
            if (!assigned.containsKey(code.getAsString())) {
                JsonObject voucher = new JsonObject();
                voucher.add("code", code);
                voucher.addProperty("poolUuid", poolUuid);
                voucher.addProperty("clientUuid", clientUuid);
                voucher.add("expireIn", pool.get("expireIn"));
                voucher.addProperty("assignedAt", now());
                assigned.put(code.getAsString(), voucher);
                return wrap(withStatus(voucher));
            }
        }
        throw new SdkServer.Failure(409, "No free code left in pool " + poolUuid);
    }

    /** The promotion as the client sees it: whether it activated it, and the description only if asked. */
    private static JsonObject view(JsonObject promotion, Set<String> on, boolean withDescription) {
        JsonObject view = promotion.deepCopy();
        if (!withDescription) {
            view.remove("description");
        }
        view.addProperty("activated", on.contains(promotion.get("uuid").getAsString()));
        return view;
    }

    /** Dates share one UTC format, so they compare as text. */
    private static JsonObject withStatus(JsonObject voucher) {
        JsonObject copy = voucher.deepCopy();
        copy.addProperty("status", voucher.get("expireIn").getAsString().compareTo(now()) < 0 ? "EXPIRED" : "ASSIGNED");
        return copy;
    }

    private Set<String> activated(String clientUuid) {
        return activated.computeIfAbsent(clientUuid, uuid -> new HashSet<>());
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    /** The entry of the list whose field has that value; 404 if there is none. */
    private JsonObject find(String name, String field, String value) {
        JsonObject object = lookup(name, field, value);
        if (object == null) {
            throw new SdkServer.Failure(404, "No " + name + " entry with " + field + " " + value);
        }
        return object;
    }

    private JsonObject lookup(String name, String field, String value) {
        for (JsonObject object : list(name)) {
            if (object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", data);
        return wrapper;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double number(JsonObject object, String name) {
        return Double.parseDouble(object.get(name).getAsString());
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
