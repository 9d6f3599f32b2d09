package scoreserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server, on this machine's loopback address. It speaks
 * NetServices' line protocol, one request line and one reply line a connection, each ending in
 * "|?!|!|!?|":
 * - game_rate|device|name|package|total: keeps the device's name and total, and answers with the
 *   ten best totals of that package as place|name|score, best first, then the asker's own row.
 * - check_name|name|package|device: 0 when another device holds the name, otherwise the name is
 *   registered to the device and the answer is 1.
 * Start it with: java -cp target/classes scoreserver.ScoreServer [port]
 */
public class ScoreServer {
	public static final int PORT = 36486;
	static final String END = "|?!|!|!?|";

	private final ServerSocket serverSocket;
	/** package -> device -> {name, total} */
	private final Map<String, Map<String, String[]>> players = new HashMap<>();
	/** package -> name -> device */
	private final Map<String, Map<String, String>> names = new HashMap<>();

	public ScoreServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		serverSocket.setReuseAddress(true);
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Score server on 127.0.0.1:" + server.serverSocket.getLocalPort());
		server.serve();
	}

	/** Serves on a daemon thread until close(). */
	public ScoreServer start() {
		Thread thread = new Thread(this::serve, "scoreServer");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	void serve() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				new Thread(() -> answer(socket)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void answer(Socket socket) {
		try (Socket s = socket) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter writer = new PrintWriter(s.getOutputStream(), true);
			String line = reader.readLine();
			if (line == null || !line.endsWith(END))
				return;
			String[] fields = line.substring(0, line.length() - END.length()).split("\\|", -1);
			if (fields[0].equals("game_rate") && fields.length == 5)
				writer.println("game_rate|" + rates(fields[3], fields[1], fields[2], Integer.parseInt(fields[4])) + END);
			else if (fields[0].equals("check_name") && fields.length == 4)
				writer.println("check_name|" + (register(fields[2], fields[1], fields[3]) ? "1" : "0") + END);
		} catch (IOException | NumberFormatException e) {
			// a broken request gets no answer
		}
	}

	synchronized String rates(String pkg, String device, String name, int total) {
		Map<String, String[]> board = players.computeIfAbsent(pkg, k -> new HashMap<>());
		board.put(device, new String[]{name, String.valueOf(total)});
		List<Map.Entry<String, String[]>> ranking = new ArrayList<>(board.entrySet());
		ranking.sort((a, b) -> Integer.parseInt(b.getValue()[1]) - Integer.parseInt(a.getValue()[1]));
		List<String> rows = new ArrayList<>();
		int own = 0;
		for (int i = 0; i < ranking.size(); i++) {
			if (ranking.get(i).getKey().equals(device))
				own = i;
			if (i < 10)
				rows.add(row(i, ranking.get(i).getValue()));
		}
		rows.add(row(own, board.get(device)));
		return String.join("|", rows);
	}

	private static String row(int index, String[] player) {
		return (index + 1) + "|" + player[0] + "|" + player[1];
	}

	synchronized boolean register(String pkg, String name, String device) {
		String holder = names.computeIfAbsent(pkg, k -> new HashMap<>()).putIfAbsent(name, device);
		return holder == null || holder.equals(device);
	}
}
