/*
 * Stand-in for the splash-ad server: answers POST /ads with the JSON file it is given (read anew
 * on each request) and serves the files beside that file, such as the ad's image, on 127.0.0.1.
 * Run: java -cp target/classes adserver.SplashAdServer stubs/adserver/ads.json [port, 8089]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class SplashAdServer {

    public static HttpServer start(final File json, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean ads = "/ads".equals(path);
                File file = ads ? json : new File(json.getAbsoluteFile().getParentFile(), path.substring(1));
                if (path.contains("..") || !file.isFile() || ads != "POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String type = ads ? "application/json; charset=utf-8" : URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(new File(args[0]), port);
        System.out.println("splash-ad server on http://127.0.0.1:" + port + "/ serving " + args[0]);
    }
}
