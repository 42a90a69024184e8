/*
 * Drives remote tasks over plain HTTP GET. start or startV3 submits a task with query parameters,
 * status polls it and turns the JSON reply into a TaskStatus, and finish or cancel close it. Each
 * call joins the base address with a TaskType path, reads the whole reply body and then
 * disconnects. Non-200 replies become IOException with a message taken from the body, except where
 * status, finish and cancel treat a missing endpoint as unsupported. A single ObjectMapper created
 * in the constructor does all parsing.
 */
package app.fastapi;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FastApiClient {
    private final String baseUrl;
    private final ObjectMapper mapper;

    public FastApiClient(Context context) {
        this(ApiUrls.getBaseUrl(context));
    }

    /**
     * Takes the base address directly, so code in this package can build a client without a
     * Context.
     */
    FastApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        this.mapper = new ObjectMapper();
    }

    /**
     * Only a 200 counts as success and the reply body is ignored; unlike the other calls, 405 and
     * 501 also throw here.
     */
    public void start(TaskType taskType, Map<String, String> params) throws IOException {
        HttpResponse response = get(taskType.getAddPath(), params);
        if (response.statusCode != 200) {
            throw buildFailure("start", taskType, response);
        }
    }

    public void startV3(TaskType taskType, Map<String, String> params) throws IOException {
        HttpResponse response = get(taskType.getAddV3Path(), params);
        if (response.statusCode != 200) {
            throw buildFailure("start v3", taskType, response);
        }
    }

    /**
     * Never throws for a bad status code: ignorable codes give an UNSUPPORTED status and other
     * codes give UNKNOWN with the code and server message, so a polling loop can continue. Network
     * errors and malformed JSON in a 200 body still throw.
     */
    public TaskStatus status(TaskType taskType, String taskId) throws IOException {
        HttpResponse response = get(taskType.getStatusPath(taskId), null);
        if (isIgnorableFailure(response.statusCode, taskType)) {
            return TaskStatus.unsupported(response.statusCode, extractMessage(response.body));
        }
        if (response.statusCode != 200) {
            return TaskStatus.create(TaskStatus.State.UNKNOWN, "", extractMessage(response.body), null, null, null, null, response.statusCode);
        }
        return parseStatus(response);
    }

    /**
     * Returns false when the endpoint is reported as unsupported, true on 200, and throws for any
     * other code.
     */
    public boolean finish(TaskType taskType, String taskId) throws IOException {
        HttpResponse response = get(taskType.getFinishedPath(taskId), null);
        if (isIgnorableFailure(response.statusCode, taskType)) {
            return false;
        }
        if (response.statusCode != 200) {
            throw buildFailure("finished", taskType, response);
        }
        return true;
    }

    /**
     * Follows the same return and throw rules as finish, but calls the cancel path.
     */
    public boolean cancel(TaskType taskType, String taskId) throws IOException {
        HttpResponse response = get(taskType.getCancelPath(taskId), null);
        if (isIgnorableFailure(response.statusCode, taskType)) {
            return false;
        }
        if (response.statusCode != 200) {
            throw buildFailure("cancel", taskType, response);
        }
        return true;
    }

    /**
     * Opens a fresh connection for each request with 30-second connect and read timeouts; no
     * request headers are set.
     */
    private HttpResponse get(String path, Map<String, String> params) throws IOException {
        URL url = new URL(buildUrl(path, params));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoInput(true);

        int statusCode = connection.getResponseCode();
        // The error stream can be null, and readStream turns that into an empty body.
        InputStream stream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = readStream(stream);
        connection.disconnect();
        return new HttpResponse(statusCode, body);
    }

    /**
     * Parameters follow the map's iteration order, and each key and value is form-encoded as
     * UTF-8, so a map holding lang with the value "en us" on path /x gives base/x?lang=en+us.
     */
    private String buildUrl(String path, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append(path);
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        builder.append('?');
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey()));
            builder.append('=');
            builder.append(encode(entry.getValue()));
            first = false;
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 encoding should always be available", e);
        }
    }

    /**
     * Lines are joined without their terminators, so every line break in the body is dropped; JSON
     * still parses because line breaks there are only whitespace.
     */
    private static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        }
    }

    /**
     * A blank 200 body yields UNKNOWN instead of a parse error. Alternate keys are tried in order,
     * so {"status":"running","queue_position":3} gives state STARTED, raw state "running" and
     * position 3. Numbers that are missing or not numeric stay null.
     */
    private TaskStatus parseStatus(HttpResponse response) throws JsonProcessingException {
        if (response.body == null || response.body.trim().isEmpty()) {
            return TaskStatus.create(TaskStatus.State.UNKNOWN, "", "", null, null, null, null, response.statusCode);
        }
        JsonNode node = mapper.readTree(response.body);
        String state = getText(node, "state", "status");
        String message = getText(node, "message", "detail", "status_text");
        Double current = getDouble(node, "current");
        Double total = getDouble(node, "total");
        Integer position = getInt(node, "position", "queue_position");
        Integer eta = getInt(node, "eta_seconds", "eta");
        return TaskStatus.create(
                TaskStatus.parseState(state),
                state == null ? "" : state,
                message,
                current,
                total,
                position,
                eta,
                response.statusCode
        );
    }

    /**
     * Returns the first value that is present, not JSON null and not blank. asText gives numbers
     * and booleans as text, while objects and arrays give an empty string and so are skipped.
     */
    private static String getText(JsonNode node, String... keys) {
        for (String key : keys) {
            JsonNode value = node.get(key);
            if (value != null && !value.isNull()) {
                String text = value.asText();
                if (text != null && !text.trim().isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Only numeric nodes count, so a quoted "5" is skipped; asInt truncates fractions, turning
     * 12.7 into 12.
     */
    private static Integer getInt(JsonNode node, String... keys) {
        for (String key : keys) {
            JsonNode value = node.get(key);
            if (value != null && !value.isNull() && value.isNumber()) {
                return value.asInt();
            }
        }
        return null;
    }

    private static Double getDouble(JsonNode node, String key) {
        JsonNode value = node.get(key);
        if (value == null || value.isNull() || !value.isNumber()) {
            return null;
        }
        return value.asDouble();
    }

    /**
     * For error bodies: returns the message field when the body is JSON, the raw body when it is
     * not JSON, and null when the body is blank or is JSON with none of the keys.
     */
    private String extractMessage(String body) {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        try {
            JsonNode node = mapper.readTree(body);
            return getText(node, "message", "detail", "status_text");
        } catch (Exception ignored) {
            return body;
        }
    }

    /**
     * Produces text such as "FastApi cancel request failed for TRANSLATE with code 500: detail",
     * leaving out the colon part when no message is found.
     */
    private IOException buildFailure(String action, TaskType taskType, HttpResponse response) {
        String message = extractMessage(response.body);
        StringBuilder builder = new StringBuilder();
        builder.append("FastApi ");
        builder.append(action);
        builder.append(" request failed for ");
        builder.append(taskType.name());
        builder.append(" with code ");
        builder.append(response.statusCode);
        if (message != null && !message.isEmpty()) {
            builder.append(": ");
            builder.append(message);
        }
        return new IOException(builder.toString());
    }

    /**
     * 501 and 405 count for every task type, but 404 only for TRANSLATE, so a 404 on any other
     * type is still a failure.
     */
    private static boolean isIgnorableFailure(int statusCode, TaskType taskType) {
        return statusCode == HttpURLConnection.HTTP_NOT_IMPLEMENTED
                || statusCode == HttpURLConnection.HTTP_BAD_METHOD
                || (statusCode == HttpURLConnection.HTTP_NOT_FOUND && taskType == TaskType.TRANSLATE);
    }

    /**
     * Holds the status code and the full body text of one GET.
     */
    private static final class HttpResponse {
        private final int statusCode;
        private final String body;

        private HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }
}
