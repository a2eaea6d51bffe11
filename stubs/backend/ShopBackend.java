/*
 * Stand-in for the shop's backend, which can't be had: an HTTP server on loopback taking APIService's
 * two calls. It refuses a call whose signature does not match its company and name, keeps each
 * device's location and favourite by uuid, and prints each call it accepts.
 * Run: java stubs/backend/ShopBackend.java <port>
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopBackend {

    /** The parameters of each device's last accepted call, by uuid. */
    public static final Map<String, Map<String, String>> LOCATIONS = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> FAVORITES = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/sendSetVars", exchange -> handle(exchange, "sendSetVars", LOCATIONS));
        server.createContext("/api/addFavorite", exchange -> handle(exchange, "addFavorite", FAVORITES));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, String call, Map<String, Map<String, String>> kept) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        boolean signed = signature(params.get("company"), call).equals(params.get("signature"));
        if (signed) {
            kept.put(String.valueOf(params.get("uuid")), params);
            System.out.println(call + " " + params);
        }
        exchange.sendResponseHeaders(signed ? 200 : 403, -1);
        exchange.close();
    }

    /** MD5 in hex of "company-/-call-/-appmaker-/-app", as the app signs its calls. */
    public static String signature(String company, String call) {
        try {
            byte[] text = (company + "-/-" + call + "-/-appmaker-/-app").getBytes(StandardCharsets.UTF_8);
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Shop backend on http://127.0.0.1:" + args[0] + "/api/");
    }
}
