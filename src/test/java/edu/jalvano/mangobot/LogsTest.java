package edu.jalvano.mangobot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Channel logs and the log file. */
public class LogsTest {

	@Test
	public void channelEventsAreLoggedByMaskAndDays() throws Exception {
		File dir = BotProcess.workDir("logs", "botName=LogBot", "channels=#logged,#unlogged,#old", "channelLogging=true",
				"logChannels=#logged, #old", "saveDelay=1000", "maxLoggedDays=2", "logMask=1021");
		Path logs = dir.toPath().resolve("logs");
		Files.createDirectories(logs);
		Files.writeString(logs.resolve("old.xml"), "<ChannelLog name=\"#old\"><day date=\"01/02/20\"><msg time=\"10:00:00\" nick=\"a\">kept</msg></day>"
				+ "<day date=\"01/01/20\"><msg time=\"10:00:00\" nick=\"a\">pruned</msg></day></ChannelLog>");
		Path logged = logs.resolve("logged.xml");
		try (BotProcess bot = new BotProcess(dir, true); IrcClient admin = new IrcClient("admin"); IrcClient talker = new IrcClient("talker");
				IrcClient victim = new IrcClient("victim")) {
			admin.login("LogBot", BotProcess.ADMIN_PASS);
			talker.join("#logged");
			victim.join("#logged");
			talker.join("#unlogged");
			talker.say("#unlogged", "not kept");
			talker.join("#old");
			talker.say("#old", "a new day");
			talker.say("#logged", "hello log");
			talker.say("#logged", "\u0001ACTION waves\u0001");
			talker.send("NICK talker2");
			admin.say("LogBot", "!kick #logged victim bad manners");
			talker.expect("KICK #logged victim :bad manners");
			admin.say("LogBot", "!ban #logged *!*@ban.example");
			talker.expect("MODE #logged +b *!*@ban.example");
			admin.say("LogBot", "!unban #logged *!*@ban.example");
			talker.expect("MODE #logged -b *!*@ban.example");
			talker.send("PART #logged :later");
			talker.join("#logged");
			talker.close();
			checkLogs(logs);
		}
		BotProcess.waitForFile(logged, "<disconnect ", 20000);
	}

	private static void checkLogs(Path logs) throws Exception {
		Path logged = logs.resolve("logged.xml");
		String log = BotProcess.waitForFile(logged, "<quit ", 20000);
		assertTrue(log, log.contains("<?xml-stylesheet type=\"text/xsl\" href=\"LogFormatter.xsl\"?>"));
		assertTrue(log, log.contains("nick=\"talker\">hello log</msg>"));
		assertTrue(log, log.contains("<emote ") && log.contains("nick=\"talker\">waves</emote>"));
		assertTrue(log, log.contains("nick=\"talker\">talker2</nchg>"));
		assertTrue(log, log.contains("nick=\"LogBot\" target=\"victim\">bad manners</kick>"));
		assertTrue(log, log.contains("nick=\"LogBot\">*!*@ban.example</ban>"));
		assertTrue(log, log.contains("nick=\"LogBot\">*!*@ban.example</unban>"));
		assertTrue(log, log.contains("<part ") && log.contains("nick=\"talker2\" />"));
		assertFalse("joins are masked out: " + log, log.contains("<join"));
		assertFalse(Files.exists(logs.resolve("unlogged.xml")));
		String old = BotProcess.waitForFile(logs.resolve("old.xml"), "a new day", 20000);
		assertTrue(old, old.contains("kept") && !old.contains("pruned"));
	}

	@Test
	public void logFileGetsTheBotsLogLines() throws Exception {
		BotProcess bot = new BotProcess(BotProcess.workDir("logfile", "botName=FileBot", "channels=#logfile", "logFile=bot.log",
				"verbose=false"), false);
		try {
			String log = BotProcess.waitForFile(bot.dir.toPath().resolve("bot.log"), "JOIN :#logfile", 20000);
			assertTrue(log, log.contains("Beginning server connection") && log.contains("*** Connected to server."));
			assertFalse(bot.output(), bot.output().contains("Connected"));
		} finally {
			bot.close();
		}
	}
}
