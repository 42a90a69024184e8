/*
 * Talks to the backend's free-video and rewarded-ad endpoints through HTTP POSTs whose JSON bodies
 * carry the current user's ID. fetchStatus queries a premium check URL and then a standard one,
 * and merges both answers into one FreeVideoStatus; any failure yields FreeVideoStatus.failed().
 * The consume methods send one request each and report problems through PosthogTracker instead of
 * throwing or returning a result. Every request goes through postJson, which blocks for up to its
 * connect and read timeouts, so callers have to run these methods off Android's main thread, where
 * network calls are rejected.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.AccountProvider;
import org.json.JSONException;
import org.json.JSONObject;

import app.fastapi.ApiUrls;

public final class RecognitionFreeVideoClient {
    private final Context context;

    public RecognitionFreeVideoClient(Context context) {
        // Keeps the application context so the client can build URLs and read the account without
        // holding on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Marks one premium free video as used; the outcome is only logged, never returned to the
     * caller.
     */
    public void consumePremiumFreeVideo() {
        consumeFreeVideo(ApiUrls.getPremiumConsumeUrl(context), "premium_free_video");
    }

    /**
     * The ad ID is sent as the uuid field; a null or blank ID skips the request entirely.
     */
    public void consumePremiumRewardedAd(String adId) {
        consumeWithUuid(
                ApiUrls.getPremiumRewardedAdConsumeUrl(context),
                "premium_rewarded_ad",
                adId
        );
    }

    public void consumeStandardRewardedAd(String adId) {
        consumeWithUuid(
                ApiUrls.getStandardRewardedAdConsumeUrl(context),
                "standard_rewarded_ad",
                adId
        );
    }

    /**
     * Both check requests must return 200 before either body is parsed, and the premium call runs
     * first, so a premium failure means the standard endpoint is never contacted. The premium
     * response supplies the counts and duration limits, and each response supplies its own
     * rewarded-ad unlock state. Any exception, including a malformed or empty JSON body, is logged
     * as fetch_error and turned into FreeVideoStatus.failed().
     */
    public RecognitionAccessRepository.FreeVideoStatus fetchStatus() {
        try {
            HttpResponse premiumResponse = postJson(
                    ApiUrls.getPremiumCheckUrl(context),
                    buildUserRequestBody()
            );
            if (premiumResponse.statusCode != 200) {
                PosthogTracker.trackError(
                        "RecognitionFreeVideos",
                        "premium_check_status_code",
                        String.valueOf(premiumResponse.statusCode)
                );
                return RecognitionAccessRepository.FreeVideoStatus.failed();
            }

            HttpResponse standardResponse = postJson(
                    ApiUrls.getStandardCheckUrl(context),
                    buildUserRequestBody()
            );
            if (standardResponse.statusCode != 200) {
                PosthogTracker.trackError(
                        "RecognitionFreeVideos",
                        "standard_check_status_code",
                        String.valueOf(standardResponse.statusCode)
                );
                return RecognitionAccessRepository.FreeVideoStatus.failed();
            }

            JSONObject premiumJson = new JSONObject(premiumResponse.body);
            JSONObject standardJson = new JSONObject(standardResponse.body);

            // Missing numeric fields default to 0, so a response lacking them still produces a
            // successful status with zero counts and limits.
            return new RecognitionAccessRepository.FreeVideoStatus(
                    true,
                    premiumJson.optInt("premiumFreeVideosCount", 0),
                    premiumJson.optLong("premiumFreeVideoMaxDurationMinutes", 0),
                    premiumJson.optLong("eligibleAdVideoMaxDurationMinutes", 0),
                    parseUnlockState(premiumJson),
                    parseUnlockState(standardJson)
            );
        } catch (Exception e) {
            PosthogTracker.trackError(
                    "RecognitionFreeVideos",
                    "fetch_error",
                    e.toString()
            );
            return RecognitionAccessRepository.FreeVideoStatus.failed();
        }
    }

    /**
     * Posts only the user ID; a non-200 status and any thrown exception are each logged under the
     * given prefix, so the caller cannot tell whether the consume succeeded.
     */
    private void consumeFreeVideo(String url, String errorPrefix) {
        try {
            HttpResponse response = postJson(url, buildUserRequestBody());
            if (response.statusCode != 200) {
                PosthogTracker.trackError(
                        "RecognitionFreeVideos",
                        errorPrefix + "_consume_status_code",
                        String.valueOf(response.statusCode)
                );
            }
        } catch (Exception e) {
            PosthogTracker.trackError(
                    "RecognitionFreeVideos",
                    errorPrefix + "_consume_error",
                    e.toString()
            );
        }
    }

    /**
     * Works like consumeFreeVideo but also sends the uuid field; a whitespace-only ID counts as
     * missing and is logged without any network call.
     */
    private void consumeWithUuid(String url, String errorPrefix, String uuid) {
        if (uuid == null || uuid.trim().isEmpty()) {
            PosthogTracker.trackError(
                    "RecognitionFreeVideos",
                    errorPrefix + "_consume_missing_uuid",
                    "empty"
            );
            return;
        }
        try {
            JSONObject body = buildUserRequestBody();
            // The user body is built first and then extended, so the request carries both userID
            // and uuid.
            body.put("uuid", uuid);
            HttpResponse response = postJson(url, body);
            if (response.statusCode != 200) {
                PosthogTracker.trackError(
                        "RecognitionFreeVideos",
                        errorPrefix + "_consume_status_code",
                        String.valueOf(response.statusCode)
                );
            }
        } catch (Exception e) {
            PosthogTracker.trackError(
                    "RecognitionFreeVideos",
                    errorPrefix + "_consume_error",
                    e.toString()
            );
        }
    }

    private JSONObject buildUserRequestBody() throws JSONException {
        // The user ID is read from the AccountProvider instance at call time, so each request
        // reflects the account active when it is made.
        String userId = AccountProvider.getInstance(context).getUserId();
        JSONObject body = new JSONObject();
        body.put("userID", userId);
        return body;
    }

    /**
     * Opens a new connection per call, writes the UTF-8 JSON payload and reads the whole response
     * body whatever the status. The 15000 ms limits apply separately to connecting and to reading.
     */
    private HttpResponse postJson(String url, JSONObject jsonObject) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            byte[] payload = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            // The body has to be written before getResponseCode, which sends the request and waits
            // for the reply.
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(payload);
                outputStream.flush();
            }

            int statusCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for statuses of 400 and above, so the
            // error stream is read instead; it can be null, which readStream turns into an empty
            // body.
            InputStream stream = statusCode >= 400
                    ? connection.getErrorStream()
                    : connection.getInputStream();
            return new HttpResponse(statusCode, readStream(stream));
        } finally {
            // Disconnecting in finally releases the connection even when writing or reading
            // throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the default state when the rewardedAdUnlock object is absent, an immediate unlock
     * with zero wait when available is true, and otherwise a locked state whose wait is derived
     * from the server timestamps.
     */
    private FreeVideoUnlockState parseUnlockState(JSONObject parent) {
        JSONObject block = parent.optJSONObject("rewardedAdUnlock");
        if (block == null) {
            return FreeVideoUnlockState.defaultState();
        }
        if (block.optBoolean("available", false)) {
            return new FreeVideoUnlockState(true, 0L);
        }
        long remainingMillis = computeRemainingMillis(
                block.optString("nextAvailableAt", ""),
                block.optString("serverTime", "")
        );
        return new FreeVideoUnlockState(false, remainingMillis);
    }

    /**
     * Measures against the server's own clock when its time is supplied and parses, and falls back
     * to the device clock only otherwise, so device clock skew does not distort the countdown. For
     * example, an availability time five minutes after the server time gives 300000 ms, and a time
     * already passed clamps to 0.
     */
    private long computeRemainingMillis(String nextAvailableAt, String serverTime) {
        long availableAt = parseTimestamp(nextAvailableAt);
        // An absent or unparsable availability time means no wait at all.
        if (availableAt <= 0L) {
            return 0L;
        }
        long now = parseTimestamp(serverTime);
        if (now <= 0L) {
            now = System.currentTimeMillis();
        }
        return Math.max(0L, availableAt - now);
    }

    private long parseTimestamp(String raw) {
        // Blank strings and the literal text null are treated as absent rather than as parse
        // errors, so they are not logged.
        if (raw.trim().isEmpty() || "null".equalsIgnoreCase(raw.trim())) {
            return 0L;
        }
        try {
            // Instant.parse expects an ISO-8601 instant; any value it rejects is logged and
            // treated as 0.
            return Instant.parse(raw.trim()).toEpochMilli();
        } catch (Exception e) {
            PosthogTracker.trackError(
                    "RecognitionFreeVideos",
                    "parse_datetime_error",
                    e.toString()
            );
            return 0L;
        }
    }

    private String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Lines are concatenated without separators; JSON parsing does not depend on the dropped
        // line breaks.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8)
        )) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        }
        return result.toString();
    }

    /**
     * Holds a status code and body together; the constructor replaces a null body with an empty
     * string, so callers can parse or log it without null checks.
     */
    private static final class HttpResponse {
        private final int statusCode;
        private final String body;

        private HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body == null ? "" : body;
        }
    }
}
