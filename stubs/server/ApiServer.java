/*
 * Each request under /api/ is first checked by comparing its Sign header with an MD5 of the
 * Timestamp header plus the generated key, then takes one unit of quota, then is answered by path,
 * so a bad sign uses no quota. Generated PNGs stay in memory under a random UUID until the process
 * ends and are served from /images/, and an unknown name gives 404.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import app.util.AccessKeyGenerator;
import app.util.Md5Utils;

/**
 * Stand-in for the AI web API that the app talks to (an AI service, which no package can be): a
 * small HTTP server on this machine answering the app's four calls in the BaseResult form
 * {code, message, data}. Descriptions and prompts are computed from the decoded image bytes, the
 * type or style and the language; an enhanced prompt is built from the given one; a generated
 * image is a PNG of the asked size coloured from the prompt, served back at the returned img_url.
 * Bad requests get code 400, a bad sign 401, and once a quota given at the start is used up every
 * call gets 402 (no quota unless one is given).
 *
 * Run alone: ApiServer [port] [quota]
 */
public final class ApiServer {
    private final Gson gson = new Gson();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger quota;
    private final HttpServer http;

    private ApiServer(int port, int quota) throws IOException {
        this.quota = new AtomicInteger(quota);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handleApi);
        http.createContext("/images/", this::handleImage);
        http.start();
    }

    /**
     * A negative quota means no limit.
     */
    public static ApiServer start(int port, int quota) throws IOException {
        return new ApiServer(port, quota);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int quota = args.length > 1 ? Integer.parseInt(args[1]) : -1;
        start(port, quota);
        System.out.println("API stand-in listening on http://localhost:" + port + "/");
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null) {
            body = new JsonObject();
        }
        String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
        String sign = exchange.getRequestHeaders().getFirst("Sign");
        JsonObject result = new JsonObject();
        if (timestamp == null || !Md5Utils.md5Hex(timestamp + AccessKeyGenerator.generateKey()).equals(sign)) {
            fail(result, 401, "Invalid sign");
        } else if (quota.getAndUpdate(left -> left > 0 ? left - 1 : left) == 0) {
            fail(result, 402, "Request quota used up, please buy more credits");
        } else {
            try {
                result.add("data", answer(exchange, body));
                result.addProperty("code", 0);
                result.addProperty("message", "success");
            } catch (IllegalArgumentException e) {
                fail(result, 400, e.getMessage());
            }
        }
        send(exchange, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(JsonObject result, int code, String message) {
        result.addProperty("code", code);
        result.addProperty("message", message);
    }

    private JsonObject answer(HttpExchange exchange, JsonObject body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject data = new JsonObject();
        switch (path) {
            case "/api/describe":
                data.addProperty("prompt", describe(text(body, "question"), text(body, "language"), image(body)));
                break;
            case "/api/image-to-prompt":
                data.addProperty("prompt", prompt(text(body, "style"), text(body, "language"), image(body)));
                break;
            case "/api/enhance-prompt":
                data.addProperty("prompt", enhance(text(body, "prompt")));
                break;
            case "/api/generate-image":
                String id = UUID.randomUUID().toString();
                images.put(id, render(text(body, "prompt"), text(body, "size")));
                data.addProperty("img_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + id + ".png");
                break;
            default:
                throw new IllegalArgumentException("Unknown call " + path);
        }
        return data;
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] png = images.get(name.replace(".png", ""));
        if (png == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", png);
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject body, String name) {
        if (!body.has(name) || body.get(name).isJsonNull() || body.get(name).getAsString().trim().isEmpty()) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return body.get(name).getAsString().trim();
    }

    /**
     * The bytes of the data URI in the "image" field.
     */
    private static byte[] image(JsonObject body) {
        String uri = text(body, "image");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(uri.substring(uri.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Image is not Base64 data");
        }
        if (bytes.length == 0) {
            throw new IllegalArgumentException("Empty image");
        }
        return bytes;
    }

    /**
     * What can be told from the bytes: size and tone where the format is readable here, and always
     * the byte count and a fingerprint of the content.
     */
    private static String facts(byte[] bytes) throws IOException {
        StringBuilder facts = new StringBuilder();
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
        if (picture != null) {
            long red = 0, green = 0, blue = 0;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    Color c = new Color(picture.getRGB(x, y));
                    red += c.getRed();
                    green += c.getGreen();
                    blue += c.getBlue();
                }
            }
            long pixels = (long) picture.getWidth() * picture.getHeight();
            long brightness = (red + green + blue) / (3 * pixels);
            String tone = red >= green && red >= blue ? "red" : green >= blue ? "green" : "blue";
            facts.append(String.format("a %dx%d picture, %s overall with a %s tone, ", picture.getWidth(),
                    picture.getHeight(), brightness > 127 ? "bright" : "dark", tone));
        }
        return facts.append(String.format("%d bytes of image data, fingerprint %s", bytes.length, fingerprint(bytes))).toString();
    }

    private static String fingerprint(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            return String.format("%02x%02x%02x%02x", digest[0], digest[1], digest[2], digest[3]);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(String question, String language, byte[] image) throws IOException {
        return String.format("[%s] %s: %s.", language, question, facts(image));
    }

    private static String prompt(String style, String language, byte[] image) throws IOException {
        String prompt = String.format("[%s] %s", language, facts(image));
        switch (style) {
            case "midjourney":
                return prompt + " --v 6 --style raw";
            case "stable":
                return prompt + ", masterpiece, best quality";
            case "flux":
                return prompt + ", natural light, photorealistic detail";
            default:
                return prompt;
        }
    }

    private static String enhance(String prompt) {
        return Character.toUpperCase(prompt.charAt(0)) + prompt.substring(1)
                + ", highly detailed, cinematic lighting, sharp focus, rich colours";
    }

    /**
     * A PNG of the given "WIDTHxHEIGHT" size, filled with a colour taken from the prompt.
     */
    private static byte[] render(String prompt, String size) throws IOException {
        String[] parts = size.split("x");
        int width;
        int height;
        try {
            width = Integer.parseInt(parts[0]);
            height = Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Bad size " + size);
        }
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096) {
            throw new IllegalArgumentException("Bad size " + size);
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = prompt.hashCode() & 0xFFFFFF;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
