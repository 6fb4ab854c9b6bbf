-- Stand-in for the game server's databases: the realm (realmd), character (characters) and world
-- (mangos) databases with only the tables and columns the bot's queries read, a few sample rows,
-- and the bot's database user. Loaded by stubs/start; safe to load again (it recreates the tables).

CREATE DATABASE IF NOT EXISTS realmd;
CREATE DATABASE IF NOT EXISTS characters;
CREATE DATABASE IF NOT EXISTS mangos;

CREATE USER IF NOT EXISTS 'mangobot'@'localhost' IDENTIFIED BY 'mangobot';
CREATE USER IF NOT EXISTS 'mangobot'@'127.0.0.1' IDENTIFIED BY 'mangobot';
GRANT SELECT ON realmd.* TO 'mangobot'@'localhost', 'mangobot'@'127.0.0.1';
GRANT SELECT ON characters.* TO 'mangobot'@'localhost', 'mangobot'@'127.0.0.1';
GRANT SELECT ON mangos.* TO 'mangobot'@'localhost', 'mangobot'@'127.0.0.1';

-- Realm database: accounts and bans
USE realmd;
DROP TABLE IF EXISTS account, account_banned;
CREATE TABLE account (
  id INT UNSIGNED NOT NULL PRIMARY KEY,
  username VARCHAR(32) NOT NULL,
  gmlevel TINYINT UNSIGNED NOT NULL DEFAULT 0,
  online TINYINT NOT NULL DEFAULT 0,
  last_ip VARCHAR(30) NOT NULL DEFAULT '0.0.0.0',
  last_login DATETIME NULL
);
CREATE TABLE account_banned (
  id INT UNSIGNED NOT NULL,
  unbandate BIGINT NOT NULL,
  active TINYINT NOT NULL DEFAULT 1
);
INSERT INTO account VALUES
  (1, 'ALDRIC', 0, 1, '127.0.0.1', '2026-12-01 10:00:00'),
  (2, 'BRENNA', 0, 0, '127.0.0.2', '2026-11-20 18:30:00'),
  (3, 'GMZED', 3, 1, '127.0.0.3', '2026-12-15 08:00:00'),
  (4, 'MORDO', 0, 0, '127.0.0.4', NULL);
-- MORDO is banned until 2030-01-01 00:00:00 UTC
INSERT INTO account_banned VALUES (4, 1893456000, 1);

-- Character database. `data` holds space-separated fields: the level at field 34, the money in
-- copper at 1397 and the honor at 1498.
USE characters;
DROP TABLE IF EXISTS characters, character_inventory, character_queststatus, guild, guild_member, guild_rank;
CREATE TABLE characters (
  guid INT UNSIGNED NOT NULL PRIMARY KEY,
  account INT UNSIGNED NOT NULL,
  name VARCHAR(12) NOT NULL,
  race TINYINT UNSIGNED NOT NULL,
  class TINYINT UNSIGNED NOT NULL,
  data LONGTEXT NOT NULL,
  map INT UNSIGNED NOT NULL DEFAULT 0,
  zone INT UNSIGNED NOT NULL DEFAULT 0,
  totaltime INT UNSIGNED NOT NULL DEFAULT 0,
  online TINYINT NOT NULL DEFAULT 0,
  gmstate TINYINT NOT NULL DEFAULT 0
);
CREATE TABLE character_inventory (guid INT UNSIGNED NOT NULL, item_template INT UNSIGNED NOT NULL);
CREATE TABLE character_queststatus (guid INT UNSIGNED NOT NULL, quest INT UNSIGNED NOT NULL, status INT UNSIGNED NOT NULL);
CREATE TABLE guild (guildid INT UNSIGNED NOT NULL PRIMARY KEY, name VARCHAR(255) NOT NULL, leaderguid INT UNSIGNED NOT NULL);
CREATE TABLE guild_member (guildid INT UNSIGNED NOT NULL, guid INT UNSIGNED NOT NULL, `rank` INT UNSIGNED NOT NULL);
CREATE TABLE guild_rank (guildid INT UNSIGNED NOT NULL, rid INT UNSIGNED NOT NULL, rname VARCHAR(255) NOT NULL);
-- guid, account, name, race, class, level, money, honor, map, zone, played seconds, online, gm on
INSERT INTO characters
  SELECT guid, account, name, race, class,
    CONCAT(REPEAT('0 ', 34), level, ' ', REPEAT('0 ', 1362), money, ' ', REPEAT('0 ', 100), honor),
    map, zone, totaltime, online, gmstate
  FROM (
    SELECT 1 guid, 1 account, 'Aldric' name, 1 race, 1 class, 60 level, 1234567 money, 150 honor, 0 map, 1519 zone, 90061 totaltime, 1 online, 0 gmstate
    UNION ALL SELECT 2, 1, 'Grukk', 2, 3, 42, 50000, 20, 1, 1637, 3600, 1, 0
    UNION ALL SELECT 3, 2, 'Brenna', 4, 11, 55, 900000, 300, 1, 141, 7200, 0, 0
    UNION ALL SELECT 4, 3, 'Zed', 1, 8, 70, 99999999, 999, 0, 1519, 500, 1, 1
    UNION ALL SELECT 5, 4, 'Mordo', 5, 5, 10, 100, 0, 0, 1497, 60, 0, 0
  ) AS rows_;
INSERT INTO character_inventory VALUES (1, 2589), (3, 2589), (4, 2589), (2, 25);
INSERT INTO character_queststatus VALUES (1, 33, 1), (3, 33, 1), (4, 33, 1), (2, 7, 0);
INSERT INTO guild VALUES (1, 'Mango Knights', 1), (2, 'Mango Traders', 2);
INSERT INTO guild_member VALUES (1, 1, 0), (1, 3, 1), (2, 2, 0);
INSERT INTO guild_rank VALUES (1, 0, 'Guild Master'), (1, 1, 'Member'), (2, 0, 'Guild Master');

-- World database: templates, spawns, loot, game events and instances
USE mangos;
DROP TABLE IF EXISTS item_template, creature_template, gameobject_template, quest_template, creature, gameobject,
  creature_loot_template, gameobject_loot_template, item_loot_template, game_event, game_event_creature,
  game_event_gameobject, instance_template;
CREATE TABLE item_template (entry INT UNSIGNED NOT NULL PRIMARY KEY, name VARCHAR(255) NOT NULL);
CREATE TABLE creature_template (entry INT UNSIGNED NOT NULL PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE gameobject_template (entry INT UNSIGNED NOT NULL PRIMARY KEY, name VARCHAR(100) NOT NULL, data1 INT UNSIGNED NOT NULL DEFAULT 0);
CREATE TABLE quest_template (entry INT UNSIGNED NOT NULL PRIMARY KEY, Title TEXT);
CREATE TABLE creature (guid INT UNSIGNED NOT NULL PRIMARY KEY, id INT UNSIGNED NOT NULL, map INT UNSIGNED NOT NULL,
  position_x FLOAT NOT NULL, position_y FLOAT NOT NULL, position_z FLOAT NOT NULL, spawntimesecs INT UNSIGNED NOT NULL);
CREATE TABLE gameobject LIKE creature;
CREATE TABLE creature_loot_template (entry INT UNSIGNED NOT NULL, item INT UNSIGNED NOT NULL, ChanceOrQuestChance FLOAT NOT NULL);
CREATE TABLE gameobject_loot_template LIKE creature_loot_template;
CREATE TABLE item_loot_template LIKE creature_loot_template;
CREATE TABLE game_event (entry INT UNSIGNED NOT NULL PRIMARY KEY, start_time DATETIME NOT NULL, end_time DATETIME NOT NULL,
  occurence BIGINT UNSIGNED NOT NULL, length BIGINT UNSIGNED NOT NULL, description VARCHAR(255));
CREATE TABLE game_event_creature (guid INT UNSIGNED NOT NULL, event SMALLINT NOT NULL);
CREATE TABLE game_event_gameobject (guid INT UNSIGNED NOT NULL, event SMALLINT NOT NULL);
CREATE TABLE instance_template (map INT UNSIGNED NOT NULL PRIMARY KEY, levelMin TINYINT UNSIGNED NOT NULL,
  levelMax TINYINT UNSIGNED NOT NULL, maxPlayers TINYINT UNSIGNED NOT NULL, reset_delay INT UNSIGNED NOT NULL);
INSERT INTO item_template VALUES (25, 'Worn Shortsword'), (1251, 'Linen Bandage'), (2589, 'Linen Cloth'),
  (2770, 'Copper Ore'), (4306, 'Silk Cloth'), (4338, 'Mageweave Cloth'), (19019, 'Thunderfury, Blessed Blade of the Windseeker');
INSERT INTO creature_template VALUES (6, 'Kobold Vermin'), (68, 'Stormwind City Guard'), (299, 'Young Wolf');
INSERT INTO gameobject_template VALUES (1731, 'Copper Vein', 1502), (2843, 'Battered Chest', 2264);
INSERT INTO quest_template VALUES (7, 'Kobold Camp Cleanup'), (33, 'Wolves Across the Border');
INSERT INTO creature VALUES (1001, 68, 0, -8913.23, 554.633, 93.7944, 300), (1002, 68, 0, -8900, 560, 94, 300),
  (1003, 68, 0, -8890, 570, 95, 300), (1004, 68, 0, -8880, 580, 96, 300), (1005, 6, 0, -9000, -100, 60, 90),
  (1006, 299, 1, -2350, -380, -9, 300);
INSERT INTO gameobject VALUES (5001, 1731, 0, -8900, 600, 95, 600);
INSERT INTO creature_loot_template VALUES (6, 2589, 35.5), (299, 2589, 20), (68, 19019, 0.5), (6, 25, 0);
INSERT INTO gameobject_loot_template VALUES (1502, 2770, 100);
INSERT INTO game_event VALUES
  (1, '2026-06-21 00:00:00', '2030-12-31 00:00:00', 525600, 20160, 'Midsummer Fire Festival'),
  (2, '2026-01-01 00:00:00', '2030-12-31 00:00:00', 40320, 10080, 'Darkmoon Faire (Elwynn)'),
  (3, '2026-01-15 00:00:00', '2030-12-31 00:00:00', 40320, 10080, 'Darkmoon Faire (Mulgore)');
INSERT INTO game_event_creature VALUES (1001, 1), (1002, 1);
INSERT INTO game_event_gameobject VALUES (5001, 1);
INSERT INTO instance_template VALUES (36, 10, 20, 10, 0), (409, 60, 60, 40, 604800);
