/*
 * Checks the game database commands of a running bot by talking to it over IRC and comparing its
 * answers with fixed rows in the test database. One shared bot starts before all tests with small
 * limits, so the limit messages can be reached with few rows: maxResults=2 for name searches,
 * maxTopResults=3 for top lists and maxGUIDs=4 for spawn lists. A channel user sends public
 * commands and a logged-in admin sends private ones, and each answer is awaited through
 * IrcClient.expect or ask. Two tests start a second bot of their own or query MySQL directly for
 * the bot's open sessions.
 */
package edu.jalvano.mangobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game database commands, against the stand-in rows of stubs/gamedb.sql. */
public class DatabaseTest {
	private static final String BOT = "DbBot";
	private static BotProcess bot;
	private static IrcClient user;
	private static IrcClient admin;

	@BeforeClass
	public static void start() throws Exception {
		// Start waits until the bot has joined #db, so the user who joins below finds it already
		// there.
		bot = BotProcess.start("database", "botName=" + BOT, "channels=#db", "maxResults=2", "maxTopResults=3", "maxGUIDs=4");
		user = new IrcClient("dbuser");
		user.join("#db");
		admin = new IrcClient("admin");
		// The admin never joins #db; logging in by private message is enough for the admin-only
		// commands, whose answers are sent to the admin's nick.
		admin.login(BOT, BotProcess.ADMIN_PASS);
	}

	@AfterClass
	public static void stop() throws Exception {
		user.close();
		admin.close();
		bot.close();
	}


	@Test
	public void playersListsOnlineNonGmCharacters() {
		user.say("#db", "!players");
		user.expect("PRIVMSG #db :Players online (2): Aldric Grukk");
		// Filters combine: with both horde and level 42, only Grukk of the two listed players
		// remains.
		user.say("#db", "!players horde level 42");
		user.expect("PRIVMSG #db :Players online (1): Grukk");
		user.say("#db", "!players level 60");
		user.expect("PRIVMSG #db :Players online (1): Aldric");
	}

	@Test
	public void objectsById() {
		user.say("#db", "!item 2589");
		user.expect("PRIVMSG #db :2589 - Linen Cloth | Owned by 2 character(s)");
		user.say("#db", "!creature 68");
		// With maxGUIDs=4 and exactly four spawns, every GUID is listed and no ellipsis is
		// appended.
		String guids = user.expect("PRIVMSG #db :68 - Stormwind City Guard | 4 spawn(s) | GUIDs: 1001 1002 1003 1004");
		assertFalse(guids, guids.contains("..."));
		user.say("#db", "!gameobject 1731");
		user.expect("PRIVMSG #db :1731 - Copper Vein | 1 spawn(s) | GUIDs: 5001");
		user.say("#db", "!quest 33");
		user.expect("PRIVMSG #db :33 - Wolves Across the Border | Completed by 2 character(s)");
	}

	@Test
	public void searchesByNameAndTheirErrors() {
		user.say("#db", "!item linen");
		user.expect("PRIVMSG #db :Results:");
		user.expect("PRIVMSG #db :1251 - Linen Bandage");
		user.expect("PRIVMSG #db :2589 - Linen Cloth");
		// A quoted exact name gives the single item's details instead of a result list.
		user.say("#db", "!item \"Linen Cloth\"");
		user.expect("PRIVMSG #db :2589 - Linen Cloth | Owned by");
		// cloth matches three items, one more than maxResults=2, so the bot refuses to list them,
		// while linen above matches two and is listed in full.
		user.say("#db", "!item cloth");
		user.expect("PRIVMSG #db :Too many results (3), please be more specific.");
		user.say("#db", "!creature zzz");
		user.expect("PRIVMSG #db :No results.");
		user.say("#db", "!quest 999");
		user.expect("PRIVMSG #db :There is no quest with the id 999.");
		admin.ask(BOT, "!char br", "Character 3: Brenna |");
		admin.ask(BOT, "!guild mango", "1 - Mango Knights");
		admin.ask(BOT, "!acct 99", "There is no account with the id 99.");
		admin.ask(BOT, "!template q 33 nosuch", "There is no field nosuch. Similar fields: None");
		admin.ask(BOT, "!template x 1 name", "Invalid type: x");
		admin.ask(BOT, "!location c abc", "Invalid id: abc");
		admin.ask(BOT, "!loot c 25 6", "The drop chance is not known.");
		admin.ask(BOT, "!loot i 2589", "That item is not looted from there.");
	}

	@Test
	public void infoCountsAccountsAndCharacters() {
		user.say("#db", "!info");
		user.expect("PRIVMSG #db :Accounts: 4 | Characters: 5 (Horde: 2, Alliance: 3) | Online: 3 (Horde: 1, Alliance: 2)");
	}

	@Test
	public void acctShowsCharactersAndBan() {
		admin.ask(BOT, "!acct ald", "Account 1: ALDRIC (online) | Last IP: 127.0.0.1 | Characters: Aldric, Grukk | Played: 1d 2h 1m 1s | Last login: 2026-12-01 10:00:00");
		admin.ask(BOT, "!acct 4", "Account 4: MORDO (offline) | Last IP: 127.0.0.4 | Characters: Mordo | Played: 1m  | Last login:  | Banned until ");
	}

	@Test
	public void charShowsLevelRaceClassGoldAndPlaces() {
		admin.ask(BOT, "!char 1", "Character 1: Aldric | Account: 1 (online) | Level 60 Human Warrior | Gold: 123g 45s 67c | Played: 1d 1h 1m 1s | Honor: 150 | Map: Eastern Kingdoms | Zone: Stormwind City | Guild: Mango Knights");
	}

	@Test
	public void guildShowsLeaderMembersAndRanks() {
		admin.ask(BOT, "!guild 1", "Guild 1: Mango Knights | Leader: Aldric | Members: 2 | Ranks: Guild Master: 1; Member: 1");
	}

	@Test
	public void topListsInOrder() {
		// Each line starts with the character id, not the rank, so in gold order the ids read 1,
		// 3, 2.
		admin.say(BOT, "!top 3 gold");
		admin.expect("PRIVMSG admin :1: Aldric - 123g 45s 67c");
		admin.expect("PRIVMSG admin :3: Brenna - 90g");
		admin.expect("PRIVMSG admin :2: Grukk - 5g");
		admin.ask(BOT, "!top 2-2 accttime", "Account 2: BRENNA - 2h");
		admin.ask(BOT, "!top 1 druid", "3: Brenna - level 55 Druid");
		// Four rows exceed maxTopResults=3, so the list is refused.
		admin.ask(BOT, "!top 4 played", "Too many results (4).");
		admin.ask(BOT, "!top 3 elves", "elves is not a top list.");
	}

	@Test
	public void gmlistShowsOnlineGms() {
		admin.say(BOT, "!gmlist");
		admin.expect("PRIVMSG admin :Online GMs:");
		admin.expect("PRIVMSG admin :Zed - Human Mage in Stormwind City");
	}

	@Test
	public void gmExclusionWithNoGmAccount() throws Exception {
		// These expectations tie minGMLevel=4 to GM exclusion: Zed is then missing from gmlist,
		// appears in the gold list, and counts among Linen Cloth owners, 3 instead of 2.
		try (BotProcess other = BotProcess.start("nogm", "botName=NoGmBot", "channels=#nogm", "minGMLevel=4")) {
			// Login state belongs to each bot process, so the admin logs in again to the second
			// bot.
			admin.login("NoGmBot", BotProcess.ADMIN_PASS);
			admin.ask("NoGmBot", "!gmlist", "None");
			admin.ask("NoGmBot", "!top 1 gold", "4: Zed - 9999g 99s 99c");
			admin.ask("NoGmBot", "!item 2589", "2589 - Linen Cloth | Owned by 3 character(s)");
		}
	}

	@Test
	public void lookupsCloseTheirConnections() throws Exception {
		// Lookups of three different kinds run first, so several code paths have opened and used
		// database connections.
		admin.ask(BOT, "!item \"Linen Cloth\"", "2589 - Linen Cloth");
		admin.ask(BOT, "!acct ald", "Account 1: ALDRIC");
		admin.ask(BOT, "!top 1 gold", "1: Aldric");
		String count = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'mangobot'";
		// Connects to the local MySQL server as root to count the sessions of the bot's database
		// user.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&password=&useSSL=false")) {
			// Starting at -1 makes the loop run at least once; it polls up to 25 times, 200 ms
			// apart, about 5 seconds, for the sessions to close.
			int open = -1;
			for (int i = 0; i < 25 && open != 0; i++) {
				BotProcess.sleep(200);
				try (ResultSet rs = con.createStatement().executeQuery(count)) {
					rs.next();
					open = rs.getInt(1);
				}
			}
			assertEquals(0, open);
		}
	}

	@Test
	public void lootChances() {
		// Without a source type the average is given per source type; with c and no creature id,
		// only the creature average is given.
		admin.ask(BOT, "!loot 2589", "Average drop chance: creatures 27.75%, game objects 0.00%, items 0.00%");
		admin.ask(BOT, "!loot c 2589 6", "Drop chance: 35.50%");
		admin.ask(BOT, "!loot c 19019 68", "Drop chance: 0.50%");
		admin.ask(BOT, "!loot g 2770 1731", "Drop chance: 100.00%");
		admin.ask(BOT, "!loot c 2589", "Average drop chance: 27.75%");
	}

	@Test
	public void locationOfASpawn() {
		admin.ask(BOT, "!location c 1001", "Location: 61.5, 70.8 in Eastern Kingdoms, Stormwind City | Map 0 at X -8913.23 Y 554.63 Z 93.79 | Respawn: 5m");
		admin.ask(BOT, "!location c 1006", "Location: 47.3, 60.6 in Kalimdor, Mulgore | Map 1 at X -2350.00");
	}

	@Test
	public void templateField() {
		admin.ask(BOT, "!template g 1731 data1", "data1 of 1731: 1502");
	}

	@Test
	public void gameeventCounts() {
		admin.ask(BOT, "!gameevent midsummer", "Event 1: Midsummer Fire Festival | Start: 2026-06-21 | End: 2030-12-31 | Every 365d  for 14d  | Game objects: 1 | Creatures: 2");
	}

	@Test
	public void mapWithInstanceData() {
		user.say("#db", "!map 409");
		user.expect("PRIVMSG #db :Map 409: Molten Core | Levels 60-60 | Max players: 40 | Reset: 7d");
	}
}
