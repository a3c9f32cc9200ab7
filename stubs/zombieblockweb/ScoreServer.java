/*
 * Stand-in for the game's web server (/zombieblockweb/), which can't be had here: the JDK's own
 * HTTP server, keeping the scores and purchases in memory while it runs.
 * Start: java zombieblockweb.ScoreServer PORT (README); tests call start(0) for a free port.
 */
package zombieblockweb;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ScoreServer {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One submitted score; Gson writes the fields that list_rank entries carry. */
	static class Point {
		String userName;
		long userPoint;
		int userLevel;
		String insertTime;
		String countryCode;
		transient String deviceId;
		transient LocalDateTime time;
	}

	private final List<Point> points = new ArrayList<Point>();
	private final Map<String, Set<String>> purchases = new HashMap<String, Set<String>>();

	public static HttpServer start(int port) throws IOException {
		ScoreServer store = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.serve(server, "submit_point.rs", store::submitPoint);
		store.serve(server, "get_ranking.rs", store::getRanking);
		store.serve(server, "purchase_insert.rs", p -> Map.of("status", store.purchased(p).add(p.get("product_id"))));
		store.serve(server, "purchase_delete.rs", p -> Map.of("status", store.purchased(p).remove(p.get("product_id"))));
		store.serve(server, "purchased_product_list.rs", p -> Map.of("list_product_id", store.purchased(p)));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Score server at http://127.0.0.1:" + server.getAddress().getPort() + "/zombieblockweb/");
	}

	private void serve(HttpServer server, String name, Function<Map<String, String>, Object> handler) {
		server.createContext("/zombieblockweb/" + name, exchange -> {
			Object answer;
			synchronized (this) {
				answer = handler.apply(params(exchange));
			}
			byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** The query's pairs, then the form-encoded body's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (!pair.isEmpty()) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private Set<String> purchased(Map<String, String> params) {
		return purchases.computeIfAbsent(params.getOrDefault("device_id", ""), device -> new HashSet<String>());
	}

	private Object submitPoint(Map<String, String> params) {
		Point point = new Point();
		point.userName = params.getOrDefault("user_name", "");
		point.userPoint = Long.parseLong(params.get("user_point"));
		String level = params.getOrDefault("user_level", "");
		point.userLevel = level.isEmpty() ? 0 : Integer.parseInt(level);
		point.countryCode = params.getOrDefault("country_code", "");
		point.deviceId = params.getOrDefault("device_id", "");
		point.time = LocalDateTime.now();
		point.insertTime = point.time.format(TIME);
		points.add(point);
		return Map.of("status", true);
	}

	/** The entries of the category's time and the country ("world": all), most points first. */
	private Object getRanking(Map<String, String> params) {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime since;
		switch (params.getOrDefault("category", "all")) {
		case "today":
			since = now.toLocalDate().atStartOfDay();
			break;
		case "weekly":
			since = now.minusWeeks(1);
			break;
		case "monthly":
			since = now.minusMonths(1);
			break;
		default:
			since = LocalDateTime.MIN;
			break;
		}
		String country = params.getOrDefault("country_code", "world");
		List<Point> rank = new ArrayList<Point>();
		for (Point point : points) {
			if (!point.time.isBefore(since) && (country.equals("world") || country.equals(point.countryCode))) {
				rank.add(point);
			}
		}
		rank.sort(Comparator.comparingLong((Point point) -> point.userPoint).reversed());
		int selfRank = -1;
		for (int i = 0; i < rank.size() && selfRank == -1; i++) {
			if (rank.get(i).userName.equals(params.get("user_name"))
					&& rank.get(i).deviceId.equals(params.getOrDefault("device_id", ""))) {
				selfRank = i + 1;
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("self_rank", selfRank);
		answer.put("list_rank", rank);
		return answer;
	}
}
