// Stand-in for the app's own backend (not available here): a small HTTP server on this machine that serves the
// task API (ASR, TTS, translation), the object storage behind the Firebase Storage stand-in, purchases, free videos
// and the status check. The work is handed on to Debian packages (see TaskWork).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackendServer {
    /** The port that R.string.domain names. */
    public static final int DEFAULT_PORT = 18765;
    /**
     * Premium free videos that each user starts with, until premium/consume counts them down.
     */
    static final int PREMIUM_FREE_VIDEOS = 1;
    /**
     * Only reported in the premium check reply; no request is checked against it.
     */
    static final int PREMIUM_FREE_VIDEO_MAX_MINUTES = 5;
    static final int AD_VIDEO_MAX_MINUTES = 10;
    /**
     * After a rewarded-ad unlock, the same tier and user must wait this long before the next one.
     */
    static final Duration AD_COOLDOWN = Duration.ofMinutes(30);
    /**
     * First path segments that route to the task handler.
     */
    private static final List<String> TASK_TYPES = List.of("premium_asr_tasks", "cpu_asr_tasks", "translate_tasks", "premium_tts_tasks");
    /**
     * The one server that ensureRunning started in this process; it stays null when another server
     * already held the port.
     */
    private static BackendServer running;

    static final ObjectMapper JSON = new ObjectMapper();
    /** Stored objects by path ("asr_input/gogbb..."), as the Firebase Storage stand-in writes and reads them. */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /**
     * Jobs keyed by task id, which is the value of the task's first required parameter; a second
     * add with the same value replaces the entry.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    /** One worker: tasks wait in a queue, and their position is reported. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "backend-worker");
        // Daemon, so a waiting or running task never keeps the JVM alive.
        t.setDaemon(true);
        return t;
    });
    /**
     * Per user, the purchase ids already credited by an insert.
     */
    private final Map<String, Set<String>> credited = new ConcurrentHashMap<>();
    /**
     * Remaining premium free videos per user; a user with no entry has PREMIUM_FREE_VIDEOS.
     */
    private final Map<String, Integer> premiumFreeVideos = new ConcurrentHashMap<>();
    /**
     * End of the cool-down, keyed by "tier/user", so premium and standard unlocks are timed apart.
     */
    private final Map<String, Instant> adUnlockedUntil = new ConcurrentHashMap<>();
    private final HttpServer server;

    /**
     * A task's life: QUEUED until the worker takes it, then STARTED, then SUCCESS, FAILURE or
     * CANCELLED. The fields are volatile because the worker writes them while HTTP threads read
     * them. created orders the queue for the position report.
     */
    static final class Job {
        final String type;
        final long created = System.nanoTime();
        volatile String state = "QUEUED";
        volatile String message;
        volatile Integer current;
        volatile Integer total;
        Future<?> future;

        Job(String type) {
            this.type = type;
        }
    }

    BackendServer(int port) throws IOException {
        // Binds only to the loopback address; a backlog of 0 leaves the queue length to the
        // system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each request runs on a pooled thread, so status polls are answered while the single
        // worker is busy.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                // Any exception becomes a 500 whose JSON detail holds the exception text; the
                // exchange is closed whatever happens.
                send(exchange, 500, Map.of("detail", e.toString()));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    /**
     * Starts the server at the port of the given base URL (the app's R.string.domain) unless one already answers
     * there.
     */
    public static synchronized void ensureRunning(String domain) throws IOException {
        // The method is synchronized and checks running first, so repeated calls start at most one
        // server per process.
        if (running != null) {
            return;
        }
        int port = URI.create(domain).getPort();
        try {
            running = new BackendServer(port);
        } catch (BindException e) {
            HttpURLConnection connection = (HttpURLConnection) new URL(domain + "/check_status/").openConnection();
            if (connection.getResponseCode() != 200) {
                throw e;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The path minus its leading slash, split on "/": "/translate_tasks/status/abc" gives
        // ["translate_tasks", "status", "abc"].
        String[] parts = path.substring(1).split("/");
        if (path.startsWith("/storage/")) {
            storage(exchange, path.substring("/storage/".length()));
        } else if (path.equals("/check_status/")) {
            send(exchange, 200, Map.of("status", "ok"));
        } else if (path.startsWith("/purchases/")) {
            // The second segment is the action, such as "insert".
            purchases(exchange, parts[1]);
        } else if (path.startsWith("/free_videos/")) {
            freeVideos(exchange, path.substring("/free_videos/".length()));
        } else if (TASK_TYPES.contains(parts[0]) && parts.length >= 2) {
            tasks(exchange, parts);
        } else {
            send(exchange, 404, Map.of("detail", "Not Found"));
        }
    }

    private void storage(HttpExchange exchange, String name) throws IOException {
        // Read before the switch, so HEAD and GET both see whether the object exists.
        byte[] data = objects.get(name);
        switch (exchange.getRequestMethod()) {
            case "PUT":
                // PUT stores the whole body and replaces any object already at that path.
                objects.put(name, exchange.getRequestBody().readAllBytes());
                send(exchange, 200, Map.of("name", name));
                return;
            case "DELETE":
                send(exchange, objects.remove(name) == null ? 404 : 200, Map.of("name", name));
                return;
            case "HEAD":
                // -1 sends the status with no body.
                exchange.sendResponseHeaders(data == null ? 404 : 200, -1);
                return;
            // Every method other than PUT, DELETE and HEAD returns the stored bytes as they are.
            default:
                if (data == null) {
                    send(exchange, 404, Map.of("detail", "Object not found"));
                    return;
                }
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
        }
    }

    /** {type}/add, {type}/v3/add, {type}/status/{id}, {type}/finished/{id}, {type}/cancelled/{id}. */
    private void tasks(HttpExchange exchange, String[] parts) throws IOException {
        String type = parts[0];
        String action = parts[1];
        // "add" and "v3/add" start a task in the same way.
        if (action.equals("add") || (action.equals("v3") && parts.length == 3 && parts[2].equals("add"))) {
            add(exchange, type, query(exchange));
            return;
        }
        // The job must be named in the third segment and belong to the type in the URL; otherwise
        // the answer is 404.
        Job job = parts.length == 3 ? jobs.get(parts[2]) : null;
        if (job == null || !job.type.equals(type)) {
            send(exchange, 404, Map.of("detail", "Task not found"));
            return;
        }
        switch (action) {
            case "status":
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("state", job.state);
                status.put("message", job.message);
                status.put("current", job.current);
                status.put("total", job.total);
                if (job.state.equals("QUEUED")) {
                    // One plus the number of queued jobs made earlier: with two older jobs still
                    // queued, the answer is 3.
                    status.put("position", 1 + jobs.values().stream().filter(j -> j.state.equals("QUEUED") && j.created < job.created).count());
                }
                send(exchange, 200, status);
                return;
            case "cancelled":
                // The state is set before the interrupt, so the worker's catch sees CANCELLED and
                // writes no failure marker.
                job.state = "CANCELLED";
                job.future.cancel(true);
                send(exchange, 200, Map.of("state", job.state));
                return;
            case "finished":
                // finished only drops the job and reports its last state; a later status request
                // for it gets 404.
                jobs.remove(parts[2]);
                send(exchange, 200, Map.of("state", job.state));
                return;
            default:
                send(exchange, 404, Map.of("detail", "Not Found"));
        }
    }

    private void add(HttpExchange exchange, String type, Map<String, String> params) throws IOException {
        // TTS needs the audio and SRT links, translation needs the link and both languages, and
        // every other type needs the link and a language. A missing or empty value gives 422.
        List<String> required = type.equals("premium_tts_tasks") ? List.of("link_audio", "link_srt", "language")
                : type.equals("translate_tasks") ? List.of("link", "language_in", "language_out") : List.of("link", "language");
        for (String name : required) {
            if (params.getOrDefault(name, "").isEmpty()) {
                send(exchange, 422, Map.of("detail", "Missing parameter: " + name));
                return;
            }
        }
        // The id is the first required value, link_audio for TTS and link otherwise.
        String id = params.get(required.get(0));
        Job job = new Job(type);
        TaskWork work = new TaskWork(this, job);
        jobs.put(id, job);
        job.future = worker.submit(() -> {
            // STARTED is set only when the single worker picks the job up; until then, status
            // reports a queue position.
            job.state = "STARTED";
            try {
                switch (type) {
                    case "premium_tts_tasks":
                        work.synthesize(id, params.get("link_srt"), params.get("language"));
                        break;
                    case "translate_tasks":
                        work.translate(id, params.get("language_in"), params.get("language_out"));
                        break;
                    default:
                        work.recognize(id, params.get("language"));
                }
                job.state = "SUCCESS";
            } catch (Exception e) {
                // An interrupt, or a cancel that arrived first, ends the job as CANCELLED, with no
                // message and no output.
                if (e instanceof InterruptedException || job.state.equals("CANCELLED")) {
                    job.state = "CANCELLED";
                    return;
                }
                job.message = e.getMessage();
                job.state = "FAILURE";
                // On failure, the task's output path holds "[fail]" instead of a result, and the
                // message keeps the exception text.
                objects.put(TaskWork.outputPath(type, id), "[fail]".getBytes(StandardCharsets.UTF_8));
            }
        });
        // The reply goes out at once, usually with QUEUED or, if the worker has already begun,
        // STARTED.
        send(exchange, 200, Map.of("id", id, "state", job.state));
    }

    /** Items are the posted customer's non-subscription purchases not yet credited; insert credits them. */
    private void purchases(HttpExchange exchange, String action) throws IOException {
        // A missing subscriber or user id falls back to the empty user, which then shares one
        // credited set.
        JsonNode subscriber = body(exchange).path("subscriber");
        String user = subscriber.path("original_app_user_id").asText("");
        Set<String> done = credited.computeIfAbsent(user, u -> new HashSet<>());
        List<Map<String, String>> items = new ArrayList<>();
        // Locking the user's set keeps two concurrent inserts from crediting the same purchase
        // twice.
        synchronized (done) {
            subscriber.path("non_subscriptions").fields().forEachRemaining(product -> {
                for (JsonNode purchase : product.getValue()) {
                    // A purchase is named by product and purchase id, or by purchase date when it
                    // has no id: "minutes_10/abc".
                    String id = product.getKey() + "/" + purchase.path("id").asText(purchase.path("purchase_date").asText());
                    // Other actions only list the purchases not yet credited. insert also records
                    // each id, so a repeat insert, or the same id twice in one body, lists it only
                    // once.
                    if (!done.contains(id) && (!action.equals("insert") || done.add(id))) {
                        items.add(Map.of("sku", product.getKey()));
                    }
                }
            });
        }
        send(exchange, 200, Map.of("items", items));
    }

    /** Per-user premium free videos and rewarded-ad cool-downs, kept in memory. */
    private void freeVideos(HttpExchange exchange, String action) throws IOException {
        JsonNode body = body(exchange);
        String user = body.path("userID").asText("");
        if (user.isEmpty()) {
            send(exchange, 422, Map.of("detail", "Missing userID"));
            return;
        }
        // The tier is the text before the first "/", so "premium/check" gives "premium". An action
        // with no "/" throws here and gets a 500.
        String tier = action.substring(0, action.indexOf('/'));
        int left = premiumFreeVideos.getOrDefault(user, PREMIUM_FREE_VIDEOS);
        Instant now = Instant.now();
        // With no unlock recorded, the end defaults to now, which counts as available.
        Instant until = adUnlockedUntil.getOrDefault(tier + "/" + user, now);
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (action) {
            // The premium check adds its counts and then falls through, so its reply also carries
            // the rewardedAdUnlock block.
            case "premium/check":
                reply.put("premiumFreeVideosCount", left);
                reply.put("premiumFreeVideoMaxDurationMinutes", PREMIUM_FREE_VIDEO_MAX_MINUTES);
                reply.put("eligibleAdVideoMaxDurationMinutes", AD_VIDEO_MAX_MINUTES);
                // fall through
            case "standard/check":
                Map<String, Object> unlock = new LinkedHashMap<>();
                // Available once the cool-down end is not after now; nextAvailableAt is null in
                // that case.
                unlock.put("available", !until.isAfter(now));
                unlock.put("nextAvailableAt", until.isAfter(now) ? until.toString() : null);
                unlock.put("serverTime", now.toString());
                reply.put("rewardedAdUnlock", unlock);
                send(exchange, 200, reply);
                return;
            case "premium/consume":
                // With none left, the answer is 403 and the count stays at 0.
                if (left <= 0) {
                    send(exchange, 403, Map.of("detail", "No free videos left"));
                    return;
                }
                premiumFreeVideos.put(user, left - 1);
                send(exchange, 200, Map.of("premiumFreeVideosCount", left - 1));
                return;
            case "premium/rewarded_ad/consume":
            case "standard/rewarded_ad/consume":
                // A uuid must be present, but it is neither stored nor compared.
                if (body.path("uuid").asText("").isEmpty()) {
                    send(exchange, 422, Map.of("detail", "Missing uuid"));
                } else if (until.isAfter(now)) {
                    send(exchange, 429, Map.of("detail", "Rewarded ad unlock is cooling down"));
                } else {
                    // The cool-down runs from the moment of this unlock.
                    adUnlockedUntil.put(tier + "/" + user, now.plus(AD_COOLDOWN));
                    send(exchange, 200, Map.of("nextAvailableAt", now.plus(AD_COOLDOWN).toString()));
                }
                return;
            default:
                send(exchange, 404, Map.of("detail", "Not Found"));
        }
    }

    private static JsonNode body(HttpExchange exchange) throws IOException {
        JsonNode node = JSON.readTree(exchange.getRequestBody());
        // A null tree becomes a missing node, so path() and asText("") give the defaults instead
        // of failing.
        return node == null ? JSON.missingNode() : node;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs with no "=" and pairs with an empty name; a repeated name
                // keeps its last value.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] data = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is known in advance, so the response is sent with a fixed length and not
        // chunked.
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
