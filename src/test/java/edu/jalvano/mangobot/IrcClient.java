package edu.jalvano.mangobot;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A small IRC client for the tests: it talks to the local ngircd and waits for the lines the bot
 * sends.
 */
class IrcClient implements Closeable {
	final String nick;
	private final Socket socket;
	private final PrintWriter out;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	IrcClient(String nick) throws IOException {
		this.nick = nick;
		socket = new Socket("localhost", 6667);
		out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		Thread reader = new Thread(this::read, "IrcClient " + nick);
		reader.setDaemon(true);
		reader.start();
		send("NICK " + nick);
		send("USER " + nick + " 0 * :" + nick);
		expect(" 001 " + nick);
	}

	private void read() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("PING "))
					send("PONG " + line.substring(5));
				else
					lines.add(line);
			}
		} catch (IOException e) {
			// closed
		}
	}

	synchronized void send(String line) {
		out.print(line + "\r\n");
		out.flush();
	}

	void say(String target, String text) {
		send("PRIVMSG " + target + " :" + text);
	}

	/** Joins a channel and waits for the end of its name list. */
	void join(String channel) {
		send("JOIN " + channel);
		expect(" 366 ", " " + channel + " :");
	}

	/** Sends a private message to the bot and waits for its answer to this nick. */
	String ask(String bot, String command, String answer) {
		say(bot, command);
		return expect(":" + bot + "!", " " + nick + " :" + answer);
	}

	/** Logs in to the bot as a bot user. */
	void login(String bot, String pass) {
		say(bot, "!login " + pass);
		expect("You are now logged in.");
	}

	/** Waits up to 20 seconds for a line that contains every part and returns it. */
	String expect(String... parts) {
		return expect(20000, parts);
	}

	String expect(long millis, String... parts) {
		List<String> seen = new ArrayList<String>();
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (line == null)
					break;
				seen.add(line);
				if (containsAll(line, parts))
					return line;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw new AssertionError(nick + " did not get " + String.join(" + ", parts) + "; it got " + seen);
	}

	/** Asserts that no line with every part comes within the given time. */
	void expectNone(long millis, String... parts) {
		try {
			expect(millis, parts);
		} catch (AssertionError e) {
			return;
		}
		throw new AssertionError(nick + " got " + String.join(" + ", parts));
	}

	private static boolean containsAll(String line, String... parts) {
		for (String part : parts)
			if (!line.contains(part))
				return false;
		return true;
	}

	@Override
	public void close() throws IOException {
		send("QUIT :bye");
		socket.close();
	}
}
