/*
 * Stand-in for the house-ad server (www.adserver.example) and for the connectivity check the game
 * makes: a small HTTP server on 127.0.0.1, started as its own program. The game reaches it through
 * the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so every plain HTTP request
 * it makes arrives here. It answers /api/ad/ with an ad in the asked language (no ad for a
 * language it has no text in), /api/news/ with the news it was started with (none when started
 * without), the ad's images as PNG, and anything else with 200.
 *
 * Usage: HouseAdServer PORT [NEWS_DATE]
 */
package com.melvodor.games.snaky.desktop;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class HouseAdServer {
    static final String SITE = "http://www.adserver.example";
    static final Map<String, String> DESCRIPTIONS = Map.of(
            "en", "Another game from the same studio. Free to play.",
            "es", "Otro juego del mismo estudio. Gratis.",
            "pt", "Outro jogo do mesmo estudio. Gratuito.");

    final ServerSocket socket;
    final String newsCreated;
    final Thread thread;

    public HouseAdServer(int port, String newsCreated) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.newsCreated = newsCreated;
        thread = new Thread(this::serve, "house-ad-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Returns once the server has stopped: a connection that comes after it is refused. */
    public void close() throws IOException {
        socket.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                while (requestLine != null) {
                    String header = in.readLine();
                    if (header == null || header.isEmpty())
                        break;
                }
                answer(requestLine == null ? "" : requestLine.split(" ")[1], client.getOutputStream());
            } catch (Exception e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    void answer(String target, OutputStream out) throws IOException {
        URI uri = URI.create(target);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String type = "application/json";
        byte[] body;
        if (path.startsWith("/api/ad/")) {
            body = ad(query.get("lang"), query.get("app")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/api/news/")) {
            body = news(query.get("app")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/")) {
            type = "image/png";
            body = image(path);
        } else {
            type = "text/plain";
            body = "ok".getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    String ad(String lang, String app) {
        String description = DESCRIPTIONS.get(lang);
        if (description == null || app == null)
            return "{}";
        String img = SITE + "/img/" + app + "-";
        return "{\"name_str\":\"More games\",\"app_name_img\":\"" + img + "name.png\",\"app_icon\":\"" + img
                + "icon.png\",\"screenshot1\":\"" + img + "screenshot1.png\",\"screenshot2\":\"" + img
                + "screenshot2.png\",\"description\":\"" + description + "\",\"store_button\":\"" + img
                + "store.png\",\"store_button_pressed\":\"" + img + "store-pressed.png\",\"store_url\":\"" + SITE
                + "/store/" + app + "\"}";
    }

    String news(String app) {
        if (newsCreated == null || app == null)
            return "{}";
        return "{\"created\":\"" + newsCreated + "\",\"store_url\":\"" + SITE + "/store/" + app
                + "\",\"content_en\":\"New levels are coming soon!\",\"content_es\":\"Pronto hay niveles nuevos!\""
                + ",\"content_pt\":\"Novos níveis em breve!\"}";
    }

    /** A small flat picture, its colour taken from the image's name. */
    byte[] image(String path) throws IOException {
        BufferedImage picture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(new Color(path.hashCode() | 0xff000000, true));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        HouseAdServer server = new HouseAdServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "2026-12-01");
        System.out.println("House-ad stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
