package edu.jalvano.mangobot;

import java.util.Timer;

/**
 * Main class. It will typically create the necessary instances based on the specified configuration files and hand them off to MangoBot to begin work.
 * Only works with Configuration classes, does not perfom actual work
 */
public class Main {

	/**
	 * Main Bot method. Constructs the Bot, UserManager, DatabaseHandler, RAHandler, LogFactory, CommandHandler, StatusChecker and hands them off to the main Bot
	 */
	public static void main(String[] args) {
		String settingsFileName = "bot_settings.properties";
		String usersFileName = "bot_users.properties";
		String cmdFileName = "bot_commands.properties";
		final Config cfg = new Config(settingsFileName, cmdFileName);
		final MangoBot bot = new MangoBot(cfg);
		// This must come before LogFactory.getLogSaver() below and before any event reaches the
		// bot, because both use the static instance it sets.
		new LogFactory(cfg);
		final UserManager userMgr = new UserManager(usersFileName, bot);
		final DBHandler dbHandler = new DBHandler(cfg);
		final RAHandler raHandler = new RAHandler(cfg, bot);
		final StatusChecker checker = new StatusChecker(cfg, bot);
		final EventManager eManager = new EventManager();
		final CommandHandler cmdHandler = new CommandHandler(cfg,userMgr,bot,dbHandler,raHandler,checker,eManager);
		bot.setCmdHandler(cmdHandler);
		bot.setUserManager(userMgr);
		// One Timer thread runs both tasks, so a slow status check delays log saving, and the
		// reverse.
		Timer timer = new Timer("Status Checker and Log Saver");
		// The first realm check runs after 30 seconds, then every checkDelay milliseconds.
		timer.scheduleAtFixedRate(checker, 30000, cfg.checkDelay);
		timer.scheduleAtFixedRate(LogFactory.getLogSaver(), cfg.saveDelay, cfg.saveDelay);
		bot.log("Beginning server connection");

		try {
			if (cfg.consoleInput) {
				PromptThread thread = new PromptThread(bot);
				thread.start();
			}
			Runtime.getRuntime().addShutdownHook(new Finalizator(bot.getName()));
			bot.run();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

}
