package edu.jalvano.mangobot;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Channel operations, command settings, reload, reconnect and rejoin after a kick. */
public class ChannelTest {
	private static final String BOT = "ChanBot";
	private static Path dir;
	private static BotProcess bot;
	private static IrcClient admin;
	private static IrcClient watcher;

	@BeforeClass
	public static void start() throws Exception {
		File work = BotProcess.workDir("channel", "botName=" + BOT, "channels=#chan,#kick", "allowKickLoggedIn=false");
		dir = work.toPath();
		Files.writeString(dir.resolve("bot_slaps.properties"), "pokes $target$ with a stick\r\nwaves at $target$");
		bot = new BotProcess(work, true);
		watcher = new IrcClient("watcher");
		watcher.join("#chan");
		admin = new IrcClient("admin");
		admin.join("#chan");
		admin.login(BOT, BotProcess.ADMIN_PASS);
	}

	@AfterClass
	public static void stop() throws Exception {
		watcher.close();
		admin.close();
		bot.close();
	}


	@Test
	public void sayEmoteAndSlapFromTheFileThenBuiltIn() throws Exception {
		admin.say(BOT, "!say #chan hello channel");
		watcher.expect(BOT + "!", "PRIVMSG #chan :hello channel");
		admin.say(BOT, "!emote #chan dances");
		watcher.expect(BOT + "!", "PRIVMSG #chan :\u0001ACTION dances\u0001");
		admin.say(BOT, "!slap #chan watcher");
		String slap = watcher.expect(BOT + "!", "PRIVMSG #chan :\u0001ACTION ");
		assertTrue(slap, slap.endsWith("pokes watcher with a stick\u0001") || slap.endsWith("waves at watcher\u0001"));
		Files.delete(dir.resolve("bot_slaps.properties"));
		admin.ask(BOT, "!reload", "Settings reloaded.");
		admin.say(BOT, "!slap #chan watcher");
		slap = watcher.expect(BOT + "!", "PRIVMSG #chan :\u0001ACTION ");
		assertTrue(slap, !slap.contains("stick") && !slap.contains("waves at"));
	}

	@Test
	public void opDeopKickBanUnban() throws Exception {
		try (IrcClient victim = new IrcClient("victim")) {
			victim.join("#chan");
			admin.say(BOT, "!op #chan victim");
			watcher.expect(BOT + "!", "MODE #chan +o victim");
			admin.say(BOT, "!deop #chan victim");
			watcher.expect(BOT + "!", "MODE #chan -o victim");
			admin.say(BOT, "!kick #chan victim go away now");
			watcher.expect(BOT + "!", "KICK #chan victim :go away now");
			victim.join("#chan");
			admin.say(BOT, "!kick #chan victim");
			watcher.expect(BOT + "!", "KICK #chan victim");
			admin.say(BOT, "!kick #chan admin");
			admin.expect("NOTICE admin :A logged in user cannot be kicked.");
			admin.say(BOT, "!ban #chan *!*@bad.example");
			watcher.expect(BOT + "!", "MODE #chan +b *!*@bad.example");
			admin.say(BOT, "!unban #chan *!*@bad.example");
			watcher.expect(BOT + "!", "MODE #chan -b *!*@bad.example");
		}
	}

	@Test
	public void joinPartAndNick() throws Exception {
		try (IrcClient other = new IrcClient("other")) {
			other.join("#other");
			admin.say(BOT, "!join #other");
			other.expect(":" + BOT + "!", "JOIN :#other");
			admin.say(BOT, "!part #other");
			other.expect(":" + BOT + "!", "PART #other");
			admin.say(BOT, "!nick ChanBot2");
			watcher.expect(":" + BOT + "!", "NICK :ChanBot2");
			admin.say("ChanBot2", "!nick " + BOT);
			watcher.expect(":ChanBot2!", "NICK :" + BOT);
		}
	}

	@Test
	public void kickedBotRejoins() throws Exception {
		try (IrcClient kicker = new IrcClient("kicker")) {
			kicker.join("#kick");
			admin.say(BOT, "!op #kick kicker");
			kicker.expect("MODE #kick +o kicker");
			kicker.send("KICK #kick " + BOT + " :out");
			kicker.expect(":" + BOT + "!", "JOIN :#kick");
		}
	}

	@Test
	public void reconnectLeavesAndComesBack() {
		admin.say(BOT, "!reconnect");
		watcher.expect(":" + BOT + "!", "QUIT");
		watcher.expect(":" + BOT + "!", "JOIN :#chan");
	}

	@Test
	public void commandsAndHelp() {
		admin.say(BOT, "!commands");
		String commands = admin.expect("NOTICE admin :Commands you can use: check, players,");
		assertTrue(commands, commands.endsWith(", reconnect"));
		watcher.say("#chan", "!commands");
		commands = watcher.expect("NOTICE watcher :Commands you can use: check, players, commands, login, item");
		assertTrue(commands, !commands.contains("gmlist") && !commands.contains("reconnect"));
		watcher.say("#chan", "!help zone");
		watcher.expect("PRIVMSG #chan :!zone <id|name|\"exact name\"> - Shows a zone's id and name.");
		watcher.say("#chan", "!help reload");
		watcher.expect("PRIVMSG #chan :There is no command reload that you can use.");
	}

	@Test
	public void changecmdAppliesAtOnceAndIsSaved() throws Exception {
		admin.ask(BOT, "!changecmd spell alias sp", "Alias sp added to spell.");
		watcher.say("#chan", "!help sp");
		watcher.expect("PRIVMSG #chan :!spell <id|name|\"exact name\"> - Shows a spell's id and name. (aliases: sp)");
		admin.ask(BOT, "!changecmd spell level 3", "spell is now level 3.");
		watcher.say("#chan", "!sp 133");
		watcher.expect("NOTICE watcher :You are not allowed to use this command.");
		admin.ask(BOT, "!changecmd spell disable", "spell is now disabled.");
		watcher.say("#chan", "!spell 133");
		watcher.expect("NOTICE watcher :Unknown or disabled command: spell");
		String saved = Files.readString(dir.resolve("bot_commands.properties"));
		assertTrue(saved, saved.contains("\nspell 3 d (sp) \n"));
		admin.ask(BOT, "!changecmd spell enable", "spell is now enabled.");
		admin.ask(BOT, "!changecmd changecmd disable", "The changecmd command cannot be disabled.");
		admin.ask(BOT, "!changecmd login level 0", "The login command cannot be changed.");
		admin.ask(BOT, "!changecmd nothing level 0", "nothing is not a command.");
	}

	@Test
	public void reloadRereadsTheCommandLevels() throws Exception {
		Files.writeString(dir.resolve("bot_commands.properties"), "map 4\n");
		admin.ask(BOT, "!reload", "Settings reloaded.");
		watcher.say("#chan", "!map 1");
		watcher.expect("NOTICE watcher :You are not allowed to use this command.");
	}
}
