/*
 * Talks to the camera website over HTTP, with each request method building one request against
 * baseUrl() and returning a CompletableFuture from a single shared HttpClient. Request bodies are
 * JSON strings built by hand, with string fields passed through escape(). Responses are read with
 * a plain substring search or a regex, not a JSON parser. Calls tied to one world put the world
 * secret in the X-World-Secret header, while registerWorld sends it inside the body. A status of
 * 400 or more makes the future fail with an IllegalStateException, and live streaming uses
 * startLiveSession, then uploadLiveSegment per segment, then endLiveSession, though nothing here
 * enforces that order.
 */
package com.dalnorex.worldcameras.net;

import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CameraWebClient {
    /**
     * One client serves every request, so the thenApply and thenAccept callbacks may run on a
     * thread other than the caller's.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * An empty value means no override. Because setBaseUrl ignores blank input, an override can't
     * be cleared once it is set.
     */
    private static String overrideBaseUrl = "";

    /**
     * Either field is empty when the response lacks it, because extractJsonString returns "" for a
     * missing property.
     */
    public record ShareCode(String codeId, String code) {}

    public record LinkCode(String code) {}

    public record ControlCommand(String cameraId, float yaw, float pitch, float fov) {}

    private CameraWebClient() {
    }

    public static void setBaseUrl(String value) {
        if (value != null && !value.isBlank()) {
            overrideBaseUrl = normalizeUrl(value);
        }
    }

    /**
     * The override wins; without one, the config is read again on every call, so a config change
     * applies to the next request, and a blank config falls back to normalizeUrl's default.
     */
    public static String baseUrl() {
        if (!overrideBaseUrl.isBlank()) {
            return overrideBaseUrl;
        }
        return normalizeUrl(WorldCamerasConfig.websiteUrl());
    }

    /**
     * The body is discarded and only the status matters, so any response below 400 counts as
     * reachable.
     */
    public static CompletableFuture<Void> ping() {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/public-cameras"))
                .GET()
                .build();
        return send(request);
    }

    /**
     * The whole world, its secret and all cameras go in the body; this request carries no
     * X-World-Secret header.
     */
    public static CompletableFuture<Void> registerWorld(CameraWorldData data) {
        String body = worldJson(data);
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/register"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
        return send(request);
    }

    public static CompletableFuture<Void> syncVisibility(CameraWorldData data) {
        String body = "{\"visibility\":\"" + escape(data.visibility().id()) + "\"}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + data.worldId() + "/visibility"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", data.worldSecret())
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
        return send(request);
    }

    public static CompletableFuture<ShareCode> createShareCode(CameraWorldData data) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + data.worldId() + "/share-codes"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", data.worldSecret())
                .POST(HttpRequest.BodyPublishers.ofString("{}", StandardCharsets.UTF_8))
                .build();
        // The body is read as a string here, unlike send(), which discards it, because the code
        // fields must be pulled out of it.
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() >= 400) {
                        throw new IllegalStateException("Camera web request failed with HTTP " + response.statusCode());
                    }
                    // For a body such as {"codeId":"a1","code":"XYZ"}, the result is
                    // ShareCode("a1","XYZ"). The search for "code":" does not hit "codeId",
                    // because a letter rather than a quote follows "code" there.
                    return new ShareCode(extractJsonString(response.body(), "codeId"), extractJsonString(response.body(), "code"));
                });
    }

    public static CompletableFuture<LinkCode> createLinkCode(CameraWorldData data) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + data.worldId() + "/link-codes"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", data.worldSecret())
                .POST(HttpRequest.BodyPublishers.ofString("{}", StandardCharsets.UTF_8))
                .build();
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() >= 400) {
                        throw new IllegalStateException("Camera web request failed with HTTP " + response.statusCode());
                    }
                    return new LinkCode(extractJsonString(response.body(), "code"));
                });
    }

    public static CompletableFuture<List<ControlCommand>> takeControlCommands(CameraWorldData data) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + data.worldId() + "/control-commands"))
                .header("X-World-Secret", data.worldSecret())
                .GET()
                .build();
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() >= 400) {
                        throw new IllegalStateException("Camera web request failed with HTTP " + response.statusCode());
                    }
                    // A response with no matching objects gives an empty list, not an error.
                    return parseControlCommands(response.body());
                });
    }

    /**
     * This DELETE has no body, and only the world secret ties the code to this world.
     */
    public static CompletableFuture<Void> revokeShareCode(CameraWorldData data, String codeId) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/share-codes/" + codeId))
                .header("X-World-Secret", data.worldSecret())
                .DELETE()
                .build();
        return send(request);
    }

    /**
     * This overload always sends the camera point of view.
     */
    public static CompletableFuture<Void> uploadFrame(CameraWorldData data, String cameraId, String imageDataUrl, int width, int height, double fps) {
        return uploadFrame(data.worldId(), data.worldSecret(), cameraId, "camera", imageDataUrl, width, height, fps);
    }

    public static CompletableFuture<Void> uploadFrame(String worldId, String worldSecret, String cameraId, String pov, String imageDataUrl, int width, int height, double fps) {
        // Any pov other than exactly "player", null included, is sent as "camera". fps is written
        // with Double's toString, so 30 becomes 30.0. capturedAt is the time the body is built, in
        // Instant's ISO-8601 text.
        String body = "{"
                + "\"pov\":\"" + escape("player".equals(pov) ? "player" : "camera") + "\","
                + "\"image\":\"" + escape(imageDataUrl) + "\","
                + "\"width\":" + width + ","
                + "\"height\":" + height + ","
                + "\"fps\":" + fps + ","
                + "\"capturedAt\":\"" + Instant.now() + "\""
                + "}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + worldId + "/cameras/" + cameraId + "/frame"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", worldSecret)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
        return send(request);
    }

    public static CompletableFuture<Void> startLiveSession(String worldId, String worldSecret, String cameraId, String pov, String codec, String mimeType, int targetDuration, int windowSize) {
        String body = "{"
                + "\"pov\":\"" + escape("player".equals(pov) ? "player" : "camera") + "\","
                + "\"codec\":\"" + escape(codec) + "\","
                + "\"mimeType\":\"" + escape(mimeType) + "\","
                + "\"targetDuration\":" + targetDuration + ","
                + "\"windowSize\":" + windowSize
                + "}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + worldId + "/cameras/" + cameraId + "/live/session"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", worldSecret)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
        return send(request);
    }

    public static CompletableFuture<Void> uploadLiveSegment(String worldId, String worldSecret, String cameraId, String pov, int sequence, double duration, String mimeType, boolean independent, String base64Data, Instant capturedAt) {
        // Unlike uploadFrame, the capture time comes from the caller, so each segment keeps the
        // time it was recorded rather than the time it was sent.
        String body = "{"
                + "\"pov\":\"" + escape("player".equals(pov) ? "player" : "camera") + "\","
                + "\"sequence\":" + sequence + ","
                + "\"duration\":" + duration + ","
                + "\"mimeType\":\"" + escape(mimeType) + "\","
                + "\"independent\":" + independent + ","
                + "\"capturedAt\":\"" + capturedAt + "\","
                + "\"data\":\"" + escape(base64Data) + "\""
                + "}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + worldId + "/cameras/" + cameraId + "/live/segment"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", worldSecret)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
        return send(request);
    }

    public static CompletableFuture<Void> endLiveSession(String worldId, String worldSecret, String cameraId, String pov) {
        // The body holds only the point of view, normalized the same way as in the other live
        // calls.
        String body = "{\"pov\":\"" + escape("player".equals(pov) ? "player" : "camera") + "\"}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/worlds/" + worldId + "/cameras/" + cameraId + "/live/end"))
                .header("Content-Type", "application/json")
                .header("X-World-Secret", worldSecret)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
        return send(request);
    }

    /**
     * A status of 400 or more throws inside thenAccept, so the future completes exceptionally, and
     * transport failures from sendAsync do the same. A client built with newHttpClient does not
     * follow redirects, so a 3xx reply passes as success.
     */
    private static CompletableFuture<Void> send(HttpRequest request) {
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .thenAccept(response -> {
                    if (response.statusCode() >= 400) {
                        throw new IllegalStateException("Camera web request failed with HTTP " + response.statusCode());
                    }
                });
    }

    /**
     * With no cameras the StringJoiner yields "[]". Numbers and booleans go in as Java's toString
     * text.
     */
    private static String worldJson(CameraWorldData data) {
        StringJoiner cameras = new StringJoiner(",", "[", "]");
        for (CameraRecord camera : data.cameras()) {
            cameras.add("{"
                    + "\"cameraId\":\"" + escape(camera.cameraId()) + "\","
                    + "\"name\":\"" + escape(camera.name()) + "\","
                    + "\"dimension\":\"" + escape(camera.dimension()) + "\","
                    + "\"x\":" + camera.x() + ","
                    + "\"y\":" + camera.y() + ","
                    + "\"z\":" + camera.z() + ","
                    + "\"yaw\":" + camera.yaw() + ","
                    + "\"pitch\":" + camera.pitch() + ","
                    + "\"fov\":" + camera.fov() + ","
                    + "\"enabled\":" + camera.enabled()
                    + "}");
        }
        return "{"
                + "\"worldId\":\"" + escape(data.worldId()) + "\","
                + "\"name\":\"" + escape(data.worldName()) + "\","
                + "\"visibility\":\"" + escape(data.visibility().id()) + "\","
                + "\"secret\":\"" + escape(data.worldSecret()) + "\","
                + "\"cameras\":" + cameras
                + "}";
    }

    /**
     * Null becomes "", so a missing field is sent as an empty string rather than JSON null.
     * Backslashes must be doubled first; if quotes went first, the backslash added for a"b would
     * then be doubled as well, and that would break the escaping.
     */
    private static String escape(String value) {
        return value == null ? "" : value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private static String normalizeUrl(String value) {
        if (value == null || value.isBlank()) {
            return "https://webview.example";
        }
        return value.replaceAll("/+$", "");
    }

    /**
     * The marker needs "property":" with no space after the colon. The value returned is the raw
     * text up to the next double quote, and "" is returned when the marker or the closing quote is
     * missing.
     */
    private static String extractJsonString(String json, String property) {
        String marker = "\"" + property + "\":\"";
        int start = json.indexOf(marker);
        if (start < 0) {
            return "";
        }
        start += marker.length();
        int end = json.indexOf('"', start);
        if (end < 0) {
            return "";
        }
        return json.substring(start, end);
    }

    private static List<ControlCommand> parseControlCommands(String json) {
        List<ControlCommand> commands = new ArrayList<>();
        // Each match is one brace-delimited object with no nested braces, holding cameraId, yaw,
        // pitch and fov in that order. {"cameraId":"c1","yaw":90,"pitch":-10.5,"fov":70} gives
        // ControlCommand("c1", 90, -10.5, 70). Objects with other field orders or exponent numbers
        // are skipped without notice.
        Matcher matcher = Pattern.compile(
                "\\{[^{}]*\"cameraId\":\"([^\"]+)\"[^{}]*\"yaw\":(-?\\d+(?:\\.\\d+)?)[^{}]*\"pitch\":(-?\\d+(?:\\.\\d+)?)[^{}]*\"fov\":(-?\\d+(?:\\.\\d+)?)[^{}]*}"
        ).matcher(json);
        while (matcher.find()) {
            commands.add(new ControlCommand(
                    unescapeJson(matcher.group(1)),
                    Float.parseFloat(matcher.group(2)),
                    Float.parseFloat(matcher.group(3)),
                    Float.parseFloat(matcher.group(4))
            ));
        }
        return commands;
    }

    private static String unescapeJson(String value) {
        // Only \" and \\ are turned back into plain characters; any other escape stays as written.
        return value.replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
