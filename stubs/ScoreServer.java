/*
 * A stand-in for the game's score server, which is not part of this project.
 * It listens on 127.0.0.1 and answers the two pages the game asks for:
 *   .../scoresubmission.asp?game=..&name=..&score=..&series=..&email=..&country=..  keeps the entry;
 *   .../globalhighscore1.asp?game=..                                               the best ten of that game,
 *       highest first, one line of text each ("rank. name score"), separated by "~~".
 * The game reaches it through Java's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Run: java stubs/ScoreServer.java PORT
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private static final List<Map<String, String>> entries = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("score server on 127.0.0.1:" + port);
			while (true) {
				try (Socket socket = server.accept()) {
					answer(socket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void answer(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		if (request == null) {
			return;
		}
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			// headers are not needed
		}
		// "GET <url> HTTP/1.1"
		String url = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(" HTTP/"));
		int query = url.indexOf('?');
		String page = url.substring(0, query < 0 ? url.length() : query);
		Map<String, String> params = new HashMap<>();
		if (query >= 0) {
			for (String pair : url.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String body;
		int status = 200;
		if (page.endsWith("/scoresubmission.asp")) {
			synchronized (entries) {
				entries.add(params);
			}
			System.out.println("kept " + params);
			body = "OK";
		} else if (page.endsWith("/globalhighscore1.asp")) {
			body = best(params.get("game"));
		} else {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private static String best(String game) {
		List<Map<String, String>> list = new ArrayList<>();
		synchronized (entries) {
			for (Map<String, String> entry : entries) {
				if (game == null || game.equals(entry.get("game"))) {
					list.add(entry);
				}
			}
		}
		list.sort((a, b) -> Integer.compare(score(b), score(a)));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size() && i < 10; i++) {
			if (i > 0) {
				text.append("~~");
			}
			text.append(i + 1).append(". ").append(list.get(i).get("name")).append(' ').append(score(list.get(i)));
		}
		return text.toString();
	}

	private static int score(Map<String, String> entry) {
		try {
			return Integer.parseInt(entry.get("score"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
