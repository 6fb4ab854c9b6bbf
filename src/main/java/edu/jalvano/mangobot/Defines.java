/*
 * Converts numeric game identifiers to text and back: map and zone ids to names, race and class
 * ids to plain or localized names, and map coordinates to a zone through per-map bounding-box
 * tables. getZoneID and convertToClientCoords scan the same ZONE_0, ZONE_1 and ZONE_530 tables
 * with the same first-match test, so row order decides which box wins where boxes overlap. Race
 * and class name lookups try fixed English spellings first and then fall back to strings from
 * Localization. The class also formats copper amounts and second counts as short strings and
 * checks channel-name prefixes, all through static members of a class that cannot be instantiated.
 */
package edu.jalvano.mangobot;

/**
 * This is a set of defines and helper functions for mangobot.
 **/
public class Defines {
	/**
	 * Private so the class is never instantiated; every member is reached statically.
	 */
	private Defines() {

	}

	public static int OFFSET_LEVEL = 0x22;

	/**
	 * The trailing comment calls this amount copper, which is the unit parseMoney expects as its
	 * input.
	 */
	public static int OFFSET_GOLD = 0x575; // "gold" aka "copper"
	public static int OFFSET_HONOR = 0x5DA;

	/**
	 * Columns as getZoneID reads them: [0] upper y bound, [1] lower y bound, [2] upper x bound,
	 * [3] lower x bound, [4] zone id from ZONE_NAMES, all for map 0. Bounds are exclusive and the
	 * first matching row wins. So each city row must stay ahead of the zone whose box holds it:
	 * Stormwind's box (x -9175..-8279, y 37..1381) lies inside Elwynn Forest's (x -10254..-7940, y
	 * -1935..1535), and Undercity and Ironforge likewise lie inside Tirisfal Glades and Dun
	 * Morogh.
	 */
	private static final int ZONE_0[][] = {
			{ 873, -86, 1878, 1238, 1497 }, // Undercity
			{ 1381, 37, -8279, -9175, 1519 }, // Stormwind
			{ -714, -1504, -4569, -5097, 1537 }, // Ironforge
			{ 1802, -3123, -3877, -7160, 1 }, // Dun Morogh
			{ -2079, -4567, -5890, -7548, 3 }, // Badlands
			{ 833, -1867, -9717, -11517, 10 }, // Duskwood
			{ -1242, -4592, -10567, -12800, 4 }, // Blasted Lands
			{ -2223, -4517, -9621, -11150, 8 }, // Swamp of Sorrows
			{ -390, -4525, -2148, -4904, 11 }, // Wetlands
			{ 1535, -1935, -7940, -10254, 12 }, // Elwynn Forest
			{ 417, -3883, 3367, 500, 28 }, // Western Plaguelands
			{ 2221, -4160, -11169, -15423, 33 }, // Stranglethorn Vale
			{ 783, -2017, 1500, -367, 36 }, // Alterac Mountains
			{ -1994, -4752, -4488, -6327, 38 }, // Loch Modan
			{ 3017, -483, -9400, -11733, 40 }, // Westfall
			{ -833, -3333, -9867, -11533, 41 }, // Deadwind Pass
			{ -1571, -3742, -8575, -10023, 44 }, // Redridge Mountains
			{ -867, -4467, -133, -2533, 45 }, // Arathi Highlands
			{ -267, -3196, -7031, -8983, 46 }, // Burning Steppes
			{ -1575, -5425, 1467, -1100, 47 }, // Hinterlands
			{ -323, -2554, -6100, -7588, 51 }, // Searing Gorge
			{ 3033, -1485, 3838, 825, 85 }, // Tirisfal Glades
			{ 3450, -750, 1667, -1133, 130 }, // Silverpine Forest
			{ -2185, -6056, 3800, 1219, 139 }, // Eastern Plaguelands
			{ 1067, -2133, 400, -1733, 267 } // Hillsbrad Foothills

	};

	/**
	 * Same column layout and first-match rule as ZONE_0, for map 1. Thunder Bluff and Darnassus
	 * lie inside the Mulgore and Teldrassil boxes, so the cities must stay ahead of those zones,
	 * and Mulgore's box lies inside The Barrens', so Mulgore must stay ahead of The Barrens.
	 */
	private static final int ZONE_1[][] = {
			{ -3681, -5083, 2274, 1338, 1637 }, // Orgrimmar
			{ 517, -527, -850, -1546, 1638 }, // Thunder Bluff
			{ 2938, 1880, 10238, 9533, 1657 }, // Darnassus
			{ 533, -3167, -5967, -8433, 490 }, // Un'Goro
			{ -1962, -7250, 1808, -1717, 14 }, // Durotar
			{ -975, -6225, -2033, -5533, 15 }, // Dustwallow Marsh
			{ -3277, -8348, 5342, 1960, 16 }, // Azshara
			{ 2048, -3090, -273, -3698, 215 }, // Mulgore
			{ 2623, -7510, 1612, -5144, 17 }, // The Barrens
			{ 3815, -1277, 11831, 8438, 141 }, // Teldrassil
			{ 2942, -3608, 8333, 3967, 148 }, // Darkshore
			{ 1700, -4067, 4673, 829, 331 }, // Ashenvale
			{ 5442, -1508, -2367, -7000, 357 }, // Feralas
			{ 1642, -4108, 7133, 3300, 361 }, // Felwood
			{ -433, -4833, -3967, -6900, 400 }, // Thousand Needles
			{ 4233, -262, 452, -2546, 405 }, // Desolace
			{ 3246, -1638, 2917, -340, 406 }, // Stonetalon Mountains
			{ -219, -7119, -5875, -10475, 440 }, // Tanaris
			{ -1381, -3690, 8492, 6952, 493 }, // Moonglade
			{ -317, -7417, 8533, 3800, 618 }, // Winterspring
			{ 2538, -946, -5958, -8281, 1377 }// Silithus
	};

	/**
	 * Same column layout and first-match rule for map 530. Silvermoon, The Exodar and Shattrath
	 * City lie inside the Eversong Woods, Azuremyst and Terokkar Forest boxes, which is why the
	 * three cities come first.
	 */
	private static final int ZONE_530[][] = {
			{ -6401, -7612, 10154, 9347, 3487 }, // Silvermoon
			{ -11066, -12123, -3610, -4314, 3557 }, // The Exodar
			{ 6135, 4829, -1474, -2345, 3703 }, // Shattrath City
			{ -4488, -9412, 11042, 7758, 3430 }, // Eversong Woods
			{ -5283, -8583, 8267, 6067, 3433 }, // Ghostlands
			{ 5540, 375, 1481, -1962, 3483 }, // Hellfire Peninsula
			{ 10296, 4771, 42, -3642, 3518 }, // Nagrand
			{ 7083, 1683, -1000, -4600, 3519 }, // Terokkar Forest
			{ 4225, -1275, -1948, -5615, 3520 }, // Shadowmoon Valley
			{ 9475, 4448, 1935, -1417, 3521 }, // Zangarmarsh
			{ 8846, 3421, 4408, 792, 3522 }, // Blade's Edge Mountains
			{ 5483, -92, 5456, 1740, 3523 }, // Netherstorm
			{ -10500, -14571, -2794, -5508, 3524 }, // Azuremyst
			{ -10075, -13338, -758, -2933, 3525 }, // Bloodmyst
			{ -5302, -8629, 13561, 11350, 4080 } // Isle of Quel'Danas
	};

	/**
	 * Pairs of zone id, held as a decimal string, and display name, searched linearly by
	 * getZoneName. Every zone id in column 4 of the three box tables has an entry here. Ids are
	 * unique but names can repeat, as The Great Sea does under 207, 214 and 332. Each id must stay
	 * parseable by Integer.parseInt, because the lookup parses every entry it passes and a bad one
	 * throws NumberFormatException.
	 */
	public static final String[][] ZONE_NAMES = { { "1", "Dun Morogh" },
			{ "3", "Badlands" }, { "4", "Blasted Lands" },
			{ "8", "Swamp of Sorrows" }, { "10", "Duskwood" },
			{ "11", "Wetlands" }, { "12", "Elwynn Forest" },
			{ "14", "Durotar" }, { "15", "Dustwallow Marsh" },
			{ "16", "Azshara" }, { "17", "The Barrens" },
			{ "21", "Kul Tiras" }, { "22", "Programmer Isle" },
			{ "25", "Blackrock Mountain" }, { "28", "Western Plaguelands" },
			{ "30", "Nine" }, { "33", "Stranglethorn Vale" },
			{ "36", "Alterac Mountains" }, { "38", "Loch Modan" },
			{ "40", "Westfall" }, { "41", "Deadwind Pass" },
			{ "44", "Redridge Mountains" }, { "45", "Arathi Highlands" },
			{ "46", "Burning Steppes" }, { "47", "The Hinterlands" },
			{ "51", "Searing Gorge" }, { "65", "Reuse Me 3" },
			{ "66", "Reuse Me 6" }, { "67", "Reuse Me 5" },
			{ "85", "Tirisfal Glades" }, { "130", "Silverpine Forest" },
			{ "139", "Eastern Plaguelands" }, { "141", "Teldrassil" },
			{ "148", "Darkshore" }, { "151", "Designer Island" },
			{ "170", "Lordamere Lake" }, { "206", "UNUSED Westfall" },
			{ "207", "The Great Sea" }, { "208", "Unused Ironcladcove" },
			{ "209", "Shadowfang Keep" }, { "210", "Reuse Me 2" },
			{ "214", "The Great Sea" }, { "215", "Mulgore" },
			{ "267", "Hillsbrad Foothills" }, { "268", "Azshara Crater" },
			{ "269", "Dun Algaz" }, { "276", "UNUSED Stonewrought Pass" },
			{ "293", "Thoradin's Wall" }, { "296", "South Seas UNUSED" },
			{ "308", "The Forbidding Sea" }, { "330", "Thandol Span" },
			{ "331", "Ashenvale" }, { "332", "The Great Sea" },
			{ "357", "Feralas" }, { "361", "Felwood" },
			{ "377", "Southfury River" }, { "394", "Darrowmere Lake UNUSED" },
			{ "400", "Thousand Needles" }, { "405", "Desolace" },
			{ "406", "Stonetalon Mountains" }, { "408", "Gillijim's Isle" },
			{ "409", "Island of Doctor Lapidis" }, { "440", "Tanaris" },
			{ "457", "The Veiled Sea" }, { "490", "Un'Goro Crater" },
			{ "491", "Razorfen Kraul" }, { "493", "Moonglade" },
			{ "495", "DELETE ME" }, { "616", "Hyjal" }, { "618", "Winterspring" },
			{ "676", "Outland" }, { "717", "The Stockade" },
			{ "718", "Wailing Caverns" }, { "719", "Blackfathom Deeps" },
			{ "721", "Gnomeregan" }, { "722", "Razorfen Downs" },
			{ "796", "Scarlet Monastery" }, { "876", "GM Island" },
			{ "956", "The Verdant Fields" }, { "1176", "Zul'Farrak" },
			{ "1196", "UNUSEDAlcaz Island" }, { "1337", "Uldaman" },
			{ "1377", "Silithus" }, { "1397", "Emerald Forest" },
			{ "1417", "Sunken Temple" }, { "1477", "The Temple of Atal'Hakkar" },
			{ "1497", "Undercity" }, { "1519", "Stormwind City" },
			{ "1537", "Ironforge" },
			{ "1579", "Unused The Deadmines 002" }, { "1581", "The Deadmines" },
			{ "1583", "Blackrock Spire" }, { "1584", "Blackrock Depths" },
			{ "1637", "Orgrimmar" }, { "1638", "Thunder Bluff" },
			{ "1657", "Darnassus" }, { "1941", "Caverns of Time" },
			{ "1977", "Zul'Gurub" }, { "2017", "Stratholme" },
			{ "2037", "Quel'thalas" }, { "2057", "Scholomance" },
			{ "2100", "Maraudon" }, { "2159", "Onyxia's Lair" },
			{ "2257", "Deeprun Tram" }, { "2280", "UNUSED Stratholme" },
			{ "2366", "The Black Morass" },
			{ "2367", "Old Hillsbrad Foothills" }, { "2437", "Ragefire Chasm" },
			{ "2557", "Dire Maul" }, { "2597", "Alterac Valley" },
			{ "2677", "Blackwing Lair" }, { "2717", "Molten Core" },
			{ "2817", "Reuse Me 4" }, { "2917", "Hall of Legends" },
			{ "2918", "Champions' Hall" }, { "3277", "Warsong Gulch" },
			{ "3358", "Arathi Basin" }, { "3428", "Ahn'Qiraj" },
			{ "3429", "Ruins of Ahn'Qiraj" }, { "3430", "Eversong Woods" },
			{ "3433", "Ghostlands" }, { "3455", "The North Sea" },
			{ "3456", "Naxxramas" }, { "3457", "Karazhan" },
			{ "3459", "City" }, { "3477", "Karazhan *UNUSED*" },
			{ "3478", "Gates of Ahn'Qiraj" }, { "3479", "The Veiled Sea" },
			{ "3483", "Hellfire Peninsula" }, { "3487", "Silvermoon City" },
			{ "3518", "Nagrand" }, { "3519", "Terokkar Forest" },
			{ "3520", "Shadowmoon Valley" }, { "3521", "Zangarmarsh" },
			{ "3522", "Blade's Edge Mountains" },
			{ "3523", "Netherstorm" }, { "3524", "Azuremyst Isle" },
			{ "3525", "Bloodmyst Isle" }, { "3535", "Hellfire Citadel" },
			{ "3537", "REUSE" }, { "3540", "Twisting Nether" },
			{ "3557", "The Exodar" }, { "3562", "Hellfire Ramparts" },
			{ "3605", "Hyjal Past" }, { "3606", "Hyjal Summit" },
			{ "3607", "Serpentshrine Cavern" }, { "3698", "Nagrand Arena" },
			{ "3702", "Blade's Edge Arena" }, { "3703", "Shattrath City" },
			{ "3711", "Reuse Me" }, { "3713", "The Blood Furnace" },
			{ "3714", "The Shattered Halls" }, { "3715", "The Steamvault" },
			{ "3716", "The Underbog" }, { "3717", "The Slave Pens" },
			{ "3789", "Shadow Labyrinth" }, { "3790", "Auchenai Crypts" },
			{ "3791", "Sethekk Halls" }, { "3792", "Mana-Tombs" },
			{ "3805", "Zul'Aman" }, { "3817", "Testing" },
			{ "3820", "Eye of the Storm" }, { "3836", "Magtheridon's Lair" },
			{ "3845", "Tempest Keep" }, { "3847", "The Botanica" },
			{ "3848", "The Arcatraz" }, { "3849", "The Mechanar" },
			{ "3917", "Auchindoun" }, { "3923", "Gruul's Lair" },
			{ "3948", "Brian and Pat Test" }, { "3959", "Black Temple" },
			{ "3968", "Ruins of Lordaeron" },
			{ "4075", "Sunwell Plateau" }, { "4076", "Reuse Me 7" },
			{ "4080", "Isle of Quel'Danas" }, { "4131", "Magisters' Terrace" }

	};

	/**
	 * Same id-string and name layout as ZONE_NAMES, searched by getMapName. Only maps 0, 1 and 530
	 * here also have box tables, so zone lookups work for those three alone.
	 */
	public static final String[][] MAP_NAMES = { { "0", "Eastern Kingdoms" },
			{ "1", "Kalimdor" }, { "13", "Testing" }, { "25", "Scott Test" },
			{ "29", "CashTest" }, { "30", "Alterac Valley" },
			{ "33", "Shadowfang Keep" }, { "34", "Stormwind Stockade" },
			{ "35", "<unused>StormwindPrison" }, { "36", "Deadmines" },
			{ "37", "Azshara Crater" }, { "42", "Collin's Test" },
			{ "43", "Wailing Caverns" }, { "44", "<unused> Monastery" },
			{ "47", "Razorfen Kraul" }, { "48", "Blackfathom Deeps" },
			{ "70", "Uldaman" }, { "90", "Gnomeregan" },
			{ "109", "Sunken Temple" }, { "129", "Razorfen Downs" },
			{ "169", "Emerald Dream" }, { "189", "Scarlet Monastery" },
			{ "209", "Zul'Farrak" }, { "229", "Blackrock Spire" },
			{ "230", "Blackrock Depths" }, { "249", "Onyxia's Lair" },
			{ "269", "Opening of the Dark Portal" }, { "289", "Scholomance" },
			{ "309", "Zul'Gurub" }, { "329", "Stratholme" },
			{ "349", "Maraudon" }, { "369", "Deeprun Tram" },
			{ "389", "Ragefire Chasm" }, { "409", "Molten Core" },
			{ "429", "Dire Maul" }, { "449", "Alliance PVP Barracks" },
			{ "450", "Horde PVP Barracks" },
			{ "451", "Development Land" }, { "469", "Blackwing Lair" },
			{ "489", "Warsong Gulch" }, { "509", "Ruins of Ahn'Qiraj" },
			{ "529", "Arathi Basin" }, { "530", "Outland" },
			{ "531", "Ahn'Qiraj Temple" }, { "532", "Karazhan" },
			{ "533", "Naxxramas" },
			{ "534", "The Battle for Mount Hyjal" },
			{ "540", "Hellfire Citadel: The Shattered Halls" },
			{ "542", "Hellfire Citadel: The Blood Furnace" },
			{ "543", "Hellfire Citadel: Ramparts" },
			{ "544", "Magtheridon's Lair" },
			{ "545", "Coilfang: The Steamvault" },
			{ "546", "Coilfang: The Underbog" },
			{ "547", "Coilfang: The Slave Pens" },
			{ "548", "Coilfang: Serpentshrine Cavern" },
			{ "550", "Tempest Keep" },
			{ "552", "Tempest Keep: The Arcatraz" },
			{ "553", "Tempest Keep: The Botanica" },
			{ "554", "Tempest Keep: The Mechanar" },
			{ "555", "Auchindoun: Shadow Labyrinth" },
			{ "556", "Auchindoun: Sethekk Halls" },
			{ "557", "Auchindoun: Mana-Tombs" },
			{ "558", "Auchindoun: Auchenai Crypts" },
			{ "559", "Nagrand Arena" }, { "560", "The Escape From Durnholde" },
			{ "562", "Blade's Edge Arena" }, { "564", "Black Temple" },
			{ "565", "Gruul's Lair" }, { "566", "Eye of the Storm" },
			{ "568", "Zul'Aman" }, { "572", "Ruins of Lordaeron" },
			{ "580", "The Sunwell" },
			{ "582", "Transport: Rut'theran to Auberdine" },
			{ "584", "Transport: Menethil to Theramore" },
			{ "585", "Magister's Terrace" },
			{ "586", "Transport: Exodar to Auberdine" },
			{ "587", "Transport: Feathermoon Ferry" },
			{ "588", "Transport: Menethil to Auberdine" },
			{ "589", "Transport: Orgrimmar to Grom'Gol" },
			{ "590", "Transport: Grom'Gol to Undercity" },
			{ "591", "Transport: Undercity to Orgrimmar" },
			{ "593", "Transport: Booty Bay to Ratchet" },
			{ "598", "Sunwell Fix (Unused)" } };

	/**
	 * Returns column 4 of the first row whose open box holds (x, y), or -1 for any other map, for
	 * no match, or for a point exactly on a box edge. Example: map 0, x = -8500, y = 500 fails
	 * Undercity on x > 1238, then passes all four Stormwind tests and returns 1519 before the
	 * Elwynn Forest row is reached.
	 */
	public static int getZoneID(final int map, final double x, final double y) {
		switch (map) {
		case 0:
			for (int i = 0; i < ZONE_0.length; i++) {
				if (x < ZONE_0[i][2] && x > ZONE_0[i][3] && ZONE_0[i][1] < y
						&& ZONE_0[i][0] > y) {
					return ZONE_0[i][4];
				}
			}
			break;
		case 1:
			for (int i = 0; i < ZONE_1.length; i++) {
				if (x < ZONE_1[i][2] && x > ZONE_1[i][3] && ZONE_1[i][1] < y
						&& ZONE_1[i][0] > y) {
					return ZONE_1[i][4];
				}
			}
			break;
		case 530:
			for (int i = 0; i < ZONE_530.length; i++) {
				if (x < ZONE_530[i][2] && x > ZONE_530[i][3]
						&& ZONE_530[i][1] < y && ZONE_530[i][0] > y) {
					return ZONE_530[i][4];
				}
			}
			break;
		default:
			break;
		}
		// getZoneName turns this -1 into "Unknown", since no ZONE_NAMES entry has that id.
		return -1;// No matching zone
	}

	/**
	 * Linear scan that parses each id string on every call; ids absent from MAP_NAMES give
	 * "Unknown".
	 */
	public static String getMapName(final int id) {
		for (int i = 0; i < MAP_NAMES.length; i++) {
			if (Integer.parseInt(MAP_NAMES[i][0]) == id) {
				return MAP_NAMES[i][1];
			}
		}

		return "Unknown";
	}

	/**
	 * Same scan over ZONE_NAMES; the first entry whose parsed id equals the argument supplies the
	 * name, and an absent id gives "Unknown".
	 */
	public static String getZoneName(final int id) {
		for (int i = 0; i < ZONE_NAMES.length; i++) {
			if (Integer.parseInt(ZONE_NAMES[i][0]) == id) {
				return ZONE_NAMES[i][1];
			}
		}

		return "Unknown";
	}

	/**
	 * Chains the box lookup into the name lookup, so coordinates outside every box, or on an
	 * unsupported map, yield "Unknown".
	 */
	public static String getZoneName(final int map, final double x,
			final double y) {
		return getZoneName(getZoneID(map, x, y));
	}

	/**
	 * Race ids 1 through 11 each have a name; any other value gives "Unknown". getRaceID maps
	 * these names back to the same ids after lowercasing.
	 */
	public static String getRace(final int num) {
		switch (num) {
		case 1:
			return "Human";
		case 2:
			return "Orc";
		case 3:
			return "Dwarf";
		case 4:
			return "Night Elf";
		case 5:
			return "Undead";
		case 6:
			return "Tauren";
		case 7:
			return "Gnome";
		case 8:
			return "Troll";
		case 9:
			return "Goblin";
		case 10:
			return "Blood Elf";
		case 11:
			return "Draenei";
		default:
			return "Unknown";
		}
	}

	/**
	 * Same id set as getRace, but text comes from Localization keys, and unknown ids use the
	 * shared key Defines.unknown.unknown.
	 */
	public static String getLocalizedRace(final int num) {
		switch (num) {
		case 1:
			return Localization.getString("Defines.race.human");
		case 2:
			return Localization.getString("Defines.race.orc");
		case 3:
			return Localization.getString("Defines.race.dwarf");
		case 4:
			return Localization.getString("Defines.race.nelf");
		case 5:
			return Localization.getString("Defines.race.undead");
		case 6:
			return Localization.getString("Defines.race.tauren");
		case 7:
			return Localization.getString("Defines.race.gnome");
		case 8:
			return Localization.getString("Defines.race.troll");
		case 9:
			return Localization.getString("Defines.race.goblin");
		case 10:
			return Localization.getString("Defines.race.belf");
		case 11:
			return Localization.getString("Defines.race.draenei");
		default:
			return Localization.getString("Defines.unknown.unknown");
		}
	}

	/**
	 * Ids 6 and 10 have no case and fall to "Unknown", as do values outside 1 to 11.
	 */
	public static String getClass(final int num) {
		switch (num) {
		case 1:
			return "Warrior";
		case 2:
			return "Paladin";
		case 3:
			return "Hunter";
		case 4:
			return "Rogue";
		case 5:
			return "Priest";
		case 7:
			return "Shaman";
		case 8:
			return "Mage";
		case 9:
			return "Warlock";
		case 11:
			return "Druid";
		default:
			return "Unknown";
		}
	}

	/**
	 * Mirrors getClass id for id, with each name taken from a Localization key.
	 */
	public static String getLocalizedClass(final int num) {
		switch (num) {
		case 1:
			return Localization.getString("Defines.class.warrior");
		case 2:
			return Localization.getString("Defines.class.paladin");
		case 3:
			return Localization.getString("Defines.class.hunter");
		case 4:
			return Localization.getString("Defines.class.rogue");
		case 5:
			return Localization.getString("Defines.class.priest");
		case 7:
			return Localization.getString("Defines.class.shaman");
		case 8:
			return Localization.getString("Defines.class.mage");
		case 9:
			return Localization.getString("Defines.class.warlock");
		case 11:
			return Localization.getString("Defines.class.druid");
		default:
			return Localization.getString("Defines.unknown.unknown");
		}
	}

	/**
	 * Lowercases first, so matching ignores case; a null argument throws on that call. Besides the
	 * full names it accepts the short forms "night", "nelf", "blood" and "belf". The output of
	 * getRace round-trips: "Night Elf" becomes "night elf" and maps to 4.
	 */
	public static int getRaceID(String race) {
		race = race.toLowerCase();

		if (race.equals("human")) {
			return 1;
		} else if (race.equals("orc")) {
			return 2;
		} else if (race.equals("dwarf")) {
			return 3;
		} else if (race.equals("night elf")) {
			return 4;
		} else if (race.equals("night")) {
			return 4;
		} else if (race.equals("nelf")) {
			return 4;
		} else if (race.equals("undead")) {
			return 5;
		} else if (race.equals("tauren")) {
			return 6;
		} else if (race.equals("gnome")) {
			return 7;
		} else if (race.equals("troll")) {
			return 8;
		} else if (race.equals("goblin")) {
			return 9;
		} else if (race.equals("blood elf")) {
			return 10;
		} else if (race.equals("blood")) {
			return 10;
		} else if (race.equals("belf")) {
			return 10;
		} else if (race.equals("draenei")) {
			return 11;
		} else {

			// No English name matched, so the localized names are tried; that check ignores case,
			// so the lowercasing above does no harm.
			return getLocalizedRaceID(race);
		}
	}

	/**
	 * Compares case-insensitively against each localized race string in id order, so if two keys
	 * share the same text the lower id wins; -1 means no match.
	 */
	public static int getLocalizedRaceID(final String race) {
		if (race.equalsIgnoreCase(Localization.getString("Defines.race.human"))) {
			return 1;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.orc"))) {
			return 2;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.dwarf"))) {
			return 3;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.nelf"))) {
			return 4;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.undead"))) {
			return 5;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.tauren"))) {
			return 6;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.gnome"))) {
			return 7;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.troll"))) {
			return 8;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.goblin"))) {
			return 9;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.belf"))) {
			return 10;
		} else if (race.equalsIgnoreCase(Localization
				.getString("Defines.race.draenei"))) {
			return 11;
		} else {
			return -1;
		}
	}

	/**
	 * Lowercases, then matches the English class names; ids 6 and 10 are never returned, matching
	 * getClass.
	 */
	public static int getClassID(String pClass) {
		pClass = pClass.toLowerCase();
		if (pClass.equals("warrior")) {
			return 1;
		} else if (pClass.equals("paladin")) {
			return 2;
		} else if (pClass.equals("hunter")) {
			return 3;
		} else if (pClass.equals("rogue")) {
			return 4;
		} else if (pClass.equals("priest")) {
			return 5;
		} else if (pClass.equals("shaman")) {
			return 7;
		} else if (pClass.equals("mage")) {
			return 8;
		} else if (pClass.equals("warlock")) {
			return 9;
		} else if (pClass.equals("druid")) {
			return 11;
		} else {

			// English names failed; the localized check below decides, returning -1 when it also
			// fails.
			return getLocalizedClassID(pClass);
		}
	}

	/**
	 * Case-insensitive comparison against each localized class string in id order, first match
	 * wins, -1 otherwise.
	 */
	public static int getLocalizedClassID(final String pClass) {
		if (pClass
				.equalsIgnoreCase(Localization.getString("Defines.class.warrior"))) {
			return 1;
		} else if (pClass.equalsIgnoreCase(Localization
				.getString("Defines.class.paladin"))) {
			return 2;
		} else if (pClass.equalsIgnoreCase(Localization
				.getString("Defines.class.hunter"))) {
			return 3;
		} else if (pClass.equalsIgnoreCase(Localization
				.getString("Defines.class.rogue"))) {
			return 4;
		} else if (pClass.equalsIgnoreCase(Localization
				.getString("Defines.class.priest"))) {
			return 5;
		} else if (pClass.equalsIgnoreCase(Localization
				.getString("Defines.class.shaman"))) {
			return 7;
		} else if (pClass
				.equalsIgnoreCase(Localization.getString("Defines.class.mage"))) {
			return 8;
		} else if (pClass.equalsIgnoreCase(Localization
				.getString("Defines.class.warlock"))) {
			return 9;
		} else if (pClass
				.equalsIgnoreCase(Localization.getString("Defines.class.druid"))) {
			return 11;
		} else {
			return -1;
		}
	}

	/**
	 * getClassID gives a positive id on a match and -1 otherwise, so this is true exactly when
	 * either the English or the localized lookup recognises the name.
	 */
	public static boolean isPlayerClass(final String str) {
		if (getClassID(str) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True exactly when getRaceID matches the name in English or localized form.
	 */
	public static boolean isPlayerRace(final String str) {
		if (getRaceID(str) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The race id goes through getRace and back through getRaceID. Ids 1 to 11 pass, because their
	 * English names are in getRaceID. Any other id becomes "Unknown", which no English name
	 * matches, so it reaches the localized check. Valid ids 1, 3, 4, 7 and 11 are Alliance.
	 */
	public static boolean isAlliance(final int race) {
		if (!isPlayerRace(getRace(race))) {
			return false;
		} else {
			if (race == 1 || race == 3 || race == 4 || race == 7 || race == 11) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Same validity check, then anything valid that isAlliance rejects is Horde: ids 2, 5, 6, 8, 9
	 * and 10, which includes Goblin.
	 */
	public static boolean isHorde(final int race) {
		if (!isPlayerRace(getRace(race))) {
			return false;
		} else {
			if (isAlliance(race)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Splits a copper total at 100 copper per silver and 100 silver per gold. Example: 123456
	 * gives gold 12, silver 34, copper 56, so "12g 34s 56c". Zero parts are dropped, so 10000
	 * gives "1g " with a trailing space; only an exact zero yields "0c".
	 */
	public static String parseMoney(final long totalCopper) {
		if (totalCopper == 0) {
			return "0c";
		}
		final long gold = totalCopper / (100 * 100);
		final long silver = (totalCopper / 100) % 100;
		final long copper = totalCopper % 100;
		return ((gold > 0 ? gold + "g " : "") + (silver > 0 ? silver + "s "
				: "") + (copper > 0 ? copper + "c" : ""));
	}

	/**
	 * Peels off whole days, then hours, minutes and seconds from what remains. Example: 90061 =
	 * 86400 + 3600 + 60 + 1 gives "1d 1h 1m 1s". Zero parts are dropped, so 3600 gives "1h " with
	 * a trailing space; only zero yields "0s".
	 */
	public static String parseTotalTime(final long totalSecs) {
		if (totalSecs == 0) {
			return "0s";
		}
		final long days = totalSecs / (60 * 60 * 24);
		// Hours, minutes and seconds are each below their unit's limit after the day part is
		// removed, so the int casts cannot lose range; only days stays long.
		final int hours = (int) ((totalSecs - (days * 60 * 60 * 24)) / (60 * 60));
		final int mins = (int) ((totalSecs - (days * 60 * 60 * 24) - (hours * 60 * 60)) / (60));
		final int secs = (int) ((totalSecs - (days * 60 * 60 * 24)
				- (hours * 60 * 60) - (mins * 60)));
		return (days > 0 ? days + "d " : "") + (hours > 0 ? hours + "h " : "")
				+ (mins > 0 ? mins + "m " : "") + (secs > 0 ? secs + "s" : "");
	}

	/**
	 * True when the name starts with '#', '&', '+' or '!'; an empty string matches none and
	 * returns false.
	 */
	public static boolean isChannelName(final String name) {
		if (name.startsWith("#") || name.startsWith("&") || name.startsWith("+")
				|| name.startsWith("!")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the point as percentages across its zone's box, in the order {y percent, x percent}.
	 * Note that the arguments come as (x, y, map), whereas getZoneID takes (map, x, y).
	 */
	public static double[] convertToClientCoords(final double x,
			final double y, final int map) {
		int zone[] = null;

		switch (map) {
		case 0:
			for (int i = 0; i < ZONE_0.length; i++) {
				if (x < ZONE_0[i][2] && x > ZONE_0[i][3] && ZONE_0[i][1] < y
						&& ZONE_0[i][0] > y) {
					zone = ZONE_0[i];
					// This break leaves only the for loop, keeping the first matching row; the
					// case's own break below then leaves the switch.
					break;
				}
			}

			break;
		case 1:
			for (int i = 0; i < ZONE_1.length; i++) {
				if (x < ZONE_1[i][2] && x > ZONE_1[i][3] && ZONE_1[i][1] < y
						&& ZONE_1[i][0] > y) {
					zone = ZONE_1[i];
					break;
				}
			}

			break;

		case 530: // Outland
			for (int i = 0; i < ZONE_530.length; i++) {
				if (x < ZONE_530[i][2] && x > ZONE_530[i][3]
						&& ZONE_530[i][1] < y && ZONE_530[i][0] > y) {
					zone = ZONE_530[i];
					break;
				}
			}

			break;

		default:
			break;
		}

		// A matched point lies strictly inside its box, so its percentages are never both exactly
		// 0; {0, 0} therefore signals that no zone was found.
		if (zone == null) {
			return new double[] { 0.0d, 0.0d };
		}

		// Percent position inside the zone's bounding box
		final double xPos = (x - zone[2]) / ((zone[3] - zone[2]) / 100.0d);
		// Both axes are measured from the upper bound toward the lower one, so the box edge at
		// zone[2] or zone[0] is 0 and the edge at zone[3] or zone[1] is 100. Example with the
		// Stormwind row: x = -8727 gives (-8727 + 8279) / ((-9175 + 8279) / 100) = -448 / -8.96 =
		// 50, and y = 709 gives (709 - 1381) / ((37 - 1381) / 100) = -672 / -13.44 = 50.
		final double yPos = (y - zone[0]) / ((zone[1] - zone[0]) / 100.0d);
		// The y percentage is placed first and the x percentage second.
		return new double[] { yPos, xPos };
	}
}
