/*
 * Stand-in for the game's online server (the real one is not available): a small HTTP server on
 * 127.0.0.1 that keeps in memory what the game sends it (registered names with their passwords,
 * scores, ratings, recommendations) and answers the game's own requests from that state.
 *
 * Start: java stubs/server/ScoreServer.java 8765   (not part of the game build; pom.xml excludes it)
 *
 * Each request is a POST whose body is what the game writes with DataOutputStream: writeUTF of the
 * command, then its arguments. The answer is an int status, then what that command returns.
 * The caller is known by its address: a name registered from an address is that caller's nickname.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    /** Register answers the game turns into its own messages. */
    static final int NAME_TAKEN = -1000, NAME_NOT_ALLOWED = -1001, BAD_PASSWORD = -1002, NAME_TOO_LONG = -1003;
    /** The caller has no nickname yet. */
    static final int NO_NICKNAME = -40;
    static final int MAX_NAME = 12, MIN_PASSWORD = 4;
    /** Rows when the game asks for no count: as many as screen 36 shows. */
    static final int DEFAULT_ROWS = 8;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> callers = new HashMap<>();
    private final List<String> scoreNames = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();
    private final List<Integer> ratings = new ArrayList<>();
    private final List<String> recommendations = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ScoreServer state = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", state::handle);
        server.start();
        System.out.println("ScoreServer on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int code = 200;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            synchronized (this) {
                answer(in, new DataOutputStream(bytes), caller);
            }
            answer = bytes.toByteArray();
        } catch (IOException e) {
            System.out.println("bad request: " + e);
            answer = new byte[0];
            code = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private void answer(DataInputStream in, DataOutputStream out, String caller) throws IOException {
        String command = in.readUTF();
        String nickname = callers.get(caller);
        int status;
        switch (command) {
            case "addHighScore": {
                int score = in.readInt();
                in.readUTF(); // address and url: the game sends them empty
                in.readUTF();
                if (nickname == null) {
                    status = NO_NICKNAME;
                } else {
                    scoreNames.add(nickname);
                    scores.add(score);
                    status = 1 + (int) scores.stream().filter(s -> s > score).count();
                }
                out.writeInt(status);
                out.writeUTF(nickname == null ? "" : nickname);
                break;
            }
            case "getHighScore": {
                int count = in.readInt();
                in.readInt(); // the list kind: there is one list
                in.readUTF();
                List<Integer> order = new ArrayList<>();
                for (int i = 0; i < scores.size(); i++) {
                    order.add(i);
                }
                order.sort((a, b) -> Integer.compare(scores.get(b), scores.get(a)));
                int rows = Math.min(order.size(), count > 0 ? count : DEFAULT_ROWS);
                status = 0;
                out.writeInt(status);
                out.writeInt(rows);
                for (int i = 0; i < rows; i++) {
                    out.writeInt(i + 1);
                    out.writeUTF(scoreNames.get(order.get(i)));
                    out.writeInt(scores.get(order.get(i)));
                }
                break;
            }
            case "LookupUserProp": {
                String name = in.readUTF();
                boolean known = name.equals("nickname") && nickname != null;
                status = known ? 1 : NO_NICKNAME;
                out.writeInt(status);
                out.writeUTF(known ? nickname : "");
                break;
            }
            case "M7Register": {
                String name = in.readUTF();
                // Partner type 3 sends no password.
                String password = in.available() > 0 ? in.readUTF() : null;
                if (name.isEmpty() || !name.chars().allMatch(Character::isLetterOrDigit)) {
                    status = NAME_NOT_ALLOWED;
                } else if (name.length() > MAX_NAME) {
                    status = NAME_TOO_LONG;
                } else if (passwords.containsKey(name)) {
                    status = NAME_TAKEN;
                } else if (password != null && password.length() < MIN_PASSWORD) {
                    status = BAD_PASSWORD;
                } else {
                    passwords.put(name, password == null ? "" : password);
                    callers.put(caller, name);
                    status = 1;
                }
                out.writeInt(status);
                break;
            }
            case "M7RateGame": {
                int rating = in.readInt();
                if (rating >= 1 && rating <= 10) {
                    ratings.add(rating);
                    status = ratings.size();
                } else {
                    status = -1;
                }
                out.writeInt(status);
                break;
            }
            case "M7RecommendGame": {
                recommendations.add(nickname == null ? "guest" : nickname);
                status = 1;
                out.writeInt(status);
                out.writeInt(recommendations.size());
                for (String name : recommendations) {
                    out.writeUTF(name);
                }
                break;
            }
            default:
                status = -1;
                out.writeInt(status);
                break;
        }
        System.out.println(command + " from " + caller + " -> " + status);
    }
}
