/*
 * Stand-in for the game server, which is not rebuilt here: its realm port and its remote-access
 * console. The realm port accepts connections, so a realm configured there counts as online. The
 * console asks for a user name and a password (the lines "USER <name>" and "PASS <password>"),
 * answers "+Logged in." for the ones it was started with, then answers each command line with its
 * output and a prompt, 300 ms later, as a game server runs a console command on its next update.
 * Every command it gets is printed on its standard output, where stubs/start keeps it
 * (stubs/gameserver.log).
 *
 * Run: java stubs/GameServer.java <realm port> <console port> <user> <password>
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer {
	private static final String PROMPT = "mangos>";
	private static final long STARTED = System.currentTimeMillis();

	public static void main(String[] args) throws IOException {
		ServerSocket realm = listen(Integer.parseInt(args[0]));
		ServerSocket console = listen(Integer.parseInt(args[1]));
		String user = args[2], pass = args[3];
		new Thread(() -> {
			while (true)
				try (Socket s = realm.accept()) {
					// A connection is all a realm check needs
				} catch (IOException e) {
					e.printStackTrace();
				}
		}).start();
		System.out.println("Realm port " + args[0] + ", console port " + args[1]);
		while (true) {
			Socket s = console.accept();
			new Thread(() -> session(s, user, pass)).start();
		}
	}

	private static ServerSocket listen(int port) throws IOException {
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** One console session: login, then one answer a command line until the client leaves. */
	private static void session(Socket s, String user, String pass) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
			out.print("Username: ");
			out.flush();
			String name = value(in.readLine(), "USER ");
			out.print("Password: ");
			out.flush();
			String password = value(in.readLine(), "PASS ");
			if (!user.equalsIgnoreCase(name) || !pass.equals(password)) {
				out.print("-Wrong pass.\r\n");
				out.flush();
				return;
			}
			out.print("+Logged in.\r\n" + PROMPT);
			out.flush();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				System.out.println(line);
				Thread.sleep(300);
				out.print(answer(line) + PROMPT);
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	private static String value(String line, String prefix) {
		return line != null && line.startsWith(prefix) ? line.substring(prefix.length()).trim() : null;
	}

	private static String answer(String command) {
		if (command.startsWith("broadcast "))
			return "Broadcast sent: " + command.substring(10) + "\r\n";
		if (command.equals("server info"))
			return "Players online: 0\r\nServer uptime: " + (System.currentTimeMillis() - STARTED) / 1000 + " seconds\r\n";
		return "There is no such command: " + command + "\r\n";
	}
}
