package edu.jalvano.mangobot;

/**
 * This class is used to flush the remaining bits of log on a global disconnect
 * or exit.
 */
public class Finalizator extends Thread {
	private String name;

	/**
	 * Creates a Finalizator that logs a global disconnect message and flushes
	 * the LogFactory at exit.
	 * 
	 * @param name
	 *            The name used in the disconnect message.
	 */
	public Finalizator(String name) {
		super("MangoBot Finalizator");
		this.name = name;
	}

	/**
	 * Logs a global disconnect message and transfers all remains from the
	 * LogFactory.
	 */
	@Override
	public void run() {
		LogFactory.logGlobalDisconnect(name);
		// Called directly, not started, so the remaining log is saved before this thread ends.
		LogFactory.getLogSaver().run();
	}
}
