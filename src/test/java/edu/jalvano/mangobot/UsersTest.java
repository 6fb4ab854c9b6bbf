/*
 * Runs one bot process and one logged-in admin client, set up once before all tests and closed
 * after them, to check command levels, bot user accounts, ignore, autovoice, greetings and offline
 * messages. The bot and the property files in dir are shared across tests, so tests mostly use
 * nicks of their own. The restart test swaps in a new bot over the same dir and relies on the
 * state the earlier steps saved.
 */
package edu.jalvano.mangobot;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Command levels, bot users, ignore, autovoice, greetings and offline messages. */
public class UsersTest {
	/**
	 * The bot's nick is used both as the private-message target and as the sender prefix expected
	 * on channel lines.
	 */
	private static final String BOT = "UserBot";
	/**
	 * Working directory of the bot's property files, read back by the adduser test and reused when
	 * the bot restarts.
	 */
	private static File dir;
	/**
	 * Not final because the restart test replaces it; stop() closes whichever instance is current.
	 */
	private static BotProcess bot;
	private static IrcClient admin;

	@BeforeClass
	public static void start() throws Exception {
		dir = BotProcess.workDir("users", "botName=" + BOT, "channels=#users");
		// APPEND keeps what workDir already wrote, and adds bot user "member" with password
		// "secret" before the bot reads the file.
		Files.writeString(dir.toPath().resolve("bot_users.properties"), "member=secret\n", StandardOpenOption.APPEND);
		bot = new BotProcess(dir, true);
		admin = new IrcClient("admin");
		admin.join("#users");
		// Commands like !adduser, !ignore and !op are sent by this admin, so it logs in once here
		// for every test.
		admin.login(BOT, BotProcess.ADMIN_PASS);
	}

	@AfterClass
	public static void stop() throws Exception {
		admin.close();
		bot.close();
	}


	@Test
	public void levelsGiveTheirNotices() throws Exception {
		// The four clients stand for the levels under test: pub has nothing, voiced gets +v,
		// chanop gets +o, and member is a logged-in bot user.
		try (IrcClient pub = new IrcClient("pub"); IrcClient voiced = new IrcClient("voiced");
				IrcClient chanop = new IrcClient("chanop"); IrcClient member = new IrcClient("member")) {
			pub.join("#users");
			voiced.join("#users");
			chanop.join("#users");
			pub.say("#users", "!top");
			pub.expect("NOTICE pub :You are not allowed to use this command.");
			pub.say(BOT, "!reload");
			pub.expect("NOTICE pub :You are not allowed to use this command.");
			// Op goes through the bot, and chanop then voices voiced, so channel modes alone set
			// the first two levels.
			admin.say(BOT, "!op #users chanop");
			chanop.expect("MODE #users +o chanop");
			chanop.send("MODE #users +v voiced");
			voiced.expect("MODE #users +v voiced");
			// A syntax reply means the level was accepted: voiced may use !top but not !say, and
			// chanop may use !say but not !acct.
			voiced.say("#users", "!top");
			voiced.expect("NOTICE voiced :Syntax: !top <N|A-B>");
			voiced.say("#users", "!say #users hi");
			voiced.expect("NOTICE voiced :You are not allowed to use this command.");
			chanop.say("#users", "!say #users hello ops");
			chanop.expect(BOT + "!", "PRIVMSG #users :hello ops");
			chanop.say(BOT, "!acct 1");
			chanop.expect("NOTICE chanop :You are not allowed to use this command.");
			// Before login the refusal asks for a log-in, and afterwards !acct passes the level
			// check, while !reload stays refused.
			member.say(BOT, "!acct");
			member.expect("NOTICE member :You must log in to use this command.");
			member.login(BOT, "secret");
			member.say(BOT, "!acct");
			member.expect("NOTICE member :Syntax: !acct <id|name>");
			member.say(BOT, "!reload");
			member.expect("NOTICE member :You are not allowed to use this command.");
		}
	}

	@Test
	public void loginOnlyInPrivateAndLostOnNickChangeAndQuit() throws Exception {
		try (IrcClient user = new IrcClient("member2")) {
			user.join("#users");
			// The nick is switched so it matches the bot user "member".
			user.send("NICK member");
			user.say("#users", "!login secret");
			user.expect("PRIVMSG #users :This command can only be used in a private message.");
			user.say(BOT, "!login wrong");
			user.expect("PRIVMSG member :Wrong password.");
			user.login(BOT, "secret");
			user.say(BOT, "!login secret");
			user.expect("PRIVMSG member :You are already logged in.");
			// Changing nick away and back drops the login, as the next !acct shows.
			user.send("NICK member2");
			user.send("NICK member");
			user.say(BOT, "!acct");
			user.expect("NOTICE member :You must log in to use this command.");
			user.login(BOT, "secret");
		}
		// A fresh connection under the same nick after the old one quit is not logged in.
		try (IrcClient user = new IrcClient("member")) {
			user.say(BOT, "!acct");
			user.expect("NOTICE member :You must log in to use this command.");
		}
		try (IrcClient stranger = new IrcClient("stranger")) {
			stranger.say(BOT, "!login x");
			stranger.expect("PRIVMSG stranger :There is no user stranger.");
		}
	}

	@Test
	public void adduserAndChangepassAreSaved() throws Exception {
		// A second !adduser with a taken name is refused without changing the stored password.
		admin.ask(BOT, "!adduser newbie first", "User added.");
		admin.ask(BOT, "!adduser newbie again", "That user exists already.");
		try (IrcClient newbie = new IrcClient("newbie")) {
			newbie.login(BOT, "first");
			newbie.say(BOT, "!changepass wrong second");
			newbie.expect("PRIVMSG newbie :The old password does not match.");
			newbie.say(BOT, "!changepass first second");
			newbie.expect("PRIVMSG newbie :Password changed.");
		}
		// The changed password must already be in the file, not only in the running bot.
		String users = Files.readString(dir.toPath().resolve("bot_users.properties"));
		assertTrue(users, users.contains("newbie=second"));
	}

	@Test
	public void ignoredUsersGetNoAnswer() throws Exception {
		try (IrcClient pest = new IrcClient("pest")) {
			// The same !ignore command toggles: the first call adds pest, and the second removes
			// it.
			admin.ask(BOT, "!ignore admin", "A superuser cannot be ignored.");
			admin.ask(BOT, "!ignore pest", "pest is now ignored.");
			pest.say(BOT, "!zone 1519");
			// Silence for the whole window shows the ignored user's command got no answer.
			pest.expectNone(3000, "Stormwind");
			admin.ask(BOT, "!ignore pest", "pest is no longer ignored.");
			pest.say(BOT, "!zone 1519");
			pest.expect("PRIVMSG pest :Zone 1519: Stormwind City");
		}
	}

	@Test
	public void autovoiceOnJoinNickChangeAndRefresh() throws Exception {
		// Sent in the channel, the entry applies to #users.
		admin.say("#users", "!autovoice fan");
		admin.expect("PRIVMSG #users :fan will be voiced in #users on join.");
		try (IrcClient fan = new IrcClient("fan")) {
			fan.join("#users");
			fan.expect(BOT + "!", "MODE #users +v fan");
			// Admin needs op to take the voice away, so that !refresh has something to restore.
			admin.say(BOT, "!op #users admin");
			admin.expect("MODE #users +o admin");
			admin.send("MODE #users -v fan");
			admin.say(BOT, "!refresh #users");
			fan.expect(BOT + "!", "MODE #users +v fan");
			// Fan rejoins as fan2 and then takes back "fan", so the voice comes from the nick
			// change, not the join.
			fan.send("PART #users");
			fan.send("NICK fan2");
			fan.join("#users");
			fan.send("NICK fan");
			fan.expect(BOT + "!", "MODE #users +v fan");
		}
	}

	@Test
	public void greetmsgOnJoinUntilDeleted() throws Exception {
		admin.say("#users", "!greetmsg guest Hello guest, welcome back!");
		admin.expect("PRIVMSG #users :Greeting for guest in #users saved.");
		try (IrcClient guest = new IrcClient("guest")) {
			guest.join("#users");
			guest.expect(BOT + "!", "PRIVMSG #users :Hello guest, welcome back!");
			guest.send("PART #users");
			// Removed while guest is out of the channel, so the next join should bring no
			// greeting.
			admin.say("#users", "!delgreetmsg guest");
			admin.expect("PRIVMSG #users :The greeting of guest was removed.");
			guest.join("#users");
			guest.expectNone(3000, "welcome back");
		}
	}

	@Test
	public void offlineMessagesOnJoinAndNickTaken() throws Exception {
		admin.ask(BOT, "!msg " + BOT + " hi", "Messages cannot be left for the bot.");
		admin.ask(BOT, "!msg away Call me back", "Message for away saved.");
		admin.ask(BOT, "!msg nicky See you", "Message for nicky saved.");
		try (IrcClient away = new IrcClient("away"); IrcClient other = new IrcClient("other")) {
			away.join("#users");
			away.expect("PRIVMSG away :You have messages:");
			away.expect("PRIVMSG away :admin: Call me back");
			other.join("#users");
			// Messages for nicky are delivered when other takes that nick, not only on join.
			other.send("NICK nicky");
			other.expect("PRIVMSG nicky :You have messages:");
			other.expect("PRIVMSG nicky :admin: See you");
			// "away" is in #users, so leaving it a message there is refused with a notice.
			admin.say("#users", "!msg away later");
			admin.expect("NOTICE admin :That nick is in this channel.");
		}
	}

	@Test
	public void listsAndUsersSurviveARestart() throws Exception {
		admin.ask(BOT, "!adduser keeper kept", "User added.");
		admin.ask(BOT, "!ignore nuisance", "nuisance is now ignored.");
		admin.ask(BOT, "!msg later Still here", "Message for later saved.");
		admin.say("#users", "!autovoice regular");
		admin.expect("PRIVMSG #users :regular will be voiced");
		admin.say("#users", "!greetmsg regular Hi regular");
		admin.expect("PRIVMSG #users :Greeting for regular in #users saved.");
		// The bot comes back into an empty channel, so that it is its operator again
		admin.send("PART #users");
		// The new process starts on the same dir, so anything checked below must have come back
		// from the files.
		bot.close();
		bot = new BotProcess(dir, true);
		admin.join("#users");
		admin.login(BOT, BotProcess.ADMIN_PASS);
		// The "no longer ignored" answer proves nuisance was still on the list after the restart.
		admin.ask(BOT, "!ignore nuisance", "nuisance is no longer ignored.");
		try (IrcClient keeper = new IrcClient("keeper"); IrcClient regular = new IrcClient("regular");
				IrcClient later = new IrcClient("later")) {
			// Logging in with "kept" proves the user added before the restart was saved.
			keeper.login(BOT, "kept");
			regular.join("#users");
			regular.expect(BOT + "!", "MODE #users +v regular");
			regular.expect(BOT + "!", "PRIVMSG #users :Hi regular");
			later.join("#users");
			// The offline message saved before the restart is delivered on join.
			later.expect("PRIVMSG later :admin: Still here");
		}
	}
}
