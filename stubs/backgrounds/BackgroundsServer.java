// Stands in for the lock backgrounds server: serves backgrounds/bgN.jpg and thumbs/bgN.jpg (N = 1..8) as one-colour JPEGs.
package backgrounds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Run it with: java stubs/backgrounds/BackgroundsServer.java [port] (default 8080). It listens on
 * the loopback address only.
 */
public class BackgroundsServer {
    static final int[] COLORS = {0x1E88E5, 0x43A047, 0xE53935, 0x8E24AA, 0xFB8C00, 0x00897B, 0x3949AB, 0x6D4C41};
    static final Pattern PATH = Pattern.compile("/(backgrounds|thumbs)/bg([1-8])\\.jpg");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
                if (!matcher.matches()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                boolean thumb = matcher.group(1).equals("thumbs");
                byte[] body = image(COLORS[Integer.parseInt(matcher.group(2)) - 1], thumb ? 400 : 720, thumb ? 160 : 1280);
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream output = exchange.getResponseBody();
                output.write(body);
                output.close();
            }
        });
        server.start();
        return server;
    }

    static byte[] image(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", output);
        return output.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backgrounds server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
