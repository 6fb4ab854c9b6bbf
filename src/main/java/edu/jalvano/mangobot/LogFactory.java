package edu.jalvano.mangobot;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Class that handles all incoming logging requests. It processes incoming logging requests, creating new channel logs if necessary, or acts as a 
 * "relay" towards the ChannelLogger class. Also creates a LogSaver object that reminds 'dirty' ChannelLoggers to empty their buffers
 */
public class LogFactory {
	
	/**
	 * The single instance, set by the constructor. Every static log method and getLogSaver() go
	 * through it, so none of them may be called before a LogFactory has been constructed.
	 */
	private static LogFactory instance = null;
	private Config cfg;
	/**
	 * Keys are lower-cased channel names. Loggers are created on the first logged entry for a
	 * channel and are never removed here.
	 */
	private HashMap<String,ChannelLogger> chanLoggers;
	private LogSaver saver;
	
	
	/**
	 * Constructor. Sets up and initializes the Logging Factory and creates a LogSaver object to handle Logger events
	 * @param config Bot Config object
	 */
	public LogFactory (Config config) {
		// A second construction is refused, so the static methods always reach the one factory
		// whose saver the timer runs.
		if (LogFactory.instance != null) {
			throw new RuntimeException("An instance of LogFactory already exists.");
		}
		this.chanLoggers = new HashMap<String,ChannelLogger>();
		this.cfg = config;
		this.saver = new LogSaver();
		LogFactory.instance = this;
	}
	
	/**
	 * Checks whether or not the specified channel is included in the logging channels list
	 * @param channel Channel name to search
	 * @return True if channel is included in the Logging list, false if not
	 */
	private boolean isLoggedChannel (String channel) {
		// Channel names match ignoring case. When chanLogging is off, no channel counts as logged.
		if (cfg.chanLogging) {
			for (String chan : cfg.logChannels) {
				if (chan.equalsIgnoreCase(channel)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Gets the logger based on channel name from the ChannelLoggers list or creates one if none is found
	 * @param channel Channel to retrieve logger
	 * @return A ChannelLogger corresponding to the channel parameter
	 */
	private synchronized ChannelLogger getLogger (String channel) {
		// Lower-casing the key makes "#Chan" and "#chan" share one logger.
		channel = channel.toLowerCase();
		ChannelLogger logger = chanLoggers.get(channel);
		if (logger != null) {
			return logger;
		}
		// A logger that fails to construct is reported and not cached, so the next entry for that
		// channel tries to create it again.
		try {
			ChannelLogger newLogger = new ChannelLogger(cfg.chanLogDir, channel, cfg.dateFormat, cfg.maxLoggedDays);
			chanLoggers.put(channel, newLogger);
			return newLogger;
		} catch (Exception e) {
			logException(e);
			return null;
		}
	}
	
	/**
	 * Retrieves the instance of the LogSaver object associated with this LogFactory
	 * @return LogSaver instance
	 */
	public static LogSaver getLogSaver () {
		return LogFactory.instance.saver;
	}
	
	/**
	 * Log Handler method for all channel-oriented Log entries. Will call the ChannelLogger method to entry the data if necessary
	 * @param type The Entry type to handle (numeric)
	 * @param channel The Channel the event occurred in
	 * @param nick The User that triggered the event
	 * @param other All other arguments that need to be logged depending on the event
	 */
	private void channelEntry (int type, String channel, String nick, String... other) {
		if (!isLoggedChannel(channel)) {
			return;
		}
		// Quick check of logMask to see if we need to log this
		if ((cfg.logMask & (1 << type)) == 0) {
			return;
		}
		ChannelLogger logger = getLogger(channel);
		if (logger != null) {
			try {
				logger.logEntry(type, nick, other);
			} catch (Exception e) {
				logException(e);
			}
		}		
	}
	
	/**
	 * Method that will dispatch a ChannelLogger to log a disconnect of the specified nick
	 * @param name User that disconnected
	 */
	private synchronized void logDisconnect (String name) {
		// Only channels that already have a logger get the disconnect entry, which has no extra
		// arguments.
		for (String chan : chanLoggers.keySet()) {
			channelEntry(ChannelLogger.LOGTYPE_DISCONNECT, chan, name);
		}
	}
	
	/**
	 * Method that handles Exceptions and other error messages (prints them to console or logs them to file depending on operation mode)
	 * @param ex Exception that needs to be logged
	 */
	private void logException (Exception ex) {
		// The stack trace is captured as text so it can go to the console or to the file Logger.
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		if (cfg.verbose) {
			System.out.println(System.currentTimeMillis() + " Error:\n" + sw.toString());
		} else {
			// In non-verbose mode with no Logger instance, the exception is dropped.
			if (Logger.getInstance() != null) {
				Logger.getInstance().logToFile(System.currentTimeMillis() + " Error:\n " + sw.toString());
			}
		}
	}
	
	/**
	 * Public static interface method to log messages sent on channels
	 * @param channel Channel the message was sent in
	 * @param nick Nick that issued the message
	 * @param msg Raw message string
	 */
	public static void logMessage (String channel, String nick, String msg) {
		// Each ChannelLogger type code is also its bit position in logMask.
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_MSG, channel, nick, msg);
	}

	/**
	 * Public static interface method to log channel joins
	 * @param channel Channel joined
	 * @param nick Nick that joined
	 */
	public static void logJoin (String channel, String nick) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_JOIN, channel, nick);
	}

	/**
	 * Public static interface method to log channel quits
	 * @param channel Channel quit from
	 * @param nick Nick that quit
	 */
	public static void logQuit (String channel, String nick) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_QUIT, channel, nick);
	}

	/**
	 * Public static interface method to log channel parts
	 * @param channel Channel parted
	 * @param nick Nick that parted
	 */
	public static void logPart (String channel, String nick) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_PART, channel, nick);
	}

	/**
	 * Public static interface method to log nick changes
	 * @param channel Channel the nick changed in
	 * @param nick Nick that was changed
	 * @param newNick New nick string
	 */
	public static void logNickChange (String channel, String nick, String newNick) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_NICK_CHANGE, channel, nick, newNick);
	}

	/**
	 * Public static interface method to log kicks
	 * @param channel Channel the user was kicked from
	 * @param kicker Nick that issued the kick
	 * @param nick Nick that was kicked
	 * @param reason Reason for the kick
	 */
	public static void logKick (String channel, String kicker, String nick, String reason) {
		// The kicker is logged as the nick, and the kicked nick and the reason follow as the extra
		// arguments.
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_KICK, channel, kicker, nick, reason);
	}

	/**
	 * Public static interface method to log bans
	 * @param channel Channel the user was banned from
	 * @param nick Nick that issued the ban
	 * @param mask Ban mask
	 */
	public static void logBan (String channel, String nick, String mask) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_BAN, channel, nick, mask);
	}

	/**
	 * Public static interface method to log ban removals
	 * @param channel Channel the user was unbanned from
	 * @param nick Nick that issued the remove
	 * @param mask Ban mask
	 */
	public static void logUnban (String channel, String nick, String mask) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_UNBAN, channel, nick, mask);
	}

	/**
	 * Public static interface method to log user actions
	 * @param channel Channel the action occurred in
	 * @param nick Nick that did the action
	 * @param action Action strings
	 */
	public static void logAction (String channel, String nick, String action) {
		LogFactory.instance.channelEntry(ChannelLogger.LOGTYPE_ACTION, channel, nick, action);
	}
	
	/**
	 * Public static interface method so MangoBot can log a global disconnect
	 * @param name Nick that disconnected
	 */
	public static void logGlobalDisconnect (String name) {
		LogFactory.instance.logDisconnect(name);
	}
	
	/**
	 * Public static interface to log a Java Exception to the console
	 * @param ex Exception to be logged
	 */
	public static void logExceptionToConsole (Exception ex) {
		LogFactory.instance.logException(ex);
	}

	/**
	 * Log Saver class for Channel Loggers. Implemented as a TimerTask to be able to be used with the Timer object 
	 */
	public class LogSaver extends TimerTask {
		/**
		 * Loggers waiting to be flushed. The list is guarded by its own monitor because run() is
		 * called from the Timer thread.
		 */
		private List<ChannelLogger> loggers;
		
		/**
		 * Default Constructor. Creates a LogSaver object with an empty list of loggers
		 */
		public LogSaver () {
			this.loggers = new ArrayList<ChannelLogger>();
		}
		
		/**
		 * Adds a ChannelLogger to the List of saved loggers, synchronized to avoid concurrency-based errors
		 * @param logger ChannelLogger to be added to the save list
		 */
		public void addToList (ChannelLogger logger) {
			synchronized (loggers) {
				// Duplicates are skipped, so a logger queued several times between runs is saved
				// once.
				if (!this.loggers.contains(logger)) {
					this.loggers.add(logger);
				}
			}
		}
		
		/**
		 * Run method: iterates through the Log Savers list of loggers and flushes them to file, removes them from the list. Also synchronized to avoid concurrency-based errors
		 */
		public void run () {
			synchronized (loggers) {
				if (!loggers.isEmpty()) {
					// Removing index i and stepping back keeps i at 0, so the list drains front to
					// back. A logger is removed only after its saveToFile() returns.
					for (int i = 0; i < loggers.size(); i++) {
						loggers.get(i).saveToFile();
						loggers.remove(i);
						i--;
					}
				}
			}
		}
	}
	
	
}
