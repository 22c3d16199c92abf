package com.welvirix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's Welvirix server, which can't be reached here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers every path the SDK calls, with data kept in memory and
 * every answer computed from what it was sent. JSON through Gson. One line is printed for each
 * request it answers. Start it from Java code with {@link #start(int)}, or alone:
 * {@code java com.welvirix.server.Welvirix_ServerStandIn <port>}.
 */
public class Welvirix_ServerStandIn {
    /** The app's credentials: the values of the SDK's shipped properties asset. */
    static final String CONSUMER_KEY = "demo-key";
    static final String CONSUMER_SECRET = "demo-secret";
    static final String APP_NAME = "Welvirix Demo";

    static class User {
        int id;
        String nickname;
        Double latitude, longitude;
    }

    static class Score {
        User user;
        double value;
        long date;
    }

    /** An answer: status, body and a word on what was done. */
    static class Answer {
        int status = 200;
        String body;
        String did = "";
    }

    private final Gson gson = new Gson();
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<String, User> usersByOudid = new HashMap<String, User>();
    /** Scores by schema id: one leaderboard a schema, its id equal to the schema id. */
    private final Map<Integer, Map<Integer, Score>> leaderboards = new HashMap<Integer, Map<Integer, Score>>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new Welvirix_ServerStandIn().start(Integer.parseInt(args[0]));
    }

    /** Starts answering on 127.0.0.1 at the given port. */
    public Welvirix_ServerStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Answer answer;
            try {
                answer = answer(exchange);
            } catch (RuntimeException e) {
                answer = error(400, "BadRequest", String.valueOf(e.getMessage()));
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            System.out.println("stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + answer.status + " " + answer.did + " [" + exchange.getRequestHeaders().getFirst("User-Agent") + "]");
        });
        server.start();
        System.out.println("stand-in: listening on http://127.0.0.1:" + port);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private Answer answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (!CONSUMER_KEY.equals(query.get("ckey")) || !CONSUMER_SECRET.equals(query.get("csecret"))) {
            return error(401, "Unauthorized", "wrong consumer key or secret");
        }
        JsonObject body = null;
        if (post) {
            JsonElement parsed;
            try (InputStream in = exchange.getRequestBody()) {
                parsed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (parsed == null || !parsed.isJsonObject()) return error(400, "BadRequest", "the body is not JSON");
            body = parsed.getAsJsonObject();
        }
        boolean html = "html".equals(query.get("format"));

        if (!post && path.equals("/v1/base/app/status")) return ok(new LinkedHashMap<String, Object>(), "status");
        if (!post && path.equals("/v1/base/app/info")) {
            Map<String, Object> top = new LinkedHashMap<String, Object>();
            top.put("appName", APP_NAME);
            return ok(top, "app " + APP_NAME);
        }
        if (!post && path.equals("/v1/user/info")) return userInfo(userByOudid(query.get("oudid")));
        if (post && path.equals("/v1/leaderboards/score")) return score(userOf(body, query), query);
        if (post && path.equals("/v1/user/nickname")) return nickname(userOf(body, query), query.get("nick"));
        if (!post && path.equals("/v1/leaderboards/leaderboard")) {
            return leaderboard(intParam(query, "lid"), html, false);
        }
        if (!post && path.equals("/v1/leaderboards/leaderboard/hierarchy")) {
            return leaderboard(intParam(query, "lid"), html, true);
        }
        if (!post && path.equals("/v1/leaderboards/leaderboard/nearest")) {
            // One World leaderboard a schema, so the nearest to any ll is that one.
            Answer answer = leaderboard(intParam(query, "lsid"), html, false);
            answer.did += ", nearest to " + query.get("ll");
            return answer;
        }
        if (!post && path.equals("/v1/leaderboards/user/rank")) {
            Answer answer = rank(intParam(query, "lsid"), users.get(intParam(query, "uid")), intParam(query, "howMany"));
            answer.did += ", at " + query.get("ll");
            return answer;
        }
        if (post && path.equals("/v1/base/position/set")) return position(userOf(body, query), body);
        if (post && path.equals("/v1/track/event")) return event(userOf(body, query), body);
        return error(404, "NotFound", "no such path: " + path);
    }

    private Answer userInfo(User user) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("id", user.id);
        u.put("nickname", user.nickname);
        List<Object> highscores = new ArrayList<Object>();
        for (Map.Entry<Integer, Map<Integer, Score>> board : leaderboards.entrySet()) {
            List<Score> ranking = ranking(board.getKey());
            for (int i = 0; i < ranking.size(); i++) {
                if (ranking.get(i).user == user) {
                    Map<String, Object> h = new LinkedHashMap<String, Object>();
                    h.put("leaderboardSchemaId", board.getKey());
                    h.put("rank", i + 1);
                    h.put("value", ranking.get(i).value);
                    highscores.add(h);
                }
            }
        }
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("user", u);
        response.put("highscores", highscores);
        return ok(wrap(response), "user " + user.id + " " + user.nickname);
    }

    private Answer score(User user, Map<String, String> query) {
        int schema = intParam(query, "lsid");
        double value = Double.parseDouble(query.get("value"));
        Map<Integer, Score> board = leaderboards.computeIfAbsent(schema, k -> new HashMap<Integer, Score>());
        Score best = board.get(user.id);
        boolean highscore = best == null || value > best.value;
        if (highscore) {
            Score score = new Score();
            score.user = user;
            score.value = value;
            score.date = System.currentTimeMillis();
            board.put(user.id, score);
        }
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("highscore", highscore);
        response.put("leaderboardId", schema);
        return ok(wrap(response), "score " + query.get("value") + " on schema " + schema + " by user " + user.id
                + (highscore ? ": high score" : ": not a high score"));
    }

    private Answer nickname(User user, String nick) {
        if (nick == null || nick.isEmpty()) return error(400, "BadRequest", "[nick] is empty.");
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        if (nick.equals(user.nickname)) {
            response.put("result", "This is the nickname already");
        } else if (nicknameTaken(nick)) {
            int n = 2;
            while (nicknameTaken(nick + n)) n++;
            response.put("result", "Nickname not available");
            response.put("suggestedNickname", nick + n);
        } else {
            user.nickname = nick;
            response.put("result", "Nickname available");
        }
        return ok(wrap(response), "nickname " + nick + " for user " + user.id + ": " + response.get("result"));
    }

    private Answer leaderboard(int id, boolean html, boolean hierarchy) {
        if (!leaderboards.containsKey(id)) return error(404, "NotFound", "no leaderboard " + id);
        List<Object> rows = new ArrayList<Object>();
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h1>World</h1><table>");
        List<Score> ranking = ranking(id);
        for (int i = 0; i < ranking.size(); i++) {
            Score s = ranking.get(i);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("rank", i + 1);
            row.put("nickname", s.user.nickname);
            row.put("value", s.value);
            row.put("userId", s.user.id);
            rows.add(row);
            page.append("<tr><td>").append(i + 1).append("</td><td>").append(s.user.nickname).append("</td><td>")
                    .append(s.value).append("</td></tr>");
        }
        String did = (hierarchy ? "hierarchy of leaderboard " : "leaderboard ") + id + " with " + rows.size() + " rows";
        if (html) {
            Answer answer = new Answer();
            answer.body = page.append("</table></body></html>").toString();
            answer.did = did + " as html";
            return answer;
        }
        Map<String, Object> board = new LinkedHashMap<String, Object>();
        board.put("id", id);
        board.put("leaderboardSchemaId", id);
        board.put("place", place());
        board.put("ranking", rows);
        Object response = board;
        if (hierarchy) {
            Map<String, Object> levels = new LinkedHashMap<String, Object>();
            levels.put("leaderboards", List.of(board));
            response = levels;
        }
        return ok(wrap(response), did);
    }

    private Answer rank(int schema, User user, int howMany) {
        List<Object> boards = new ArrayList<Object>();
        String did = "rank on schema " + schema + ": no leaderboard";
        if (leaderboards.containsKey(schema)) {
            List<Score> ranking = ranking(schema);
            int at = -1;
            for (int i = 0; i < ranking.size(); i++) if (ranking.get(i).user == user) at = i;
            int from = at == -1 ? 0 : Math.max(0, at - howMany);
            int to = Math.min(ranking.size(), at == -1 ? 2 * howMany + 1 : at + howMany + 1);
            List<Object> rows = new ArrayList<Object>();
            for (int i = from; i < to; i++) {
                Score s = ranking.get(i);
                Map<String, Object> score = new LinkedHashMap<String, Object>();
                score.put("nickname", s.user.nickname);
                score.put("date", s.date);
                score.put("value", s.value);
                score.put("userId", s.user.id);
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("rank", i + 1);
                row.put("score", score);
                rows.add(row);
            }
            Map<String, Object> metadata = new LinkedHashMap<String, Object>();
            metadata.put("placeMetadata", place());
            Map<String, Object> content = new LinkedHashMap<String, Object>();
            content.put("ranking", rows);
            Map<String, Object> board = new LinkedHashMap<String, Object>();
            board.put("leaderboardMetadata", metadata);
            board.put("leaderboardContent", content);
            boards.add(board);
            did = "rank on schema " + schema + ": " + (at == -1 ? "no score" : "rank " + (at + 1)) + ", " + rows.size() + " rows";
        }
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("leaderboards", boards);
        return ok(wrap(response), did);
    }

    private Answer position(User user, JsonObject body) {
        JsonObject location = body.getAsJsonObject("location");
        if (location == null || !location.has("lat") || !location.has("lng")) {
            return error(400, "BadRequest", "[location] is missing.");
        }
        user.latitude = location.get("lat").getAsDouble();
        user.longitude = location.get("lng").getAsDouble();
        return ok(new LinkedHashMap<String, Object>(), "position " + user.latitude + "," + user.longitude + " of user " + user.id);
    }

    private Answer event(User user, JsonObject body) {
        JsonObject event = body.getAsJsonObject("event");
        if (event == null || !event.has("name")) return error(400, "BadRequest", "[event] is missing.");
        String data = event.has("data") ? event.get("data").getAsString() : null;
        JsonObject client = body.getAsJsonObject("client");
        return ok(new LinkedHashMap<String, Object>(), "event " + event.get("name").getAsString()
                + (data == null ? "" : " " + data) + " by user " + user.id
                + (client != null && client.has("cversion") ? " from " + client.get("cversion").getAsString() : ""));
    }

    private List<Score> ranking(int schema) {
        List<Score> ranking = new ArrayList<Score>(leaderboards.get(schema).values());
        ranking.sort((a, b) -> Double.compare(b.value, a.value));
        return ranking;
    }

    private boolean nicknameTaken(String nick) {
        for (User u : users.values()) if (nick.equals(u.nickname)) return true;
        return false;
    }

    private User userByOudid(String oudid) {
        if (oudid == null) throw new IllegalArgumentException("[oudid] is missing.");
        User user = usersByOudid.get(oudid);
        if (user == null) {
            user = new User();
            user.id = users.size() + 1;
            user.nickname = "player" + user.id;
            users.put(user.id, user);
            usersByOudid.put(oudid, user);
        }
        return user;
    }

    /** The user of a request: by id (query uid or body user.uid), else by the body's device.oudid. */
    private User userOf(JsonObject body, Map<String, String> query) {
        String uid = query.get("uid");
        JsonObject user = body.getAsJsonObject("user");
        if (uid == null && user != null && user.has("uid")) uid = user.get("uid").getAsString();
        User known = uid == null ? null : users.get((int) Double.parseDouble(uid));
        if (known != null) return known;
        JsonObject device = body.getAsJsonObject("device");
        return userByOudid(device == null || !device.has("oudid") ? null : device.get("oudid").getAsString());
    }

    private static Map<String, Object> place() {
        Map<String, Object> place = new LinkedHashMap<String, Object>();
        place.put("name", "World");
        place.put("latitude", 0);
        place.put("longitude", 0);
        return place;
    }

    private static int intParam(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) throw new IllegalArgumentException("[" + name + "] is missing.");
        return (int) Double.parseDouble(value);
    }

    private static Map<String, Object> wrap(Object response) {
        Map<String, Object> top = new LinkedHashMap<String, Object>();
        top.put("response", response);
        return top;
    }

    private Answer ok(Map<String, Object> top, String did) {
        Map<String, Object> meta = new LinkedHashMap<String, Object>();
        meta.put("code", 200);
        top.put("meta", meta);
        Answer answer = new Answer();
        answer.body = gson.toJson(top);
        answer.did = did;
        return answer;
    }

    private Answer error(int code, String type, String message) {
        Map<String, Object> meta = new LinkedHashMap<String, Object>();
        meta.put("code", code);
        meta.put("errorType", type);
        meta.put("msgs", List.of(message));
        Map<String, Object> top = new LinkedHashMap<String, Object>();
        top.put("meta", meta);
        Answer answer = new Answer();
        answer.status = code;
        answer.body = gson.toJson(top);
        answer.did = type + ": " + message;
        return answer;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
