// Stand-in for the app's API server (not part of the app; tests and the start command run it in
// process): serves the packages of stubs/server/packages.csv on 127.0.0.1, 9 a page, issues Baidu
// tokens, and answers each package's url with a short WAV tone that it makes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ApiServer {
    private static final int PAGE_SIZE = 9;
    private final Map<Integer, List<String[]>> categories = new HashMap<>();
    private final String baseUrl;

    private ApiServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split(",");
                categories.computeIfAbsent(Integer.parseInt(fields[0]), c -> new ArrayList<>()).add(fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/package/list", this::packageList);
        server.createContext("/api/baidu/token", exchange ->
                sendJson(exchange, 200, "{\"payload\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}"));
        server.createContext("/voice/", exchange -> send(exchange, 200, "audio/wav", tone()));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts the server once for this JVM and sets the system property voice.api to its address, which
     * the app reads as its API address. Later calls, from any class loader, find it running.
     */
    public static synchronized String startForApp() throws IOException {
        String url = System.getProperty("voice.api");
        if (url == null) {
            url = new ApiServer(new File("stubs/server/packages.csv")).baseUrl;
            System.setProperty("voice.api", url);
        }
        return url;
    }

    private void packageList(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        List<String[]> packages = null;
        int page = 0;
        try {
            packages = categories.get(Integer.parseInt(query.get("category")));
            page = Integer.parseInt(query.get("page"));
        } catch (NumberFormatException e) {
            // answered as not found below
        }
        int lastPage = packages == null ? 0 : (packages.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 1 || page > lastPage) {
            sendJson(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (String[] p : packages.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, packages.size()))) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(p[1])
                    .append(",\"name\":\"").append(p[2].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"type\":").append(p[3]).append(",\"url\":\"")
                    .append(baseUrl).append("/voice/").append(p[1]).append(".wav\"}");
        }
        sendJson(exchange, 200, "{\"payload\":{\"last_page\":" + lastPage + ",\"list\":[" + list + "]}}");
    }

    /** Half a second of a 440 Hz sine, 8 kHz mono 16-bit, as WAV. */
    private static byte[] tone() throws IOException {
        int rate = 8000;
        byte[] pcm = new byte[rate];
        for (int i = 0; i < rate / 2; i++) {
            short sample = (short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, rate / 2),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
