package edu.jalvano.mangobot;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * This class loads preferences from a configuration file and the custom
 * command levels from a command level file.
 */
public class Config {
	public boolean verbose;

	// IRC
	public boolean allowKickLoggedIn;
	public boolean disableColors;
	public String ircServer;
	public String botName;
	public String botLogin;
	public String botPass;
	public String applyModes;
	public String serverPass;
	public char cmdPrefix;
	public int checkDelay, ircPort, loginType, reconnectDelay;
	public String[] channels;
	public ArrayList<String> ignoredChans;

	// Chan logging
	public boolean chanLogging;
	public String chanLogDir, dateFormat;
	public int maxLoggedDays, logMask, saveDelay;
	public String[] logChannels;

	// Checker
	public String statusChannel;
	public String[] realm1, realm2, realm3, realm4;
	public boolean disableTopicChange;

	// DBHandler
	public String worldDBHost, worldDBUser, worldDBPass;
	public String realmDBHost, realmDBUser, realmDBPass;
	public String charDBHost, charDBUser, charDBPass;
	public boolean includeGM;
	public int playersPerLine, minGMLevel, maxGUIDs, maxResults;

	// RAHandler
	public String raHost, raUser, raPass;
	public int raPort;

	// Others
	private String topic, onlineText, offlineText;
	private String bundleFileName, cmdFileName;
	public String greetMsg;
	public ArrayList<String> slaps;
	public boolean consoleInput;
	public int maxTopResults;

	/**
	 * This constructor loads the configs from the <code>fileName</code> file.
	 * If that file cannot be loaded, the program exits. If the log file is
	 * used, the System.out will be replaced with a Logger object and all the
	 * console messages will be saved to a file instead.
	 * 
	 * @param fileName
	 *            The name of the config file to load
	 * @param cmdFileName
	 *            The name of the command level file to search for, it only
	 *            contains command levels
	 */
	public Config(String fileName, String cmdFileName) {
		// Both names are kept so reloadAll and saveCommandSettings can reopen the same files
		// later.
		bundleFileName = fileName;
		this.cmdFileName = cmdFileName;
		Loader cfg = new Loader();
		try (FileInputStream in = new FileInputStream(bundleFileName)) {
			// Only a failure to open or read the file is handled here. The process ends, so no
			// field is ever filled from an unloaded config.
			cfg.load(in);
		} catch (IOException e) {
			System.out.println("Error loading file: " + bundleFileName);
			System.exit(0);
		}

		// This sets a new Logger as the system output stream
		String logFileName = cfg.getProperty("logFile", "");
		// The redirect happens before the init calls, so every log line they print goes to the
		// Logger. An empty or absent logFile keeps the console.
		if (logFileName.length() != 0) {
			System.setOut(new Logger(logFileName));
			System.setErr(Logger.getInstance());
		}

		// initBotFields must stay first because it sets verbose, which every later log() call
		// checks.
		initBotFields(cfg);
		initLoggingFields(cfg);
		initCheckerFields(cfg);
		initDbHandlerFields(cfg);
		initRaHandlerFields(cfg);
		initOtherFields(cfg);
		initCommandLevels();

		// The locale is applied last, so the messages above are never localized. An unknown locale
		// falls back to the default bundle.
		if (Localization.setLocale(cfg.getProperty("locale", "en")))
			log("Using locale: " + Localization.getLocale());
		else
			log("Error loading the locale file (locale_"
					+ cfg.getProperty("locale", "en")
					+ ".properties), using the default");
	}

	/**
	 * This is a utility class that throws a MissingResourceException for
	 * missing values and offers typed getters with default values.
	 */
	@SuppressWarnings("serial")
	private class Loader extends Properties {

		public Loader() {
			super();
		}

		/**
		 * Unlike Properties, a missing key throws instead of returning null. A key present with an
		 * empty value counts as set.
		 */
		@Override
		public String getProperty(String key) {
			String prop = super.getProperty(key);
			if (prop == null)
				throw new MissingResourceException("Missing property: " + key,
						getClass().getName(), key);
			return prop;
		}

		@Override
		public String getProperty(String key, String defaultValue) {
			// Goes through the throwing overload above, so the default is used only for a missing
			// key, never for an empty value.
			try {
				return getProperty(key);
			} catch (MissingResourceException e) {
				return defaultValue;
			}
		}

		public boolean hasProperty(String key) {
			try {
				getProperty(key);
				return true;
			} catch (MissingResourceException e) {
				return false;
			}
		}

		/**
		 * Any parse failure also falls back. For example "port=abc", or a value with trailing
		 * spaces, gives 6667, since Properties keeps trailing whitespace.
		 */
		public int getInt(String key, int defaultValue) {
			try {
				return Integer.parseInt(getProperty(key));
			} catch (Exception e) {
				return defaultValue;
			}
		}

		/**
		 * Boolean.parseBoolean never throws, so the default applies only to a missing key. Any
		 * present value other than "true" in any case gives false, e.g. "verbose=yes" turns
		 * verbose off.
		 */
		public boolean getBoolean(String key, boolean defaultValue) {
			try {
				return Boolean.parseBoolean(getProperty(key));
			} catch (Exception e) {
				return defaultValue;
			}
		}
	}

	/**
	 * Loads the IRC related configs.
	 * @param cfg a Loader instance used to parse the config fileName
	 */
	private synchronized void initBotFields(Loader cfg) {
		// Read before the first log() call below. On the first load verbose is false until this
		// line runs.
		verbose = cfg.getBoolean("verbose", true);

		log("Loading bot configs...");
		// IRC
		botPass = cfg.getProperty("botPass", "");
		reconnectDelay = cfg.getInt("reconnectDelay", 30000);
		ircPort = cfg.getInt("port", 6667);
		serverPass = cfg.getProperty("serverPass", "");
		loginType = cfg.getInt("loginType", 1);
		allowKickLoggedIn = cfg.getBoolean("allowKickLoggedIn", true);
		// Every '+' is removed, e.g. "+i+w" becomes "iw".
		applyModes = cfg.getProperty("applyModes", "").replace("+", "");
		disableColors = cfg.getBoolean("disableColors", false);
		ignoredChans = new ArrayList<String>();
		// Spaces are dropped and names lowercased. An unset value still yields one empty entry,
		// since splitting "" returns [""].
		String[] iChans = cfg.getProperty("ignoredChans", "").replace(" ", "")
				.split(",");
		for (int i = 0; i < iChans.length; i++)
			ignoredChans.add(iChans[i].toLowerCase());

		try {
			// We put an additional try/catch block to check for missing values
			channels = cfg.getProperty("channels").split(",");
			for (int i = 0; i < channels.length; i++) {
				channels[i] = channels[i].trim();
			}
			ircServer = cfg.getProperty("server");
			botName = cfg.getProperty("botName");
			botLogin = cfg.getProperty("botLogin");
			// Only the first character after trimming is used, e.g. "!cmd" gives '!'.
			cmdPrefix = cfg.getProperty("cmdPrefix").trim().charAt(0);
		} catch (MissingResourceException e) {
			System.out.println("Error: Missing value in config file for "
					+ e.getKey());
			System.exit(0);
		}
		log("Loaded");
	}

	/**
	 * Load the logging related settings.
	 * @param cfg a Loader instance used to parse the config fileName
	 */
	private synchronized void initLoggingFields(Loader cfg) {
		log("Loading logging configs...");
		// Channel logging
		chanLogging = cfg.getBoolean("channelLogging", false);
		chanLogDir = cfg.getProperty("chanLogDir", "logs/");
		maxLoggedDays = cfg.getInt("maxLoggedDays", 7);
		logMask = cfg.getInt("logMask", 0x03FF);
		saveDelay = cfg.getInt("saveDelay", 60000);

		// Format the chanLogDir
		if (chanLogDir.length() > 0 && chanLogDir.charAt(chanLogDir.length() - 1) != '/')
			chanLogDir += "/";

		// Get the name for the saved files
		logChannels = cfg.getProperty("logChannels", "").replace(" ", "")
				.split(",");

		// An unset logChannels gives [""], and one of nothing but commas gives [], so logging is
		// turned off when the entries join to nothing.
		if (chanLogging && String.join("", logChannels).isEmpty()) {
			chanLogging = false;
		}

		// Get the format of the date
		dateFormat = cfg.getProperty("dateFormat", "MM/dd/yy");
		// Only these two patterns are accepted. Anything else, even an equivalent pattern, reverts
		// to MM/dd/yy.
		if (!dateFormat.equals("MM/dd/yy") && !dateFormat.equals("dd/MM/yy")) {
			log("dateFormat option has an invalid value (" + dateFormat
					+ "), reverting to default");
			dateFormat = "MM/dd/yy";
		}
		log("Loaded");
	}

	/**
	 * Loads the status checking related configs.
	 * @param cfg a Loader instance used to parse the config fileName
	 */
	private synchronized void initCheckerFields(Loader cfg) {
		log("Loading status checker configs");
		try {
			// We put an additional try/catch block to check for missing values
			realm1 = null;
			realm2 = null;
			realm3 = null;
			realm4 = null;
			// statusChannel is required even when no realm is enabled.
			statusChannel = cfg.getProperty("statusChannel");

			checkDelay = cfg.getInt("checkDelay", 60000);
			disableTopicChange = cfg.getBoolean("disableTopicChange", false);
			boolean useR1 = cfg.getBoolean("r1", false);
			boolean useR2 = cfg.getBoolean("r2", false);
			boolean useR3 = cfg.getBoolean("r3", false);
			boolean useR4 = cfg.getBoolean("r4", false);

			if (useR1) {
				// Layout: 0 name, 1 host, 2 port, 3 timeout, 4 max attempts, all raw strings. The
				// five rN keys are required only when rN is true.
				realm1 = new String[5];
				realm1[0] = cfg.getProperty("r1Name");
				realm1[1] = cfg.getProperty("r1Host");
				realm1[2] = cfg.getProperty("r1Port");
				realm1[3] = cfg.getProperty("r1Timeout");
				realm1[4] = cfg.getProperty("r1MaxAttempts");
			}

			if (useR2) {
				realm2 = new String[5];
				realm2[0] = cfg.getProperty("r2Name");
				realm2[1] = cfg.getProperty("r2Host");
				realm2[2] = cfg.getProperty("r2Port");
				realm2[3] = cfg.getProperty("r2Timeout");
				realm2[4] = cfg.getProperty("r2MaxAttempts");
			}

			if (useR3) {
				realm3 = new String[5];
				realm3[0] = cfg.getProperty("r3Name");
				realm3[1] = cfg.getProperty("r3Host");
				realm3[2] = cfg.getProperty("r3Port");
				realm3[3] = cfg.getProperty("r3Timeout");
				realm3[4] = cfg.getProperty("r3MaxAttempts");
			}

			if (useR4) {
				realm4 = new String[5];
				realm4[0] = cfg.getProperty("r4Name");
				realm4[1] = cfg.getProperty("r4Host");
				realm4[2] = cfg.getProperty("r4Port");
				realm4[3] = cfg.getProperty("r4Timeout");
				realm4[4] = cfg.getProperty("r4MaxAttempts");
			}
		} catch (MissingResourceException e) {
			System.out.println("Error: Missing value in config file for "
					+ e.getKey());
			System.exit(0);
		}
		log("Loaded");
	}

	/**
	 * Loads DB info and configs
	 */
	private synchronized void initDbHandlerFields(Loader cfg) {
		log("Loading DB configs...");
		try {
			// We put an additional try/catch block to check for missing values
			worldDBHost = cfg.getProperty("worldDBHost");
			worldDBUser = cfg.getProperty("worldDBUser");
			worldDBPass = cfg.getProperty("worldDBPass");
			realmDBHost = cfg.getProperty("realmDBHost");
			realmDBUser = cfg.getProperty("realmDBUser");
			realmDBPass = cfg.getProperty("realmDBPass");
			charDBHost = cfg.getProperty("charDBHost");
			charDBUser = cfg.getProperty("charDBUser");
			charDBPass = cfg.getProperty("charDBPass");
			// maxResults and includeGM sit inside the try but never throw. Only the nine host,
			// user and pass keys are required.
			maxResults = cfg.getInt("maxResults", 8);
			includeGM = cfg.getBoolean("includeGM", false);
		} catch (MissingResourceException e) {
			System.out.println("Error: Missing value in config file for "
					+ e.getKey());
			System.exit(0);
		}

		playersPerLine = cfg.getInt("playersPerLine", 30);
		minGMLevel = cfg.getInt("minGMLevel", 1);
		maxGUIDs = cfg.getInt("maxGUIDs", 3);
		log("Loaded");
	}

	/**
	 * Loads Remote Administration info.
	 */
	private synchronized void initRaHandlerFields(Loader cfg) {
		log("Loading RA configs...");
		try {
			// We put an additional try/catch block to check for missing values
			raHost = cfg.getProperty("RAHost");
			// RAPort is optional with 3443 as default; RAHost, RAUser and RAPass are required.
			raPort = cfg.getInt("RAPort", 3443);
			raUser = cfg.getProperty("RAUser");
			raPass = cfg.getProperty("RAPass");
		} catch (MissingResourceException e) {
			System.out.println("Error: Missing value in config file for "
					+ e.getKey());
			System.exit(0);
		}
		log("Loaded");
	}

	/**
	 * Loads other misc. configs
	 */
	private synchronized void initOtherFields(Loader cfg) {
		log("Loading misc. configs...");
		try {
			// We put an additional try/catch block to check for missing values
			topic = cfg.getProperty("topic");
			onlineText = cfg.getProperty("onlineText");
			offlineText = cfg.getProperty("offlineText");
		} catch (MissingResourceException e) {
			System.out.println("Error: Missing value in config file for "
					+ e.getKey());
			System.exit(0);
		}
		// Optional. An empty greeting passes through replacePlaceholders unchanged.
		greetMsg = cfg.getProperty("greetMessage", "");
		consoleInput = cfg.getBoolean("consoleInput", false);
		maxTopResults = cfg.getInt("maxTopResults", 10);

		try {
			String[] lines;
			// The list is created before the file is opened so the catch can fill it. Lines are
			// added only after the whole file is read, so defaults never mix with file lines.
			slaps = new ArrayList<String>();
			// Resolved against the working directory, not the config file's location.
			File file = new File("bot_slaps.properties");
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			byte[] b = new byte[(int) file.length()];
			in.readFully(b);
			in.close();
			// Decoded with the platform default charset and split only on "\r\n". A file with bare
			// "\n" endings becomes a single entry.
			lines = new String(b).split("\r\n");
			for (String str : lines) {
				slaps.add(str);
			}
		} catch (Exception e) {
			// If we get an exception, use the default slaps
			log("Error reading the slaps file, using default instead");
			slaps.add("slaps $target$ with a rubber ducky");
			slaps.add("smacks $target$ accross the face with a morning star");
			slaps.add("throws $target$ into pirahna-infested waters");
			slaps.add("gives $target$ a cyanide bath");
			slaps.add("stabs $target$ in the face with a dull fork");
			slaps.add("slaps $target$ with a rolled-up newspaper");
		}
		log("Loaded");
	}

	/**
	 * Loads and applies command levels, disabled flags and aliases from a
	 * file.
	 */
	private void initCommandLevels() {
		// Each line reads: name level [d] [(alias)]... [#comment], with tokens separated by single
		// spaces.
		log("Loading custom command levels...");
		int count = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(
					cmdFileName))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// If the line is a comment, skip it
				if (line.startsWith("#"))
					continue;

				// Parse the line
				String[] arr = line.split(" ");

				// Blank lines split into [""] and are skipped here.
				if (arr.length < 2) // We need at least 2 values per line
					continue;

				// We check the command validity
				if (!Command.isCommandWord(arr[0])) {
					log(arr[0] + " is not a command word");
					continue;
				}

				Command cmd = Command.getCommand(arr[0]);

				// We check the level
				try {
					int lvl = Integer.parseInt(arr[1]);
					if (lvl == Command.PUBLIC || lvl == Command.VOICED
							|| lvl == Command.PRIVATE || lvl == Command.CHANNEL
							|| lvl == Command.SUPER) {
						cmd.setLevel(lvl);
						count++;
					} else {
						// An out-of-range number is only logged. Unlike a non-number it does not
						// skip the line, so a 'd' or aliases after it still apply.
						log(lvl + " is not a valid command level");
					}
				} catch (NumberFormatException e) {
					log(arr[1] + " is not a valid command level");
					continue;
				}

				// If there are more than 2 elemnents, there is more than the
				// level to set, possibly the disabled flag and/or aliases...
				if (arr.length > 2) {
					int aliasCount = 0;

					// A token starting with '#' ends the line, which allows the trailing comments
					// shown in the saved header.
					for (int i = 2; i < arr.length && !arr[i].startsWith("#"); i++) {
						// Looks like our command has been disabled, so we just
						// set it to disabled
						if (arr[i].equals("d"))
							cmd.setDisabled(true);
						// We're not disabled, so we check for a properly
						// formated alias
						else if (arr[i].contains("(") && arr[i].contains(")")
								&& arr[i].lastIndexOf(")") > arr[i]
										.indexOf("(")) {
							// The alias is the text between the first '(' and the last ')', e.g.
							// "(go)" gives "go".
							String alias = arr[i].substring(
									arr[i].indexOf("(") + 1,
									arr[i].lastIndexOf(")"));
							if (cmd.addAlias(alias))
								aliasCount++;
							else
								log("Error adding alias '" + arr[i]
										+ "'. Alias is already used or represents a command.");
						} else // The alias is not properly formated
							log("'"
									+ arr[i]
									+ "' is not a valid command setting or properly formated alias setting");
					}

					// We print the message to the console
					if (aliasCount > 0)
						log("Added " + aliasCount + " alias(es) for "
								+ cmd.getName());
				}
			}
		} catch (Exception e) {
			// Any exception, a missing file included, stops reading. Levels applied before the
			// failure stay set.
			log("File " + cmdFileName
					+ " could not be loaded; using default command levels");
		}
		// count includes only accepted levels, not disabled flags or aliases.
		log("Loaded " + count + " custom command level(s)");
	}

	/**
	 * Returns the topic text with replaced keywords depending on the status
	 * flags for each realm passed as arguments.
	 * 
	 * @param r1
	 *            The status of Realm1
	 * @param r2
	 *            The status of Realm2
	 * @param r3
	 *            The status of Realm3
	 * @param r4
	 *            The status of Realm4
	 * 
	 * @return The topic with any required replacements made
	 */
	public String getTopicText(boolean r1, boolean r2, boolean r3, boolean r4) {
		return replacePlaceholders(topic, r1, r2, r3, r4);
	}

	public void setTopicText(String newTopic) {
		topic = newTopic;
	}

	/**
	 * Sets the time the bot should wait between attempts to reconnect in case
	 * the server cuts it off
	 * 
	 * @param delay
	 *            The new delay in milliseconds
	 */
	public void setReconnectDelay(int delay) {
		reconnectDelay = delay;
	}

	/**
	 * Returns the greeting message with replaced keywords depending on the
	 * status flags for each realm passed as arguments.
	 * 
	 * @param r1
	 *            The status of Realm1
	 * @param r2
	 *            The status of Realm2
	 * @param r3
	 *            The status of Realm3
	 * @param r4
	 *            The status of Realm4
	 * 
	 * @return The greet message with any required replacements made
	 */
	public String getGreetMsg(boolean r1, boolean r2, boolean r3, boolean r4) {
		return replacePlaceholders(greetMsg, r1, r2, r3, r4);
	}

	/**
	 * Replaces "placeholders" from a string with actual realm names and status
	 * strings
	 * 
	 * @param str
	 *            The string to take place holders from
	 * @param r1
	 *            The status of Realm1
	 * @param r2
	 *            The status of Realm2
	 * @param r3
	 *            The status of Realm3
	 * @param r4
	 *            The status of Realm4
	 * 
	 * @return The modified string
	 */
	private String replacePlaceholders(String str, boolean r1, boolean r2,
			boolean r3, boolean r4) {
		// Placeholders of a disabled realm are left in the text as written, e.g. "$Realm3$" stays
		// literal when realm3 is null.
		if (realm1 != null) {
			str = str.replace("$Realm1$", realm1[0]).replace("$Status1$",
					getStatus(r1));
		}

		if (realm2 != null) {
			str = str.replace("$Realm2$", realm2[0]).replace("$Status2$",
					getStatus(r2));
		}

		if (realm3 != null) {
			str = str.replace("$Realm3$", realm3[0]).replace("$Status3$",
					getStatus(r3));
		}

		if (realm4 != null) {
			str = str.replace("$Realm4$", realm4[0]).replace("$Status4$",
					getStatus(r4));
		}

		return str;
	}

	/**
	 * Returns the onlineText or offlineText String depending on the stat.
	 * 
	 * @param stat
	 *            True for the onlineText, false for the offlineText.
	 * 
	 * @return The onlineText or offlineText String depending on the stat
	 */
	private String getStatus(boolean stat) {
		if (stat)
			return onlineText;

		return offlineText;
	}

	/**
	 * Prints a message to the console in a common format if verbose is
	 * enabled. Automatically adds the time the message was printed.
	 * 
	 * @param txt
	 *            The message to print
	 */
	private void log(String txt) {
		// The prefix is milliseconds since the epoch, not a formatted time.
		if (verbose)
			System.out.println(System.currentTimeMillis() + " " + txt);
	}

	/**
	 * Reloads all the settings from the config file and the command level
	 * file.
	 * 
	 * @return true if the config file was loaded and all the settings
	 *         reloaded, false if the config file could not be loaded.
	 */
	public boolean reloadAll() {
		Loader cfg = new Loader();
		try (FileInputStream in = new FileInputStream(bundleFileName)) {
			// Unlike the constructor, an unreadable file returns false and keeps the current
			// settings. A missing required key still ends the process inside the init methods.
			cfg.load(in);
		} catch (IOException e) {
			log("Error loading file: " + bundleFileName);
			return false;
		}

		// logFile and locale are not re-read here; only the fields set by the init methods change.
		initBotFields(cfg);
		initLoggingFields(cfg);
		initCheckerFields(cfg);
		initDbHandlerFields(cfg);
		initRaHandlerFields(cfg);
		initOtherFields(cfg);
		initCommandLevels();
		log("All settings have been reloaded.");

		return true;
	}

	/**
	 * Saves all non-default command levels to a file.
	 * 
	 * @return true if the command levels have been successfully saved, false
	 *         otherwise.
	 */
	public boolean saveCommandSettings() {
		String header = "#This file contains any commands that you want to change the default levels\n"
				+ "#of (between public, private, channel or super) or to disable them completely or to give them an alias.\n"
				+ "#Levels are 0 = public, 1 = voiced, 2 = channel, 3 = private, and 4 = super.\n"
				+ "#To disable a command, add a 'd' after the number.\n"
				+ "#To add an alias, add the desired alias name in parentheses.\n"
				+ "#The line must contain one command, a number between 1 and 4, an optional 'd' and/or a command alias, all separated by one space.\n"
				+ "#NOTE: The contents of this file may be changed by the bot.\n"
				+ "#eg:\n"
				+ "#players 2 #make the players command available only to ops and logged in users\n"
				+ "#acct 3 d #disable the account command\n"
				+ "#gameobject 1 (go) (object) #assign the 'go' and 'object' aliases to the gameobject command\n";

		// FileWriter truncates the file, so hand-written lines and comments are replaced by
		// the header and the generated lines.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(
					cmdFileName))) {
			writer.write(header);

			for (Command cmd : Command.getCommands()) {
				// Only commands differing from their defaults are written, and the output must
				// stay readable by initCommandLevels. A line with no aliases ends in a space,
				// which split drops, e.g. "acct 3 d " parses as [acct, 3, d].
				if (cmd.getLevel() != cmd.getDefaultLevel()
						|| cmd.isDisabled() || cmd.getAliases().length > 0) {
					if (cmd.isDisabled()) {
						writer.write(cmd.getName() + " " + cmd.getLevel()
								+ " d " + cmd.getFormatedAliases() + "\n");
					} else {
						writer.write(cmd.getName() + " " + cmd.getLevel() + " "
								+ cmd.getFormatedAliases() + "\n");
					}
				}
			}

			return true;
		} catch (Exception e) {
			log("Error writing to file " + cmdFileName);
			return false;
		}
	}
}
