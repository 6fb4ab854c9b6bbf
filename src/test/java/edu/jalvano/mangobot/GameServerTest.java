/*
 * Checks realm status, channel topics, the join greeting and remote console commands of one bot
 * started for all tests, with #game as its status channel. Console commands are confirmed by
 * reading stubs/gameserver.log, which the game server writes, besides the bot's IRC replies.
 */
package edu.jalvano.mangobot;

import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Realm status and the remote console, through the game server stand-in of stubs/start. */
public class GameServerTest {
	private static final String BOT = "GameBot";
	/**
	 * Status text that the status topic, !check and the topic template below are expected to
	 * produce for the two realms.
	 */
	private static final String STATUS = "Mango: online | Papaya: offline";
	private static BotProcess bot;
	private static IrcClient watcher;
	private static IrcClient admin;

	@BeforeClass
	public static void start() throws Exception {
		bot = BotProcess.start("gameserver", "botName=" + BOT, "channels=#game,#game2", "statusChannel=#game");
		watcher = new IrcClient("watcher");
		watcher.join("#game");
		admin = new IrcClient("admin");
		admin.login(BOT, BotProcess.ADMIN_PASS);
	}

	@AfterClass
	public static void stop() throws Exception {
		watcher.close();
		admin.close();
		bot.close();
	}


	/** Waits up to 10 seconds for the stand-in to print the console command. */
	private static void consoleGets(String command) throws Exception {
		// The trailing newline makes the match end with the command, so broadcast hello would not
		// match a logged broadcast hello realm.
		BotProcess.waitForFile(Path.of("stubs", "gameserver.log"), command + "\n", 10000);
	}

	@Test
	public void firstCheckSetsTheStatusTopic() {
		// The first realm check may take a while after startup, hence 45 seconds instead of the
		// default 20.
		watcher.expect(45000, ":" + BOT + "!", "TOPIC #game :", STATUS);
	}

	@Test
	public void checkAnswersTheStatusText() {
		admin.ask(BOT, "!check", STATUS);
	}

	@Test
	public void uptimeOfOnlineOfflineAndUnknownRealms() throws Exception {
		// Waits until the bot's console shows the status topic, so realm states are known before
		// asking; the answer is matched only up to the minutes.
		bot.waitFor("TOPIC #game :");
		admin.ask(BOT, "!uptime mango", "Mango has been online for 0h 0m ");
		admin.ask(BOT, "!uptime Papaya", "Papaya is offline.");
		admin.ask(BOT, "!uptime nowhere", "There is no realm named nowhere.");
	}

	@Test
	public void updateAndTopictextSetTopics() throws Exception {
		try (IrcClient user = new IrcClient("topics")) {
			user.join("#game2");
			admin.say(BOT, "!update #game2");
			user.expect("TOPIC #game2 :" + STATUS);
			user.join("#game");
			// Each $RealmN$ and $StatusN$ placeholder is filled per realm, so this template gives
			// STATUS followed by " | news".
			admin.say(BOT, "!topictext $Realm1$: $Status1$ | $Realm2$: $Status2$ | news");
			user.expect("TOPIC #game :" + STATUS + " | news");
		}
	}

	@Test
	public void greetingOnJoinFillsThePlaceholders() throws Exception {
		try (IrcClient user = new IrcClient("greeted")) {
			// A raw JOIN instead of join(), whose wait for the name list would take the greeting
			// notice out of the queue if the notice came first.
			user.send("JOIN #game");
			user.expect("NOTICE greeted :Welcome! Mango is online, Papaya is offline.");
		}
	}

	@Test
	public void broadcastReachesTheConsole() throws Exception {
		admin.say(BOT, "!broadcast hello realm");
		admin.expect("NOTICE admin :Broadcast sent.");
		consoleGets("broadcast hello realm");
	}

	@Test
	public void wrongConsolePasswordIsReported() throws Exception {
		// With a wrong console password the broadcast fails, while the zone lookup still answers
		// because it does not use the console.
		try (BotProcess other = BotProcess.start("rapass", "botName=RaBot", "channels=#ra", "RAPass=WRONG")) {
			admin.login("RaBot", BotProcess.ADMIN_PASS);
			admin.ask("RaBot", "!broadcast hello", "Telnet Error: The console closed the connection: ");
			admin.ask("RaBot", "!zone 1519", "Zone 1519: Stormwind City");
		}
	}

	@Test
	public void consoleRelaysTheAnswer() {
		admin.say(BOT, "!console server info");
		admin.expect("PRIVMSG admin :", "Players online: 0");
		admin.expect("PRIVMSG admin :Server uptime: ");
	}

	@Test
	public void autobroadcastIsListedAndDeleted() throws Exception {
		admin.ask(BOT, "!autobroadcast 1 drink water", "Autobroadcast added.");
		consoleGets("broadcast [Auto] drink water");
		admin.ask(BOT, "!listevents", "Events:");
		String line = admin.expect(" - Broadcast every 1 minute(s): drink water");
		// From a line such as PRIVMSG admin :7 - Broadcast every 1 minute(s) this takes the text
		// between the last colon before " - " and " - ", here 7.
		String id = line.substring(line.lastIndexOf(':', line.indexOf(" - ")) + 1, line.indexOf(" - "));
		admin.ask(BOT, "!delevent " + id, "Event removed.");
		admin.ask(BOT, "!listevents", "Events:");
		admin.expect("PRIVMSG admin :None");
		admin.ask(BOT, "!delevent 999", "There is no event with the id 999.");
		admin.ask(BOT, "!delevent abc", "Invalid id.");
	}
}
