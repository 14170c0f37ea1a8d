package stubs.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The client's own events (GET v4/events) for the SDK backend stand-in: the events posted under the
 * uuid of the bearer token's client, selected by the query's actions (comma separated), time range
 * (time[from], time[to], ISO 8601) and limit.
 */
final class ClientRoutes {

    private ClientRoutes() {
    }

    static void register(SdkServer server) {
        server.route("GET", "v4/events", call -> {
            String uuid = call.client().uuid;
            String actions = call.params.get("action");
            Date from = date(call.params.get("time[from]"));
            Date to = date(call.params.get("time[to]"));
            int limit = call.params.containsKey("limit") ? Integer.parseInt(call.params.get("limit")) : Integer.MAX_VALUE;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : server.events()) {
                Date time = date(string(event, "time"));
                if (found.size() < limit && uuid.equals(string(event, "uuid"))
                        && (actions == null || Arrays.asList(actions.split(",")).contains(string(event, "action")))
                        && (from == null || time != null && !time.before(from)) && (to == null || time != null && !time.after(to))) {
                    found.add(event);
                }
            }
            return found;
        });
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Reads both the events' UTC times ("...SSS'Z'") and the query's times with an offset. */
    private static Date date(String text) throws ParseException {
        return text == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(text);
    }
}
