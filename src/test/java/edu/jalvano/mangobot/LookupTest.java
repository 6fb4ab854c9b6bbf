package edu.jalvano.mangobot;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An unknown locale, console input, and the zone and spell lookups. */
public class LookupTest {
	private static BotProcess bot;
	private static IrcClient user;

	@BeforeClass
	public static void start() throws Exception {
		bot = BotProcess.start("lookup", "botName=LookBot", "channels=#look", "locale=xx", "consoleInput=true", "maxResults=3");
		user = new IrcClient("looker");
		user.join("#look");
	}

	@AfterClass
	public static void stop() throws Exception {
		user.close();
		bot.close();
	}

	private static void ask(String command, String answer) {
		user.say("#look", command);
		user.expect(":LookBot!", "PRIVMSG #look :" + answer);
	}

	@Test
	public void unknownLocaleFallsBackToEnglish() throws Exception {
		bot.waitFor("Error loading the locale file (locale_xx.properties), using the default");
		ask("!help check", "!check - Shows the status of the realms.");
	}

	@Test
	public void consoleLinesActOnIrc() throws Exception {
		bot.type("say #look typed text");
		user.expect(":LookBot!", "PRIVMSG #look :typed text");
		bot.type("emote #look nods");
		user.expect(":LookBot!", "PRIVMSG #look :\u0001ACTION nods\u0001");
		bot.type("op #look looker");
		user.expect(":LookBot!", "MODE #look +o looker");
		bot.type("deop #look looker");
		user.expect(":LookBot!", "MODE #look -o looker");
		bot.type("join #look2");
		bot.waitFor("JOIN :#look2");
		bot.type("part #look2");
		bot.waitFor("PART #look2");
		bot.type("kick #look looker go home");
		user.expect(":LookBot!", "KICK #look looker :go home");
		user.join("#look");
	}

	@Test
	public void zoneByIdNameAndExactName() {
		ask("!zone 141", "Zone 141: Teldrassil");
		ask("!zone storm", "Zone 1519: Stormwind City");
		user.expect("PRIVMSG #look :Zone 3523: Netherstorm");
		user.expect("PRIVMSG #look :Zone 3820: Eye of the Storm");
		ask("!zone \"Eye of the Storm\"", "Zone 3820: Eye of the Storm");
		ask("!zone 99999", "There is no zone with the id 99999.");
		ask("!zone qqq", "No results.");
		ask("!zone a", "Too many results (");
	}

	@Test
	public void spellByIdNameAndExactName() {
		ask("!spell 133", "Spell 133: Fireball");
		ask("!spell frostbolt", "Spell 116: Frostbolt");
		ask("!spell 'Blink'", "Spell 1953: Blink");
		ask("!spell \"Fireball\"", "Too many results (4), please be more specific.");
		ask("!spell 7", "There is no spell with the id 7.");
		ask("!spell qqq", "No results.");
	}
}
