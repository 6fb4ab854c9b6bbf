package edu.jalvano.mangobot;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the program as Main does, in its own process and working directory, with the settings of
 * the repository's root changed by a test.
 */
class BotProcess implements Closeable {
	static final String ADMIN_PASS = "mango";
	final File dir;
	private final Process process;

	/**
	 * Makes target/bots/NAME with the root's settings and users files. Each "key=value" replaces a
	 * setting, and a bare key removes it.
	 */
	static File workDir(String name, String... settings) throws IOException {
		Path dir = Path.of("target", "bots", name);
		if (Files.exists(dir))
			try (Stream<Path> paths = Files.walk(dir)) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		Files.createDirectories(dir);
		List<String> keys = new ArrayList<String>();
		for (String setting : settings)
			keys.add(setting.split("=")[0]);
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(Path.of("bot_settings.properties")))
			if (!keys.contains(line.split("=")[0]))
				lines.add(line);
		for (String setting : settings)
			if (setting.contains("="))
				lines.add(setting);
		Files.write(dir.resolve("bot_settings.properties"), lines);
		Files.copy(Path.of("bot_users.properties"), dir.resolve("bot_users.properties"));
		return dir.toFile();
	}

	/** Starts the program in the directory, and waits until it has joined a channel if asked. */
	BotProcess(File dir, boolean waitForJoin) throws IOException {
		this.dir = dir;
		process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Main.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "console.log")).start();
		// A bot left running would hold its nick for the next tests
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		if (waitForJoin)
			waitFor(" 366 ");
	}

	/** Starts a bot with these settings in its own directory. */
	static BotProcess start(String name, String... settings) throws IOException {
		return new BotProcess(workDir(name, settings), true);
	}

	/** What the program printed so far. */
	String output() throws IOException {
		return Files.readString(new File(dir, "console.log").toPath(), StandardCharsets.UTF_8);
	}

	/** Waits up to 45 seconds for the program to print the text. */
	void waitFor(String text) throws IOException {
		waitForFile(new File(dir, "console.log").toPath(), text, 45000);
	}

	/** Waits up to the given time for the file to hold the text, and returns the file's text. */
	static String waitForFile(Path file, String text, long millis) throws IOException {
		long end = System.currentTimeMillis() + millis;
		String content = "";
		while (!(content = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "").contains(text)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(file + " lacks " + text + ":\n" + content);
			sleep(200);
		}
		return content;
	}

	/** Waits for the program to end and returns its exit code. */
	int waitForExit() throws InterruptedException {
		return process.waitFor();
	}

	/** Types a line on the program's console. */
	void type(String line) throws IOException {
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Ends the program as a kill does; its shutdown hook still runs. */
	@Override
	public void close() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
