package edu.jalvano.mangobot;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * PrintStream that appends to the log file named by the logFile setting. Config makes it the
 * system output and error stream, and MangoBot and LogFactory write their log lines to it through
 * logToFile.
 */
public class Logger extends PrintStream {

	/**
	 * The last Logger created, or null when no logFile is set.
	 */
	private static Logger instance = null;

	/**
	 * Opens the log file for appending and makes this the instance returned by getInstance.
	 * 
	 * @param fileName
	 *            The file that receives the output
	 */
	public Logger(String fileName) {
		super(openFile(fileName), true);
		instance = this;
	}

	/**
	 * Opens the file for appending. When it cannot be opened, the console keeps the output.
	 */
	private static OutputStream openFile(String fileName) {
		try {
			return new FileOutputStream(fileName, true);
		} catch (FileNotFoundException e) {
			System.out.println(System.currentTimeMillis() + " Error opening the log file: " + fileName);
			return System.out;
		}
	}

	/**
	 * @return The Logger writing to the log file, or null when none was created
	 */
	public static Logger getInstance() {
		return instance;
	}

	/**
	 * Writes one line to the log file.
	 * 
	 * @param line
	 *            The line to write
	 */
	public void logToFile(String line) {
		println(line);
	}
}
