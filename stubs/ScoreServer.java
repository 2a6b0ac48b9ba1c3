/*
 * Stand-in for the game's score server, which can't be had: a plain HTTP server on this machine
 * that takes what RecordSaver sends, GET /<name>/<table>/<score>, keeps each table's scores and
 * prints what it stored. It answers 200 for a well-formed submission and 400 for any other.
 *
 * Start: java stubs/ScoreServer.java [port]   (8765 by default, as Score-Server in BPGame.jad)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServer {
	private static final Map<String, List<String>> tables = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ScoreServer::submit);
		server.start();
		System.out.println("score server on port " + port);
	}

	private static void submit(HttpExchange exchange) throws java.io.IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().toString(), StandardCharsets.UTF_8);
		String[] parts = path.substring(1).split("/", -1);
		int status = 400;
		if (parts.length == 3 && parts[2].matches("\\d+")) {
			synchronized (tables) {
				List<String> table = tables.computeIfAbsent(parts[1], t -> new ArrayList<>());
				table.add(parts[0] + " " + Integer.parseInt(parts[2]));
				System.out.println("stored in " + parts[1] + ": " + parts[0] + " " + parts[2] + " (" + table.size()
						+ " in the table)");
			}
			status = 200;
		} else {
			System.out.println("refused: " + exchange.getRequestURI());
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
