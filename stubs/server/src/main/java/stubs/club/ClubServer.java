/*
 * Stand-in for the wine club's backend, the REST API that the app reaches under Consts.API_URL
 * (".../v4"). It cannot be had here, so this small server serves the calls the app makes, on
 * 127.0.0.1 only, from the data in stubs/server/data/club.json (read from the working directory,
 * the project root under Maven). Nothing leaves the machine: verification codes and invitations go
 * to an outbox that tests and runs read through the Java API below. Test scope only.
 */
package stubs.club;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ClubServer {

    private static final String DATA_FILE = "stubs/server/data/club.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Card levels in the order of the app's "typ_karty" (FragmentMojaKarta, Activity_Profits). */
    private static final List<String> LEVELS = Arrays.asList("burgund", "silver", "gold", "green", "black");
    /** Calls that need no bearer token. */
    private static final List<String> PUBLIC = Arrays.asList("/account/onboard", "/account/signup",
            "/account/onboardauth", "/account/confirm", "/account/confirmonboard", "/account/passwordremind",
            "/account/passwordreset", "/account/versioncheck", "/account/login", "/account/mktgcommunitation",
            "/referal/use", "/referal/send", "/places");

    private final HttpServer http;
    private final JsonObject data;
    private final JsonArray members;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Each entry: member id, recipient (e-mail or phone), code. */
    private final List<String[]> outbox = new ArrayList<>();
    private final List<Map<String, String>> errors = new ArrayList<>();
    private final List<Map<String, String>> sources = new ArrayList<>();
    private final List<String> referralUses = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** An answer with a status of 4xx and the Polish message that the screens show. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ClubServer(int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        members = data.getAsJsonArray("czlonkowie");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/v4/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static ClubServer start(int port) throws IOException {
        return new ClubServer(port);
    }

    /** The value for Consts.API_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v4";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    // ---- Java API for tests and runs ----------------------------------------------------------

    /**
     * The last code sent to an e-mail address or phone number, or issued for the member that the
     * card number, e-mail, phone or id names: 6-digit verification codes, and referral codes sent
     * by invitation. Null when none was sent.
     */
    public synchronized String lastCode(String who) {
        JsonObject m = find(who);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            String[] sent = outbox.get(i);
            if ((m != null && sent[0].equals(str(m, "id"))) || sent[1].equalsIgnoreCase(who)) {
                return sent[2];
            }
        }
        return null;
    }

    /** Problems sent from Send_Issue: "user_id", "kategoria", "tresc". */
    public synchronized List<Map<String, String>> submittedErrors() {
        return new ArrayList<>(errors);
    }

    /** Referral codes accepted by /referal/use, in order. */
    public synchronized List<String> referralUses() {
        return new ArrayList<>(referralUses);
    }

    /** Answers to "how did you hear of us" from /referal/send: "user_id", "source", "addinfo". */
    public synchronized List<Map<String, String>> referralSources() {
        return new ArrayList<>(sources);
    }

    /** Marketing consents of a member ("email", "sms", "call" as "0"/"1"); empty if none came. */
    public synchronized Map<String, String> consents(String member) {
        return strings(obj(member(member), "zgody"));
    }

    /** Notification preferences of a member ("cat_1".."cat_7" as "true"/"false"). */
    public synchronized Map<String, String> preferences(String member) {
        return strings(obj(member(member), "preferencje"));
    }

    /** Pim ids of the wines a member likes. */
    public synchronized List<String> liked(String member) {
        return new ArrayList<>(obj(member(member), "polubione").keySet());
    }

    /** A member's note on a wine, or null. */
    public synchronized String note(String member, String pimId) {
        JsonObject n = obj(member(member), "notatki").getAsJsonObject(pimId);
        return n == null ? null : str(n, "notatka");
    }

    /** The stars a member gave a wine, 0 when not rated. */
    public synchronized int stars(String member, String pimId) {
        JsonObject r = obj(member(member), "oceny").getAsJsonObject(pimId);
        return r == null ? 0 : r.get("gwiazdki").getAsInt();
    }

    /** Ids of the notifications a member deleted. */
    public synchronized List<String> deletedNotifications(String member) {
        return new ArrayList<>(obj(member(member), "usuniete").keySet());
    }

    /** Replaces the minimum and latest app versions that /account/versioncheck compares with. */
    public synchronized void setVersions(String minimum, String latest) {
        obj(data, "wersje").addProperty("minimalna", minimum);
        obj(data, "wersje").addProperty("najnowsza", latest);
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject in = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
            String path = exchange.getRequestURI().getPath().substring("/v4".length());
            synchronized (this) {
                out = route(exchange.getRequestMethod(), path, in,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Fail f) {
            status = f.status;
            out = message(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            out = message("Nieprawidłowe żądanie.");
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(String method, String path, JsonObject in, String auth) {
        JsonObject m = PUBLIC.contains(path) ? null : session(auth);
        switch (method + " " + path) {
            case "POST /account/onboard": return onboard(in);
            case "POST /account/signup": return signup(in);
            case "POST /account/onboardauth":
                sendCode(member(str(in, "user_id")), str(in, "auth_method"));
                return new JsonObject();
            case "POST /account/confirm":
            case "POST /account/confirmonboard": return confirm(in, true);
            case "POST /account/passwordreset": return confirm(in, false);
            case "POST /account/passwordremind": return remind(in);
            case "POST /account/versioncheck": return versionCheck(str(in, "version"));
            case "POST /account/login": return login(in);
            case "POST /account/passwordchange": return changePassword(m, in);
            case "POST /account/mktgcommunitation":
                JsonObject consents = obj(member(str(in, "user_id")), "zgody");
                for (String channel : new String[] {"email", "sms", "call"}) {
                    consents.addProperty(channel, str(in, channel));
                }
                return new JsonObject();
            case "POST /referal/use": return useReferral(str(in, "kod"));
            case "POST /referal/send": return referralSource(in);
            case "GET /referal/generate": return referralCode(m);
            case "POST /referal/generate": return invite(m, in);
            case "GET /places": return data.get("miejsca");
            case "GET /promos/user/": return promotions(m);
            case "GET /transactions/recommended": return recommended(m);
            case "GET /transactions/recent": return mine(m, "zakupy", "data");
            case "GET /transactions/liked": return mine(m, "polubione", "polubione_data");
            case "GET /transactions/commented": return mine(m, "notatki", "notatka_data");
            case "GET /transactions/purchased": return mine(m, "zakupy", "kupione_data");
            case "GET /user/products/": return products(m);
            case "GET /user/details/": return details(m);
            case "POST /user/comment": return comment(m, in);
            case "POST /user/rate": return rate(m, in);
            case "POST /user/rateapp":
                // Either answer to the rating question ends it: /user/details stops asking.
                m.addProperty("ocen_aplikacje", false);
                return new JsonObject();
            case "POST /user/preferences":
                m.add("preferencje", in);
                return new JsonObject();
            case "GET /articles": return articles(null);
            case "GET /articles/cathegory": return data.get("kategorie");
            case "GET /cards": return data.get("karty");
            case "GET /regulations": return data.get("regulaminy");
            case "GET /not/notifications": return notifications(m);
            case "POST /not/delnotification/": return deleteNotification(m, str(in, "id"));
            case "POST /apk/submiterror/": return submitError(m, in);
            default:
        }
        if ("GET".equals(method) && path.startsWith("/articles/cathegory/")) {
            return articles(path.substring("/articles/cathegory/".length()));
        }
        if ("GET".equals(method) && path.matches("/user/(un)?like/[^/]+")) {
            String pim = path.substring(path.lastIndexOf('/') + 1);
            wine(pim);
            if (path.startsWith("/user/like/")) {
                obj(m, "polubione").add(pim, dated(new JsonObject()));
            } else {
                obj(m, "polubione").remove(pim);
            }
            return new JsonObject();
        }
        throw new Fail(404, "Nie znaleziono zasobu.");
    }

    // ---- Account ------------------------------------------------------------------------------

    private JsonElement onboard(JsonObject in) {
        String card = str(in, "card"), email = str(in, "email"), phone = str(in, "phone");
        JsonObject m = find(!card.isEmpty() ? card : !email.isEmpty() ? email : phone);
        if (m == null) {
            throw new Fail(404, !card.isEmpty() ? "Nie znaleźliśmy karty klubowej o podanym numerze."
                    : !email.isEmpty() ? "Nie znaleźliśmy członka klubu z podanym adresem e-mail."
                    : "Nie znaleźliśmy członka klubu z podanym numerem telefonu.");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", str(m, "id"));
        r.addProperty("firstname", str(m, "imie"));
        r.addProperty("lastname", str(m, "nazwisko"));
        r.addProperty("phone", str(m, "telefon"));
        r.addProperty("email", str(m, "email"));
        return r;
    }

    /** A new member gets an id and a card at once; the account opens when a password is set. */
    private JsonElement signup(JsonObject in) {
        String last = in.has("lastName") ? str(in, "lastName") : str(in, "lastname");
        String email = str(in, "email").toLowerCase(), phone = str(in, "phone");
        if (str(in, "firstname").isEmpty() || last.isEmpty() || email.isEmpty() || phone.isEmpty()
                || str(in, "birth").isEmpty()) {
            throw new Fail(400, "Uzupełnij wszystkie wymagane dane.");
        }
        JsonObject m = find(email) != null ? find(email) : find(phone);
        if (m != null && !m.has("nowy")) {
            throw new Fail(409, "Jesteś już członkiem klubu. Wybierz opcję „Jestem już członkiem Klubu”.");
        }
        if (m != null && m.has("haslo")) {
            throw new Fail(409, "Konto z podanym adresem e-mail lub numerem telefonu już istnieje.");
        }
        if (m == null) {
            m = new JsonObject();
            m.addProperty("id", "m" + (1001 + members.size()));
            m.addProperty("karta", String.valueOf(40010001 + members.size()));
            m.addProperty("poziom", "burgund");
            m.addProperty("punkty", 0);
            m.addProperty("punkty_data", now());
            m.addProperty("nowy", true);
            members.add(m);
        }
        m.addProperty("imie", str(in, "firstname"));
        m.addProperty("nazwisko", last);
        m.addProperty("email", email);
        m.addProperty("telefon", phone);
        m.addProperty("data_urodzenia", str(in, "birth"));
        sendCode(m, str(in, "auth_method"));
        JsonObject r = new JsonObject();
        r.addProperty("id", str(m, "id"));
        return r;
    }

    private void sendCode(JsonObject m, String authMethod) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(str(m, "id"), code);
        send(str(m, "id"), str(m, "sms".equalsIgnoreCase(authMethod) ? "telefon" : "email"), code);
    }

    /** Puts a code in the outbox and shows it on the console, for whoever runs the app by hand. */
    private void send(String memberId, String to, String code) {
        outbox.add(new String[] {memberId, to, code});
        System.out.println("ClubServer outbox: " + to + " <- " + code);
    }

    /**
     * Checks the code; with a non-empty password also sets it and uses the code up. Serves
     * confirm / confirmonboard (which then answer the card number) and passwordreset.
     */
    private JsonElement confirm(JsonObject in, boolean card) {
        JsonObject m = member(str(in, "user_id"));
        String code = codes.get(str(m, "id"));
        if (code == null || !code.equals(str(in, "code"))) {
            throw new Fail(400, "Nieprawidłowy kod weryfikacyjny.");
        }
        JsonObject r = new JsonObject();
        if (!str(in, "password").isEmpty()) {
            m.addProperty("haslo", str(in, "password"));
            codes.remove(str(m, "id"));
            if (card) {
                r.addProperty("card_number", str(m, "karta"));
            }
        }
        return r;
    }

    private JsonElement remind(JsonObject in) {
        boolean sms = "sms".equalsIgnoreCase(str(in, "auth_method"));
        JsonObject m = find(str(in, sms ? "phone" : "email"));
        if (m == null) {
            throw new Fail(404, sms ? "Nie znaleziono konta z podanym numerem telefonu."
                    : "Nie znaleziono konta z podanym adresem e-mail.");
        }
        sendCode(m, sms ? "sms" : "email");
        JsonObject r = new JsonObject();
        r.addProperty("userid", str(m, "id"));
        return r;
    }

    /** apk_status 2 below the minimum version, 1 below the latest, else 0 with an empty message. */
    private JsonElement versionCheck(String version) {
        if (version.replaceAll("\\D", "").isEmpty()) {
            throw new Fail(400, "Nie podano wersji aplikacji.");
        }
        JsonObject v = obj(data, "wersje"), r = new JsonObject();
        int status = compare(version, str(v, "minimalna")) < 0 ? 2 : compare(version, str(v, "najnowsza")) < 0 ? 1 : 0;
        r.addProperty("message", status == 2 ? str(v, "komunikat_wymagana")
                : status == 1 ? str(v, "komunikat_aktualizacja") : "");
        r.addProperty("apk_status", status);
        return r;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The username may be the card number, e-mail, phone or member id (the reset flow sends it). */
    private JsonElement login(JsonObject in) {
        JsonObject m = find(str(in, "username"));
        if (m == null || !m.has("haslo") || !str(m, "haslo").equals(str(in, "password"))) {
            throw new Fail(401, "Niepoprawny login i/lub hasło.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(m, "id"));
        JsonObject r = new JsonObject();
        r.addProperty("access_token", token);
        r.addProperty("token_type", "bearer");
        r.addProperty("expires_in", 86400);
        return r;
    }

    private JsonObject session(String auth) {
        String id = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7).trim());
        if (id == null) {
            throw new Fail(401, "Sesja wygasła. Zaloguj się ponownie.");
        }
        return find(id);
    }

    private JsonElement changePassword(JsonObject m, JsonObject in) {
        if (!str(m, "haslo").equals(str(in, "oldpassword"))) {
            throw new Fail(400, "Obecne hasło jest nieprawidłowe.");
        }
        if (str(in, "newpassword").trim().isEmpty()) {
            throw new Fail(400, "Nowe hasło nie może być puste.");
        }
        m.addProperty("haslo", str(in, "newpassword"));
        return new JsonObject();
    }

    // ---- Referrals ----------------------------------------------------------------------------

    private JsonElement useReferral(String code) {
        for (JsonElement e : members) {
            if (!code.isEmpty() && code.equalsIgnoreCase(str(e.getAsJsonObject(), "kod_polecajacy"))) {
                referralUses.add(str(e.getAsJsonObject(), "kod_polecajacy"));
                return new JsonObject();
            }
        }
        throw new Fail(404, "Podany kod polecający nie istnieje.");
    }

    private JsonElement referralSource(JsonObject in) {
        if (!Arrays.asList("store", "user", "other").contains(str(in, "source"))) {
            throw new Fail(400, "Wybierz, skąd wiesz o klubie.");
        }
        Map<String, String> s = new LinkedHashMap<>();
        s.put("user_id", str(member(str(in, "user_id")), "id"));
        s.put("source", str(in, "source"));
        s.put("addinfo", str(in, "addinfo"));
        sources.add(s);
        return new JsonObject();
    }

    /** The member's code, made on first request: 7 characters, unique. */
    private JsonElement referralCode(JsonObject m) {
        while (str(m, "kod_polecajacy").isEmpty()) {
            String code = "KW" + Integer.toString(36 * 36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36 * 36), 36).toUpperCase();
            boolean taken = false;
            for (JsonElement e : members) {
                taken |= code.equals(str(e.getAsJsonObject(), "kod_polecajacy"));
            }
            if (!taken) {
                m.addProperty("kod_polecajacy", code);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("kod", str(m, "kod_polecajacy"));
        r.addProperty("purchase", str(obj(data, "polecenia"), "zakup"));
        r.addProperty("points", str(obj(data, "polecenia"), "punkty"));
        return r;
    }

    /** Sends the member's code by SMS or e-mail (to the outbox). */
    private JsonElement invite(JsonObject m, JsonObject in) {
        String type = str(in, "type"), to = str(in, "addinfo");
        if (!("sms".equals(type) || "email".equals(type)) || to.isEmpty()) {
            throw new Fail(400, "Podaj adres e-mail lub numer telefonu.");
        }
        String code = referralCode(m).getAsJsonObject().get("kod").getAsString();
        send(str(m, "id"), to, code);
        return message("Kod polecający " + code + " został wysłany na " + ("sms".equals(type) ? "numer " : "adres ") + to + ".");
    }

    // ---- Wines --------------------------------------------------------------------------------

    private JsonObject wine(String pim) {
        for (JsonElement e : data.getAsJsonArray("wina")) {
            if (pim.equals(str(e.getAsJsonObject(), "pim_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(404, "Nie znaleziono wina.");
    }

    /** A wine as member m sees it: ratings of all members, and m's own like, purchase, note, rating. */
    private JsonObject view(JsonObject w, JsonObject m) {
        JsonObject r = w.deepCopy();
        String pim = str(w, "pim_id");
        JsonArray comments = new JsonArray();
        int sum = 0;
        for (JsonElement e : members) {
            JsonObject x = e.getAsJsonObject(), rating = obj(x, "oceny").getAsJsonObject(pim);
            if (rating != null) {
                sum += rating.get("gwiazdki").getAsInt();
                JsonObject c = new JsonObject();
                c.addProperty("_id", str(x, "id") + "-" + pim);
                c.addProperty("imie", str(x, "imie"));
                c.addProperty("komentarz", str(rating, "notatka"));
                c.add("ocena", rating.get("gwiazdki"));
                c.add("data", rating.get("data"));
                comments.add(c);
            }
        }
        int votes = comments.size();
        r.addProperty("srednia_ocen", votes == 0 ? 0 : Math.round(sum * 100.0 / votes) / 100.0);
        r.addProperty("liczba_glosow", votes);
        r.addProperty("gwiazdki", votes == 0 ? 0 : Math.round((float) sum / votes));
        r.add("komentarze", comments);
        r.addProperty("polubione", obj(m, "polubione").has(pim));
        r.addProperty("kupione", obj(m, "zakupy").has(pim));
        r.addProperty("zanotowane", obj(m, "notatki").has(pim));
        r.addProperty("ocenione", obj(m, "oceny").has(pim));
        JsonObject note = obj(m, "notatki").getAsJsonObject(pim);
        r.addProperty("notatka", note == null ? "" : str(note, "notatka"));
        return r;
    }

    private JsonElement products(JsonObject m) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("wina")) {
            r.add(view(e.getAsJsonObject(), m));
        }
        return r;
    }

    /** The wines of one of m's lists, newest first, each with the list's date under dateField. */
    private JsonElement mine(JsonObject m, String list, String dateField) {
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(obj(m, list).entrySet());
        entries.sort((a, b) -> str(b.getValue().getAsJsonObject(), "data").compareTo(str(a.getValue().getAsJsonObject(), "data")));
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonElement> e : entries) {
            JsonObject w = view(wine(e.getKey()), m);
            w.add(dateField, e.getValue().getAsJsonObject().get("data"));
            r.add(w);
        }
        return r;
    }

    /**
     * Up to six wines in the catalogue that m has not bought, ranked by how many of colour,
     * country and taste they share with the wines m bought or liked.
     */
    private JsonElement recommended(JsonObject m) {
        List<JsonObject> known = new ArrayList<>(), candidates = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("wina")) {
            JsonObject w = e.getAsJsonObject();
            String pim = str(w, "pim_id");
            if (obj(m, "zakupy").has(pim) || obj(m, "polubione").has(pim)) {
                known.add(w);
            }
            if (!obj(m, "zakupy").has(pim) && !str(w, "tags").contains("wycofane")) {
                candidates.add(w);
            }
        }
        Map<JsonObject, Integer> score = new HashMap<>();
        for (JsonObject c : candidates) {
            int s = 0;
            for (JsonObject k : known) {
                for (String f : new String[] {"kolor", "kraj", "smak"}) {
                    s += str(c, f).equals(str(k, f)) ? 1 : 0;
                }
            }
            score.put(c, s);
        }
        candidates.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray r = new JsonArray();
        for (JsonObject c : candidates.subList(0, Math.min(6, candidates.size()))) {
            JsonObject o = new JsonObject();
            o.add("pim_id", c.get("pim_id"));
            o.add("nazwa", c.get("nazwa"));
            r.add(o);
        }
        return r;
    }

    private JsonElement comment(JsonObject m, JsonObject in) {
        String pim = str(wine(str(in, "id_wina")), "pim_id"), text = str(in, "notatka");
        if (text.isEmpty()) {
            obj(m, "notatki").remove(pim);
        } else {
            JsonObject n = dated(new JsonObject());
            n.addProperty("notatka", text);
            obj(m, "notatki").add(pim, n);
        }
        return new JsonObject();
    }

    private JsonElement rate(JsonObject m, JsonObject in) {
        String pim = str(wine(str(in, "id_wina")), "pim_id");
        int stars = in.has("stars") ? in.get("stars").getAsInt() : 0;
        if (stars < 1 || stars > 5) {
            throw new Fail(400, "Wybierz ocenę od 1 do 5 gwiazdek.");
        }
        if (obj(m, "oceny").has(pim)) {
            throw new Fail(409, "To wino zostało już przez Ciebie ocenione.");
        }
        JsonObject r = dated(new JsonObject());
        r.addProperty("gwiazdki", stars);
        r.addProperty("notatka", str(in, "notatka"));
        obj(m, "oceny").add(pim, r);
        return new JsonObject();
    }

    // ---- Content ------------------------------------------------------------------------------

    /** All articles, or those of one category, each with its category's name. */
    private JsonElement articles(String category) {
        JsonArray r = new JsonArray();
        boolean found = category == null;
        for (JsonElement c : data.getAsJsonArray("kategorie")) {
            found |= str(c.getAsJsonObject(), "id").equals(category);
        }
        if (!found) {
            throw new Fail(404, "Nie znaleziono kategorii.");
        }
        for (JsonElement e : data.getAsJsonArray("artykuly")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (category == null || category.equals(str(a, "kategoria_id"))) {
                for (JsonElement c : data.getAsJsonArray("kategorie")) {
                    if (str(c.getAsJsonObject(), "id").equals(str(a, "kategoria_id"))) {
                        a.add("kategoria", c.getAsJsonObject().get("kategoria"));
                    }
                }
                r.add(a);
            }
        }
        return r;
    }

    /** The promotions open to m's card level: the first "main" one, the "sec" ones, and all. */
    private JsonElement promotions(JsonObject m) {
        JsonArray main = new JsonArray(), sec = new JsonArray(), all = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("promocje")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("poziomy") && !p.getAsJsonArray("poziomy").contains(m.get("poziom"))) {
                continue;
            }
            if ("main".equals(str(p, "miejsce")) && main.size() == 0) {
                main.add(p);
            } else if ("sec".equals(str(p, "miejsce"))) {
                sec.add(p);
            }
            all.add(p);
        }
        JsonObject r = new JsonObject();
        r.add("promo_main", main);
        r.add("promo_sec", sec);
        r.add("promocje_wszystkie", all);
        return r;
    }

    /** The card data; rate_app comes from the member's data, until /user/rateapp answers it. */
    private JsonElement details(JsonObject m) {
        JsonObject r = new JsonObject();
        r.addProperty("karta", str(m, "karta"));
        r.add("punkty", m.get("punkty"));
        r.addProperty("typ_karty", Math.max(0, LEVELS.indexOf(str(m, "poziom"))));
        r.addProperty("punkty_data", str(m, "punkty_data"));
        r.addProperty("rate_app", m.has("ocen_aplikacje") && m.get("ocen_aplikacje").getAsBoolean());
        r.addProperty("rate_app_message", str(data, "ocena_aplikacji"));
        r.addProperty("imie", str(m, "imie"));
        r.addProperty("nazwisko", str(m, "nazwisko"));
        r.addProperty("telefon", str(m, "telefon"));
        r.addProperty("email", str(m, "email"));
        r.addProperty("data_urodzenia", str(m, "data_urodzenia"));
        return r;
    }

    private JsonElement notifications(JsonObject m) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("powiadomienia")) {
            if (!obj(m, "usuniete").has(str(e.getAsJsonObject(), "_id"))) {
                r.add(e);
            }
        }
        return r;
    }

    private JsonElement deleteNotification(JsonObject m, String id) {
        for (JsonElement e : data.getAsJsonArray("powiadomienia")) {
            if (id.equals(str(e.getAsJsonObject(), "_id")) && !obj(m, "usuniete").has(id)) {
                obj(m, "usuniete").add(id, dated(new JsonObject()));
                return new JsonObject();
            }
        }
        throw new Fail(404, "Nie znaleziono powiadomienia.");
    }

    private JsonElement submitError(JsonObject m, JsonObject in) {
        if (str(in, "kategoria").isEmpty() || str(in, "tresc").isEmpty()) {
            throw new Fail(400, "Wybierz kategorię i opisz problem.");
        }
        Map<String, String> e = new LinkedHashMap<>();
        e.put("user_id", str(m, "id"));
        e.put("kategoria", str(in, "kategoria"));
        e.put("tresc", str(in, "tresc"));
        errors.add(e);
        return new JsonObject();
    }

    // ---- Helpers ------------------------------------------------------------------------------

    /** The member whose id, card number, e-mail or phone (digits compared) is key, or null. */
    private JsonObject find(String key) {
        String digits = key == null ? "" : key.replaceAll("\\D", "");
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (key != null && !key.trim().isEmpty() && (key.equals(str(m, "id")) || key.equals(str(m, "karta"))
                    || key.trim().equalsIgnoreCase(str(m, "email"))
                    || (digits.length() >= 9 && digits.equals(str(m, "telefon").replaceAll("\\D", ""))))) {
                return m;
            }
        }
        return null;
    }

    private JsonObject member(String id) {
        JsonObject m = find(id);
        if (m == null) {
            throw new Fail(404, "Nie znaleziono użytkownika.");
        }
        return m;
    }

    /** The child object under key, made empty on first use. */
    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : o.keySet()) {
            r.put(k, str(o, k));
        }
        return Collections.unmodifiableMap(r);
    }

    private static JsonObject message(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("message", text);
        return r;
    }

    private static JsonObject dated(JsonObject o) {
        o.addProperty("data", now());
        return o;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
