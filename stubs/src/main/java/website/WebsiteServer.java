// Stand-in for the camera website (a Node.js site that is not ours): an in-memory server on loopback with the endpoints the mod calls, printing one line for each accepted request.
package website;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Worlds register with a secret that every later call for them must send in X-World-Secret (else
 * 403); an unknown world or camera is 404, a malformed body 400. Viewers, who have no secret, read
 * the public cameras and the newest frames and queue control commands.
 */
public final class WebsiteServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern WORLD_PATH = Pattern.compile("/api/worlds/([^/]+)/(visibility|share-codes|link-codes|control-commands)");
    private static final Pattern CAMERA_PATH = Pattern.compile("/api/worlds/([^/]+)/cameras/([^/]+)/(frame|live/session|live/segment|live/end)");
    private static final Pattern SHARE_CODE_PATH = Pattern.compile("/api/share-codes/([^/]+)");
    private static final Pattern DATA_URL = Pattern.compile("data:([^;,]+);base64,(.*)", Pattern.DOTALL);

    private final HttpServer server;
    private final Map<String, World> worlds = new HashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    private WebsiteServer(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws IOException {
        WebsiteServer website = start(args.length > 0 ? Integer.parseInt(args[0]) : 3001);
        System.out.println("Camera website stand-in listening on " + website.url());
    }

    /**
     * Starts on the port, 0 for any free one.
     */
    public static WebsiteServer start(int port) throws IOException {
        return new WebsiteServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    /**
     * The lines printed so far, one for each accepted request.
     */
    public List<String> log() {
        return this.log;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            response = this.route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(), exchange.getRequestHeaders().getFirst("X-World-Secret"), body);
        } catch (Refused refused) {
            response = Response.json(refused.status, error(refused.getMessage()));
        } catch (RuntimeException | IOException malformed) {
            response = Response.json(400, error("malformed request: " + malformed.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(response.body);
        }
    }

    private Response route(String method, String path, String query, String secret, String body) throws IOException {
        if (method.equals("GET") && path.equals("/api/public-cameras")) {
            JsonArray cameras = new JsonArray();
            for (World world : this.worlds.values()) {
                for (JsonElement camera : world.visibility.equals("public") ? world.cameras : new JsonArray()) {
                    JsonObject listed = camera.getAsJsonObject().deepCopy();
                    listed.addProperty("worldId", world.id);
                    listed.addProperty("worldName", world.name);
                    cameras.add(listed);
                }
            }
            JsonObject result = new JsonObject();
            result.add("cameras", cameras);
            return this.accepted(result, "listed " + cameras.size() + " public cameras");
        }
        if (method.equals("POST") && path.equals("/api/worlds/register")) {
            JsonObject request = parse(body);
            String worldId = string(request, "worldId");
            World world = this.worlds.get(worldId);
            if (world != null && !world.secret.equals(string(request, "secret"))) {
                throw new Refused(403, "world " + worldId + " is registered with another secret");
            }
            JsonArray cameras = request.getAsJsonArray("cameras");
            cameras.forEach(camera -> string(camera.getAsJsonObject(), "cameraId"));
            if (world == null) {
                world = new World(worldId, string(request, "secret"));
                this.worlds.put(worldId, world);
            }
            world.name = string(request, "name");
            world.visibility = visibility(request);
            world.cameras = cameras;
            return this.accepted(new JsonObject(), "registered world " + worldId + " \"" + world.name + "\" visibility=" + world.visibility + " cameras=" + cameras.size());
        }
        Matcher matcher = SHARE_CODE_PATH.matcher(path);
        if (method.equals("DELETE") && matcher.matches()) {
            String codeId = matcher.group(1);
            World world = this.worlds.values().stream().filter(candidate -> candidate.shareCodes.containsKey(codeId)).findFirst()
                    .orElseThrow(() -> new Refused(404, "unknown share code " + codeId));
            world.checkSecret(secret);
            world.shareCodes.remove(codeId);
            return this.accepted(new JsonObject(), "revoked share code " + codeId + " of world " + world.id);
        }
        matcher = WORLD_PATH.matcher(path);
        if (matcher.matches()) {
            return this.worldRequest(method + " " + matcher.group(2), this.world(matcher.group(1)), secret, body);
        }
        matcher = CAMERA_PATH.matcher(path);
        if (matcher.matches()) {
            World world = this.world(matcher.group(1));
            String cameraId = matcher.group(2);
            world.cameras.asList().stream().filter(camera -> camera.getAsJsonObject().get("cameraId").getAsString().equals(cameraId)).findFirst()
                    .orElseThrow(() -> new Refused(404, "unknown camera " + cameraId));
            if (method.equals("GET") && matcher.group(3).equals("frame")) {
                Frame frame = world.frames.get(cameraId + "/" + ("pov=player".equals(query) ? "player" : "camera"));
                if (frame == null) {
                    throw new Refused(404, "no frame yet");
                }
                return new Response(200, frame.mimeType, frame.data);
            }
            if (method.equals("POST")) {
                world.checkSecret(secret);
                JsonObject request = parse(body);
                String pov = request.has("pov") && string(request, "pov").equals("player") ? "player" : "camera";
                return this.cameraRequest(matcher.group(3), world, cameraId, pov, request);
            }
        }
        throw new Refused(404, "no " + method + " " + path);
    }

    private Response worldRequest(String request, World world, String secret, String body) {
        if (request.equals("POST control-commands")) {
            // What the site's viewers do to steer a camera: numbers are kept plain for the mod.
            JsonObject given = parse(body);
            JsonObject command = new JsonObject();
            command.addProperty("cameraId", string(given, "cameraId"));
            for (String key : List.of("yaw", "pitch", "fov")) {
                command.addProperty(key, new BigDecimal(given.get(key).getAsBigDecimal().toPlainString()));
            }
            world.commands.add(command);
            return this.accepted(new JsonObject(), "queued control command " + command + " for world " + world.id);
        }
        world.checkSecret(secret);
        JsonObject result = new JsonObject();
        switch (request) {
            case "POST visibility" -> {
                world.visibility = visibility(parse(body));
                return this.accepted(result, "world " + world.id + " visibility=" + world.visibility);
            }
            case "POST share-codes" -> {
                String codeId = UUID.randomUUID().toString();
                String code = "share-" + token(10);
                world.shareCodes.put(codeId, code);
                result.addProperty("codeId", codeId);
                result.addProperty("code", code);
                return this.accepted(result, "share code " + code + " (id " + codeId + ") for world " + world.id);
            }
            case "POST link-codes" -> {
                String code = token(8).toUpperCase();
                world.linkCodes.add(code);
                result.addProperty("code", code);
                return this.accepted(result, "link code " + code + " for world " + world.id);
            }
            case "GET control-commands" -> {
                JsonArray commands = new JsonArray();
                world.commands.forEach(commands::add);
                world.commands.clear();
                result.add("commands", commands);
                return this.accepted(result, "handed " + commands.size() + " control commands to world " + world.id);
            }
            default -> throw new Refused(404, "no " + request);
        }
    }

    private Response cameraRequest(String action, World world, String cameraId, String pov, JsonObject request) throws IOException {
        String stream = "world " + world.id + " camera " + cameraId + " pov " + pov;
        String key = cameraId + "/" + pov;
        switch (action) {
            case "frame" -> {
                Matcher dataUrl = DATA_URL.matcher(string(request, "image"));
                if (!dataUrl.matches()) {
                    throw new Refused(400, "image is not a base64 data URL");
                }
                byte[] data = Base64.getDecoder().decode(dataUrl.group(2));
                int width = request.get("width").getAsInt();
                int height = request.get("height").getAsInt();
                if (dataUrl.group(1).equals("image/jpeg")) {
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
                    if (image == null || image.getWidth() != width || image.getHeight() != height) {
                        throw new Refused(400, "image is not a " + width + "x" + height + " JPEG");
                    }
                } else if (!dataUrl.group(1).equals("image/svg+xml") || !new String(data, StandardCharsets.UTF_8).contains("<svg")) {
                    throw new Refused(400, "image is neither JPEG nor SVG");
                }
                world.frames.put(key, new Frame(dataUrl.group(1), data));
                return this.accepted(new JsonObject(), "frame " + dataUrl.group(1) + " " + width + "x" + height + " " + data.length + " bytes for " + stream);
            }
            case "live/session" -> {
                int windowSize = request.get("windowSize").getAsInt();
                world.live.put(key, new Live(windowSize, new ArrayDeque<>()));
                return this.accepted(new JsonObject(), "live session " + string(request, "mimeType") + " window " + windowSize + " opened for " + stream);
            }
            case "live/segment" -> {
                Live live = world.live.get(key);
                if (live == null) {
                    throw new Refused(409, "no open live session for " + stream);
                }
                byte[] data = Base64.getDecoder().decode(string(request, "data"));
                if (data.length < 8 || !new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
                    throw new Refused(400, "segment is not an MP4");
                }
                live.segments.addLast(data);
                while (live.segments.size() > live.windowSize) {
                    live.segments.removeFirst();
                }
                return this.accepted(new JsonObject(), "live segment " + request.get("sequence").getAsInt() + " independent=" + request.get("independent").getAsBoolean()
                        + " " + data.length + " bytes MP4, " + live.segments.size() + " kept, for " + stream);
            }
            default -> {
                if (world.live.remove(key) == null) {
                    throw new Refused(409, "no open live session for " + stream);
                }
                return this.accepted(new JsonObject(), "live session ended for " + stream);
            }
        }
    }

    private Response accepted(JsonObject result, String line) {
        this.log.add(line);
        System.out.println("[website] " + line);
        return Response.json(200, result);
    }

    private World world(String worldId) {
        World world = this.worlds.get(worldId);
        if (world == null) {
            throw new Refused(404, "unknown world " + worldId);
        }
        return world;
    }

    private static JsonObject parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        if (!object.has(key)) {
            throw new Refused(400, "missing " + key);
        }
        return object.get(key).getAsString();
    }

    private static String visibility(JsonObject request) {
        String visibility = string(request, "visibility");
        if (!List.of("public", "private", "allowed").contains(visibility)) {
            throw new Refused(400, "unknown visibility " + visibility);
        }
        return visibility;
    }

    private static String token(int length) {
        String alphabet = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static final class World {
        private final String id;
        private final String secret;
        private String name;
        private String visibility = "private";
        private JsonArray cameras = new JsonArray();
        private final Map<String, String> shareCodes = new LinkedHashMap<>();
        private final List<String> linkCodes = new ArrayList<>();
        private final List<JsonObject> commands = new ArrayList<>();
        private final Map<String, Frame> frames = new HashMap<>();
        private final Map<String, Live> live = new HashMap<>();

        private World(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }

        private void checkSecret(String given) {
            if (!this.secret.equals(given)) {
                throw new Refused(403, "wrong secret for world " + this.id);
            }
        }
    }

    private record Frame(String mimeType, byte[] data) {
    }

    private record Live(int windowSize, Deque<byte[]> segments) {
    }

    private record Response(int status, String contentType, byte[] body) {
        private static Response json(int status, JsonObject body) {
            return new Response(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Refused extends RuntimeException {
        private final int status;

        private Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
