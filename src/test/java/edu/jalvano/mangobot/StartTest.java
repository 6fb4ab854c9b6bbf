/*
 * Starts bot processes against an IRC server and checks how their settings shape startup and how
 * the command dispatcher answers. Each test checks this in two ways: through lines seen by
 * separate IrcClient connections, and through lines of the bot's own output.
 */
package edu.jalvano.mangobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Start, settings and command dispatch. */
public class StartTest {

	@Test
	public void identifiesSetsModesAndJoinsWithKeys() throws Exception {
		// The channel gets its key before the bot starts, so the bot's JOIN of #keyed, seen by op,
		// shows that it used the key written after that channel's name.
		try (IrcClient op = new IrcClient("keeper")) {
			op.join("#keyed");
			op.send("MODE #keyed +k sesame");
			op.expect("MODE #keyed +k sesame");
			// The channels setting separates entries with commas and puts a channel's key after a
			// space. The waits below check the login line built from loginType and botPass, and
			// the +i mode from applyModes.
			try (BotProcess bot = BotProcess.start("start", "botName=StartBot", "channels=#open, #keyed sesame",
					"botPass=secret", "loginType=2", "applyModes=+i")) {
				op.expect(":StartBot!", "JOIN", "#keyed");
				bot.waitFor("JOIN :#open");
				bot.waitFor(">>>NICKSERV LOGIN StartBot secret");
				bot.waitFor(" MODE StartBot :+i");
			}
		}
	}

	@Test
	public void missingRequiredSettingEndsTheStart() throws Exception {
		// The bare "server" entry has no value, so the bot should report it and exit with code 0
		// rather than connect.
		BotProcess bot = new BotProcess(BotProcess.workDir("missing", "botName=NoServer", "server"), false);
		assertEquals(0, bot.waitForExit());
		assertTrue(bot.output(), bot.output().contains("Error: Missing value in config file for server"));
	}

	@Test
	public void dispatchAnswersUnknownAndDisabledCommands() throws Exception {
		File dir = BotProcess.workDir("dispatch", "botName=DispBot", "channels=#disp");
		// The commands file lists only "map", and !map is then refused like a command that does
		// not exist, while !zone, absent from the file, still answers.
		Files.writeString(dir.toPath().resolve("bot_commands.properties"), "map 0 d\n");
		try (BotProcess bot = new BotProcess(dir, true); IrcClient user = new IrcClient("user1")) {
			user.join("#disp");
			user.say("#disp", "!nosuch");
			user.expect("NOTICE user1 :Unknown or disabled command: nosuch");
			user.say("#disp", "!map 0");
			user.expect("NOTICE user1 :Unknown or disabled command: map");
			user.say("#disp", "!zone 1519");
			user.expect("PRIVMSG #disp :Zone 1519: Stormwind City");
		}
	}
}
