/*
 * Answers chat-style lookups against a game server's realm, character and world MySQL databases
 * and returns each answer as a single display string built from Localization messages. Every
 * public method opens its own connections through connectToDB, runs parameterised statements
 * through getResults, formats the rows and closes the connections before returning; no connection
 * is shared between calls. Lookups that take free text try to parse it as a numeric ID first, fall
 * back to a LIKE search on NumberFormatException, and call themselves again with the ID when
 * exactly one row matches. When cfg.includeGM is false, the query builders call getGMAcctIDs and
 * splice the returned account IDs into an `account` NOT IN list.
 */
package edu.jalvano.mangobot;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

/** Handles queries to the MySQL database. */
public class DBHandler
{
  /**
   * Type codes passed as objType or type to pick which template, spawn or loot table a query uses;
   * methods that take one reject values outside the set they support by throwing
   * NumberFormatException.
   */
  public final static int ITEM = 0;
  public final static int CREATURE = 1;
  public final static int GAMEOBJECT = 2;
  public final static int QUEST = 3;
  /**
   * Supplies the connection settings for the three databases and the includeGM, minGMLevel,
   * maxGUIDs and maxResults settings read by the query builders.
   */
  private Config cfg;
  
  public DBHandler(Config config)
  {
    cfg = config;
  }
  
  /** 
   *  Connects to database using supplied information.
   *  @return <code>Connection</code> object to the database, by default autocommit is enabled.
   *  @throws <code>java.sql.SQLException</code> on connection error
   */
  private Connection connectToDB(String host, String user, String pass) throws SQLException
  {
    // All this fancy stuff needs to be changed whenever the driver is changed
    try
    {
      // Loading the class registers the driver with DriverManager; if it is missing the whole
      // process exits with status 0 instead of throwing.
      Class.forName("com.mysql.jdbc.Driver");
    }
    catch(ClassNotFoundException e)
    {
      System.out.println("Error: mysql driver not found");
      System.exit(0);
    }
    
    // Sets a 10-second login timeout on DriverManager itself, so it affects every connection the
    // process opens afterwards, not only this one.
    DriverManager.setLoginTimeout(10);
    
    // host is used as the complete JDBC URL, which is why some callers append a query string such
    // as ?zeroDateTimeBehavior=convertToNull to it.
    return DriverManager.getConnection(host, user, pass);
  }
  
  /**
   * Queries the database using supplied information and returns the result set.
   * Be sure to close the connection before returning with the information!
   * @param con The connection object used to query
   * @param query The query string, with ? in place of parameters
   * @param args The arguments for the query, can be of types: String, int, long
   * @return <code>ResultSet</code> of the query
   * @throws SQLException if the connection is null or closed, or on query error
   */
  private ResultSet getResults(Connection con, String query, Object... args) throws SQLException
  {
    // Checking up front turns a dead connection into an SQLException with a readable message
    // rather than a failure deep inside prepareStatement.
    if(con == null || con.isClosed())
      throw new SQLException("Connection to database was prematurely closed");
    	
    PreparedStatement pstmt = con.prepareStatement(query);
    
    // JDBC parameter indexes start at 1, so the first vararg binds to the first ? in the query,
    // the second to the second, and so on.
    int count = 1;
    for(Object arg : args)
    {
      // Only String, Integer and Long are bound; any other boxed type, for example a Double, stops
      // the query with IllegalArgumentException before it runs.
      if(arg instanceof String)
        pstmt.setString(count, (String)arg);
      else if(arg instanceof Integer)
        pstmt.setInt(count, (Integer)arg);
      else if(arg instanceof Long)
        pstmt.setLong(count, (Long)arg);
      else
        throw new IllegalArgumentException("Unsupported argument class type: "+arg.getClass().getName());
      count++;
    }
    
    // The ResultSet stays tied to con, so callers must read what they need before closing the
    // connection.
    return pstmt.executeQuery();
  }
  
  /**
   * Checks the database connection, and returns the single result of a query from the DB as String array.
   * @return A <code>String</code> array of the first resulting row of the query, or null if no rows found.
   */
  public String[] runSingleQuery(String host, String user, String pass, String query) throws SQLException
  {
    // Takes its connection details as arguments rather than from cfg, so it can reach a database
    // other than the three configured ones.
    Connection con = connectToDB(host, user, pass);
    ResultSet rs = getResults(con, query);
    
    if(rs.next())
    {
      // Column indexes from the metadata are 1-based and the array is 0-based, hence result[i-1];
      // a two-column row fills result[0] and result[1].
      String[] result = new String[rs.getMetaData().getColumnCount()];
      for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        result[i-1] = new String(rs.getBytes(i));
      con.close();
      return result;
    }
    else
    {
      con.close();
      return null;
    }
  }
  
  /**
   * @return An <code>int</code> array of all the account IDs that have a GM level >= the configured minGMLevel */
  private int[] getGMAcctIDs() throws SQLException
  {
    // Account GM levels live in the realm database, so this opens its own realm connection
    // regardless of which database the caller is using.
    Connection con = connectToDB(cfg.realmDBHost, cfg.realmDBUser, cfg.realmDBPass);
    
    // The first query only counts matching accounts so the array can be sized before the IDs are
    // read.
    ResultSet rs = getResults(con, "SELECT COUNT(*) FROM `account` WHERE `gmlevel` >= "+cfg.minGMLevel);
    
    rs.next();
    int[] acctIds = new int[rs.getInt(1)];
    
    // Reuses the same connection for the ID query; the count and ID queries use the same WHERE
    // clause so their row numbers line up.
    rs = getResults(con, "SELECT `id` FROM `account` WHERE `gmlevel` >= "+cfg.minGMLevel);
    
    if(rs.next())
    {
      int i = 0;
      // Fills exactly acctIds.length slots, advancing the cursor after each read; with 3 GM
      // accounts it reads three rows and stores them at indexes 0, 1 and 2.
      while(i < acctIds.length)
      {
        acctIds[i] = rs.getInt(1);
        i++;
        rs.next();
      }
    }
    
    con.close();
    return acctIds;
  }
  
  /**
   * @param  modifier One of {"alliance", "horde", "level", "alliance level", "horde level"}
   * @param  value An <code>int</code> level, used by the level modifiers.
   * @return A <code>String</code> naming the players currently online.
   * @throws <code>java.sql.SQLException</code> on MySQL error.
   */
  public String getOnlinePlayers(String modifier, int value) throws SQLException
  {
    // query fetches the rows to list and countQuery fetches the total for the header; every filter
    // below is appended to both so the two describe the same set of characters.
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    
    String query = "SELECT `name`, `race`, `account` FROM `characters` WHERE `online` = '1'",
      countQuery = "SELECT COUNT(*) FROM `characters` WHERE `online` = '1'";
    
    // A null or unrecognised modifier adds no filter, so every online character is listed.
    if(modifier != null)
    {
      if(modifier.equalsIgnoreCase("alliance"))
      {
        query += " AND `race` IN ('1', '3', '4', '7', '11')";
        countQuery += " AND `race` IN ('1', '3', '4', '7', '11')";
      }
      else if(modifier.equalsIgnoreCase("horde"))
      {
        query += " AND `race` IN ('2', '5', '6', '8', '10')";
        countQuery += " AND `race` IN ('2', '5', '6', '8', '10')";
      }
      else if(modifier.equalsIgnoreCase("level"))
      {
        // The nested SUBSTRING_INDEX picks the space-separated token at zero-based index
        // OFFSET_LEVEL: with `data` = "a b c d" and OFFSET_LEVEL 2, the inner call keeps "a b c"
        // and the outer call with -1 keeps "c". The cast makes the comparison numeric.
        query += " AND CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL + 1)+"), ' ', -1) AS UNSIGNED) = '"+value+"'";
        countQuery += " AND CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL + 1)+"), ' ', -1) AS UNSIGNED) = '"+value+"'";
      }
      else if(modifier.equalsIgnoreCase("alliance level"))
      {
        // The combined modifiers reuse the faction race lists and the level expression from the
        // single modifiers above.
        query += " AND `race` IN ('1', '3', '4', '7', '11') AND CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL + 1)+"), ' ', -1) AS UNSIGNED) = '"+value+"'";
        countQuery += " AND `race` IN ('1', '3', '4', '7', '11') AND CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL + 1)+"), ' ', -1) AS UNSIGNED) = '"+value+"'";
      }
      else if(modifier.equalsIgnoreCase("horde level"))
      {
        query += " AND `race` IN ('2', '5', '6', '8', '10') AND CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL + 1)+"), ' ', -1) AS UNSIGNED) = '"+value+"'";
        countQuery += " AND `race` IN ('2', '5', '6', '8', '10') AND CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL + 1)+"), ' ', -1) AS UNSIGNED) = '"+value+"'";
      }
    }
    
    // Seeding the list with '0' means the NOT IN list is never empty even with no GM accounts;
    // each GM ID is then appended as ", 'id'" and the list closed, giving for example ('0', '5',
    // '9').
    if(!cfg.includeGM)
    {
      int[] gmAccts = getGMAcctIDs();
      query += " AND `account` NOT IN ('0'";
      countQuery += " AND `account` NOT IN ('0'";
      
      for(int i = 0; i < gmAccts.length; i++)
      {
        query += ", '"+gmAccts[i]+"'";
        countQuery += ", '"+gmAccts[i]+"'";
      }
      
      query += ")";
      countQuery += ")";
    }
    
    // Only the listing query is sorted; the count query returns a single number and needs no
    // order.
    query += " ORDER BY `name`";
    
    ResultSet rs = getResults(con, query);
    
    ResultSet rs2 = getResults(con, countQuery);
    rs2.next();
    // The count from the second query decides between the "no players" message and the list, and
    // also feeds the header text.
    int online = rs2.getInt(1);
    
    if(online == 0)
    {
      con.close();
      return Localization.getString("Msgs.players.none");
    }
    else
    {
      String result = Localization.format("Msgs.players.online", online);
      while(rs.next())
      {
        if(Defines.isAlliance(rs.getInt("race")))
          result += ""+rs.getString("name")+", ";
        else
          result += ""+rs.getString("name")+", ";
      }
      
      con.close();
      // Every name is followed by ", ", so cutting the last two characters drops the trailing
      // separator: "A, B, " becomes "A, B".
      return result.substring(0, result.length()-2); // remove last ", "
    }
  }
  
  /**
   * Attempts to find information about the supplied item, GO, NPC, or Quest. */
  public String getObjectInfo(String obj, int objType, boolean exact) throws SQLException
  {
    // Validating the type here means the switch blocks below and getNameQuery, getInfoQuery and
    // getNotFoundMessage always receive one of the four codes.
    if(objType != ITEM && objType != CREATURE && objType != GAMEOBJECT && objType != QUEST)
      throw new NumberFormatException("Invalid type: "+objType);
    
    String result = "";
    
    // Both databases are needed: template names and spawn counts come from the world database,
    // item ownership and quest counts from the character database.
    Connection con = connectToDB(cfg.worldDBHost, cfg.worldDBUser, cfg.worldDBPass);
    Connection con2 = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    
    String countQuery = null, guidQuery = null;
    switch(objType)
    {
      // Item and quest counts join to `characters` so the `account` column is available for the GM
      // filter below.
      case ITEM:
        countQuery = "SELECT COUNT(*) AS `count` FROM `character_inventory` INNER JOIN `characters` ON `characters`.`guid` = `character_inventory`.`guid` WHERE `item_template` = ?";
        break;
      case CREATURE:
        countQuery = "SELECT COUNT(*) AS `count` FROM `creature` WHERE `id` = ?";
        // Only creatures and game objects get a GUID query, capped at cfg.maxGUIDs rows; items and
        // quests leave guidQuery null and show no GUID list.
        guidQuery = "SELECT `guid` FROM `creature` WHERE `id` = ? LIMIT 0,"+cfg.maxGUIDs;
        break;
      case GAMEOBJECT:
        countQuery = "SELECT COUNT(*) AS `count` FROM `gameobject` WHERE `id` = ?";
        guidQuery = "SELECT `guid` FROM `gameobject` WHERE `id` = ? LIMIT 0,"+cfg.maxGUIDs;
        break;
      case QUEST:
        countQuery = "SELECT COUNT(*) AS `count` FROM `character_queststatus` INNER JOIN `characters` ON `characters`.`guid` = `character_queststatus`.`guid` WHERE `quest` = ? AND `status` = '1'";
        break;
    }
    
    // The GM filter only applies to the item and quest counts because only those queries reach
    // character rows; for quests it lands after the status condition.
    if(!cfg.includeGM && (objType == ITEM || objType == QUEST))
    {
      int[] gmAccts = getGMAcctIDs();
      countQuery += " AND `account` NOT IN ('0',";
      
      for(int i = 0; i < gmAccts.length; i++)
        countQuery += "'"+gmAccts[i]+"',";
      
      // Drops the trailing comma left by the loop before closing the list; with no GM accounts
      // "('0'," becomes "('0')".
      countQuery = countQuery.substring(0, countQuery.length()-1)+")";
    }
    
    try
    { // if is number get info by ID
      // A numeric obj means an entry ID; anything else throws NumberFormatException and control
      // jumps to the name search in the catch block.
      int id = Integer.parseInt(obj);
      ResultSet rs = getResults(con, getNameQuery(objType), id);

      if(rs.next())
      {
        // Builds "id - name | count text"; quests store their name in the Title column, the other
        // types in name.
        result = id+" - ";
        if(objType == QUEST)
          result += rs.getString("Title");
        else
          result += rs.getString("name");
        
        result += " | ";
        
        ResultSet rs2;
        
        // Item and quest counts were written against character tables, so they go to con2;
        // creature and game object counts go to the world connection.
        if(objType == ITEM || objType == QUEST)
          rs2 = getResults(con2, countQuery, id);
        else // its NPC or GO
          rs2 = getResults(con, countQuery, id);

        // Stays 0 if the count query returns no row, which also suppresses the GUID list below.
        int count = 0;
        
        if(rs2.next())
          count = rs2.getInt("count");

        switch(objType)
        {
          case ITEM:
            result += Localization.format("Msgs.object.ownedby", count);
            break;
          case CREATURE:
          case GAMEOBJECT:
            result += Localization.format("Msgs.object.spawns", count);
            break;
          case QUEST:
            result += Localization.format("Msgs.object.completedby", count);
        }

        // Lists up to cfg.maxGUIDs spawn GUIDs; "..." marks that more exist, e.g. 30 spawns with
        // maxGUIDs 10 shows ten GUIDs followed by "...".
        if(guidQuery != null && count > 0)
        {
          ResultSet rs3 = getResults(con, guidQuery, id);

          result += " | GUIDs: ";
          while(rs3.next())
            result += rs3.getLong("guid")+" ";

          if(count > cfg.maxGUIDs)
            result += "...";
        }
      }
      else
        result = getNotFoundMessage(objType, id);
    }
    catch(NumberFormatException e)
    { // is not number, search by name
      result = Localization.getString("Msgs.general.results")+"\n";
      // With exact the text is used as the LIKE pattern as given; otherwise it is wrapped in % so
      // it matches anywhere in the name, e.g. "wolf" becomes "%wolf%".
      ResultSet rs = getResults(con, getInfoQuery(objType), exact ? obj : "%"+obj+"%");

      int count = 0;
      while(rs.next())
      {
        result += rs.getString("entry")+" - ";
        if(objType == QUEST)
          result += rs.getString("Title")+"\n";
        else
          result += rs.getString("name")+"\n";
        
        count++;
      }

      // Outcomes by number of matches: none gives the no-results message, one recurses on its
      // entry ID, more than cfg.maxResults gives a too-many message, and anything in between
      // returns the accumulated list at the bottom of the method.
      if(count == 0)
      {
        con.close();
        con2.close();
        return Localization.getString("Msgs.general.noresults");
      }
      else if(count == 1)
      {
        // Moves the cursor back onto the one row read in the loop so its entry can be taken; both
        // connections are closed before the recursive call opens new ones.
        rs.previous();
        String match = rs.getString("entry");
        con.close();
        con2.close();
        // Passing the entry as a string with exact true makes the recursive call take the numeric
        // branch and return full details for that entry.
        return getObjectInfo(match, objType, true);
      }
      else if(count > cfg.maxResults)
      {
        con.close();
        con2.close();
        return Localization.format("Msgs.general.toomanyresults", count);
      }
    }
    
    con.close();
    con2.close();
    return result;
  }
  
  /*
   * @return A <code>String</code> with number of accounts, characters, etc. */
  public String getInfo() throws SQLException
  {
    // Character totals come from the character database; the account total needs a second
    // connection to the realm database further down.
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    
    ResultSet rs = getResults(con, "SELECT COUNT(*) FROM `characters`");
    rs.next();
    int chars = rs.getInt(1);
    
    rs = getResults(con, "SELECT COUNT(*) FROM `characters` WHERE `race` IN ('2', '5', '6', '8', '10')");
    rs.next();
    int numHorde = rs.getInt(1);
    
    rs = getResults(con, "SELECT COUNT(*) FROM `characters` WHERE `online` = '1'");
    rs.next();
    int onlineChars = rs.getInt(1);
    
    rs = getResults(con, "SELECT COUNT(*) FROM `characters` WHERE `race` IN ('2', '5', '6', '8', '10') AND `online` = '1'");
    rs.next();
    int onlineHorde = rs.getInt(1);
    
    Connection con2 = connectToDB(cfg.realmDBHost, cfg.realmDBUser, cfg.realmDBPass);
    rs = getResults(con2, "SELECT COUNT(*) FROM `account`");
    rs.next();
    int accts = rs.getInt(1);
    
    con.close();
    con2.close();
    
    // The other-faction figures are derived by subtraction rather than queried: with 100
    // characters of which 40 match the horde race list, 60 is passed for the other faction, and
    // the online figures are split the same way.
    return Localization.format("Msgs.stats.info", accts, chars, numHorde, chars-numHorde, onlineChars, onlineHorde, onlineChars-onlineHorde);
  }
  
  /**
   * Returns a <code>String</code> containing information about the characters and ban status of the account with the given ID. */
  public String getAcctInfo(String args, boolean exact) throws SQLException
  {
    // zeroDateTimeBehavior=convertToNull makes the MySQL driver return all-zero dates as null,
    // which the last_login check below relies on to print an empty string.
    Connection con = connectToDB(cfg.realmDBHost+"?zeroDateTimeBehavior=convertToNull", cfg.realmDBUser, cfg.realmDBPass);
    String result = "";
    String chars = "", online = ""+Localization.getString("Msgs.general.offline")+"", bandate = "", time = "";
    int count = 0;
    
    try
    {
      // A numeric argument is treated as an account ID; text falls through to the username search
      // in the catch block.
      int id = Integer.parseInt(args);
      ResultSet rs1 = getResults(con, "SELECT `username`, `online`, `last_ip`, `last_login` FROM `account` WHERE `id` = ?", id);
      
      // An unknown ID returns the not-found message before the character database is ever
      // contacted.
      if(!rs1.next())
      {
        con.close();
        return Localization.format("Msgs.account.notfound", id);
      }
      
      if(rs1.getInt("online") == 1)
        online = ""+Localization.getString("Msgs.general.online")+"";
      
      // The character list, played time and ban lookups need the character database, so this
      // connection exists only on the ID path.
      Connection con2 = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
      
      ResultSet rs2 = getResults(con2, "SELECT `name`, `online`, `race` FROM `characters` WHERE `account` = ? ORDER BY `name`", id);
      while(rs2.next())
      {
        if(Defines.isAlliance(rs2.getInt("race")))
          chars += "";
        else
          chars += "";
        
        chars += rs2.getString("name");
        chars += "";
        
        if(rs2.getInt("online") == 1)
          chars += "";
        
        chars += ", ";
        
        count++;
      }
      
      // With no characters the list becomes the localized "none"; otherwise the trailing ", "
      // added after each name is cut off.
      if(count == 0)
        chars = Localization.getString("Msgs.general.none");
      else
        chars = chars.substring(0, chars.length()-2); // remove last ", "
      
      // SUM over the account's characters yields one row even when there are none, so this always
      // reaches parseTotalTime.
      ResultSet rs3 = getResults(con2, "SELECT SUM(`totaltime`) AS `combinedtime` FROM `characters` WHERE `account` = ?", id);
      if(rs3.next())
        time = Defines.parseTotalTime(rs3.getLong("combinedtime"));
      
      ResultSet rs4 = getResults(con, "SELECT `unbandate` FROM `account_banned` WHERE `id` = ? AND `active` = '1'", id);
      if(rs4.next())
        bandate = " | "+Localization.format("Msgs.account.bandate", new Date(rs4.getLong("unbandate")*1000L).toString());
      
      result = Localization.format("Msgs.account.info", id, rs1.getString("username"), online, rs1.getString("last_ip"), chars, time,
        ((rs1.getString("last_login") == null) ? "" : rs1.getString("last_login"))) + bandate;
      
      con.close();
      con2.close();
      return result;
    }
    catch(NumberFormatException e)
    { // is not number, search by name
      result = Localization.getString("Msgs.general.results")+"\n";
      // Same search rules as getObjectInfo: exact uses the text as the pattern, otherwise it is
      // wrapped in %; a single match recurses on its ID.
      ResultSet rs = getResults(con, "SELECT `id`, `username` FROM `account` WHERE `username` LIKE ?", (exact ? args : "%"+args+"%"));

      while(rs.next())
      {
        result += rs.getInt("id")+" - ";
        result += rs.getString("username")+"\n";
        count++;
      }

      if(count == 0)
      {
        con.close();
        return Localization.getString("Msgs.general.noresults");
      }
      else if(count == 1)
      {
        rs.previous();
        String match = rs.getString("id");
        con.close();
        return getAcctInfo(match, true);
      }
      else if(count > cfg.maxResults)
      {
        con.close();
        return Localization.format("Msgs.general.toomanyresults", count);
      }
    }
    
    con.close();
    return result;
  }
  
  /** Get a <code>String</code> with character info for char with the given ID. */
  public String getCharInfo(String args, boolean exact) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    int count = 0;
    
    try
    {
      int id = Integer.parseInt(args);
      // guid is the character ID; `data` holds a space-separated list of values read by offset
      // below.
      ResultSet rs = getResults(con, "SELECT `guid`, `account`, `name`, `data`, `race`, `class`, `map`, `totaltime`, `online`, `zone` FROM `characters` WHERE `guid` = ?", id);
      
      if(!rs.next())
      {
        con.close();
        return Localization.format("Msgs.character.notfound", id);
      }
      
      String online = ""+Localization.getString("Msgs.general.offline")+"";
      // Splitting on single spaces puts each value at the same zero-based index the SQL
      // SUBSTRING_INDEX expressions use, so data[OFFSET_LEVEL] here and the level filter in
      // getOnlinePlayers read the same value.
      String[] data = rs.getString("data").split(" ");
      int lvl, honor;
      long money;
      
      // level, honor and money are read from the space-separated `data` field
      lvl = Integer.parseInt(data[Defines.OFFSET_LEVEL]);
      honor = Integer.parseInt(data[Defines.OFFSET_HONOR]);
      money = Long.parseLong(data[Defines.OFFSET_GOLD]);
      
      if(rs.getInt("online") == 1)
        online = ""+Localization.getString("Msgs.general.online")+"";
      
      String query = "SELECT `name` FROM `guild` AS `g` INNER JOIN `guild_member` AS `gm` ON `g`.`guildid` = `gm`.`guildid` WHERE `gm`.`guid` = ?";
      // A character with no guild_member row gets no guild row back, which the format call below
      // turns into the localized "none".
      ResultSet gName = getResults(con, query, rs.getInt("guid"));
      
      result = Localization.format("Msgs.character.info", rs.getInt("guid"), rs.getString("name"),
        rs.getInt("account"), online, lvl, Defines.getLocalizedRace(rs.getInt("race")),
        Defines.getLocalizedClass(rs.getInt("class")), Defines.parseMoney(money), Defines.parseTotalTime(rs.getInt("totaltime")),
        honor, Defines.getMapName(rs.getInt("map")), Defines.getZoneName(rs.getInt("zone")),
        (gName.next() ? gName.getString("name") : Localization.getString("Msgs.general.none")));
    }
    catch(NumberFormatException e)
    { // is not number, search by name
      result = Localization.getString("Msgs.general.results")+"\n";
      // Searches character names with the same exact-or-wrapped LIKE rule and collapses a single
      // match into a full lookup by guid.
      ResultSet rs = getResults(con, "SELECT `guid`, `name` FROM `characters` WHERE `name` LIKE ?", (exact ? args : "%"+args+"%"));

      while(rs.next())
      {
        result += rs.getInt("guid")+" - ";
        result += rs.getString("name")+"\n";
        count++;
      }

      if(count == 0)
      {
        con.close();
        return Localization.getString("Msgs.general.noresults");
      }
      else if(count == 1)
      {
        rs.previous();
        String match = rs.getString("guid");
        con.close();
        return getCharInfo(match, true);
      }
      else if(count > cfg.maxResults)
      {
        con.close();
        return Localization.format("Msgs.general.toomanyresults", count);
      }
    }
    
    con.close();
    return result;
  }
  
  /**
   * Returns information on the Guild identified by given args.
   */
  public String getGuildInfo(String args, boolean exact) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    int count = 0;
    
    try
    {
      int id = Integer.parseInt(args);
      // A numeric argument selects the guild by ID; the leader, member count and per-rank counts
      // are then fetched by separate queries on the same connection.
      ResultSet info = getResults(con, "SELECT `guildid`, `name`, `leaderguid` FROM `guild` WHERE `guildid` = ?", id);
      
      if(!info.next())
      {
        con.close();
        return Localization.format("Msgs.guild.notfound", id);
      }
      
      String rankNums = "";
      int leaderID = info.getInt("leaderguid");
      
      String query = "SELECT `guid`, `name` FROM `characters` WHERE `guid` = ?";
      ResultSet leader = getResults(con, query, leaderID);
      
      query = "SELECT COUNT(*) AS `count` FROM `guild_member` WHERE `guildid` = ?";
      ResultSet members = getResults(con, query, id);
      
      // Groups the guild's members by rank and joins on both rank and guild ID so each rank name
      // comes from this guild's own rank table.
      query = "SELECT `rname`, COUNT(`guid`) AS `count` FROM `guild_member` AS `gm` INNER JOIN `guild_rank` AS `gr` ON `gm`.`rank` = `gr`.`rid` AND `gm`.`guildid` = `gr`.`guildid` WHERE `gm`.`guildid` = ? GROUP BY `gm`.`rank`";
      ResultSet ranks = getResults(con, query, id);
      
      // Each rank adds "name: count; ", and the last two characters are cut off when formatting:
      // "A: 3; B: 10; " becomes "A: 3; B: 10".
      while(ranks.next())
        rankNums += ranks.getString("rname")+": "+ranks.getInt("count")+"; ";
      
      result = Localization.format("Msgs.guild.info", id, info.getString("name"),
        (leader.next() ? leader.getString("name") : Localization.getString("Msgs.general.none")),
        (members.next() ? members.getInt("count") : 0),
        (rankNums.isEmpty() ? Localization.getString("Msgs.general.none") : rankNums.substring(0, rankNums.length()-2)));
    }
    catch(NumberFormatException e)
    { // is not number, search by name
      result = Localization.getString("Msgs.general.results")+"\n";
      // Searches guild names with the same exact-or-wrapped LIKE rule and collapses a single match
      // into a full lookup by guildid.
      ResultSet rs = getResults(con, "SELECT `guildid`, `name` FROM `guild` WHERE `name` LIKE ?", (exact ? args : "%"+args+"%"));

      while(rs.next())
      {
        result += rs.getInt("guildid")+" - ";
        result += rs.getString("name")+"\n";
        count++;
      }

      if(count == 0)
      {
        con.close();
        return Localization.getString("Msgs.general.noresults");
      }
      else if(count == 1)
      {
        rs.previous();
        String match = rs.getString("guildid");
        con.close();
        return getGuildInfo(match, true);
      }
      else if(count > cfg.maxResults)
      {
        con.close();
        return Localization.format("Msgs.general.toomanyresults", count);
      }
    }
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for players with the highest amount of gold
   */
  public String getTopGold(int start, int numResults) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    // Money is pulled out of `data` with the same token expression as the level filters; the
    // UNSIGNED cast makes the descending sort numeric, so 900 sorts below 1000 instead of above it
    // as text would.
    String query = "SELECT `guid`, `account`, `name`, CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_GOLD+1)+"), ' ', -1) AS UNSIGNED) as `money` FROM `characters`";
    String result = "";
    
    if(!cfg.includeGM)
    {
      int[] gmAccts = getGMAcctIDs();
      // Here the GM filter opens the WHERE clause because the base query has none; the '0' seed
      // and trailing-comma trim work as in getObjectInfo.
      query += " WHERE `account` NOT IN ('0',";
      
      for(int i = 0; i < gmAccts.length; i++)
        query += "'"+gmAccts[i]+"',";
      
      query = query.substring(0, query.length()-1)+")";
    }
    
    // LIMIT start,numResults pages through the ranking: start 10 and numResults 5 returns places
    // 11 to 15.
    query += " ORDER BY `money` DESC LIMIT ?,?";
    
    ResultSet rs = getResults(con, query, start, numResults);
    while(rs.next())
      result += Localization.format("Msgs.top.money", rs.getInt("guid"), rs.getString("name"), Defines.parseMoney(rs.getLong("money")))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for players who have played the highest number of hours.
   */
  public String getTopPlayed(int start, int numResults) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    
    // Ranks all characters by `totaltime`; this method does not read cfg.includeGM, so no GM
    // filter is added.
    String query = "SELECT `guid`, `account`, `name`, `totaltime` FROM `characters` ORDER BY `totaltime` DESC LIMIT ?,?";
    ResultSet rs = getResults(con, query, start, numResults);
    
    while(rs.next())
      result += Localization.format("Msgs.top.played", rs.getInt("guid"), rs.getString("name"), Defines.parseTotalTime(rs.getInt("totaltime")))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for accounts who have played their characters the highest number of hours.
   */
  public String getTopPlayedAccount(int start, int numResults) throws SQLException
  {
    Connection charCon = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    Connection realmCon = connectToDB(cfg.realmDBHost, cfg.realmDBUser, cfg.realmDBPass);
    
    // Sums played time per account in the character database; usernames are then looked up in the
    // realm database, so the two parts run on different connections.
    String query = "SELECT `account`, SUM(`totaltime`) AS `combinedtime` FROM `characters` GROUP BY `account` ORDER BY `combinedtime` DESC LIMIT ?,?";
    String acctQuery = "SELECT `id`, `username` FROM `account` WHERE `id` IN (";
    String idList = "'0'", caseList = "";
    String result = "";
    
    // Maps account ID to its summed time so each realm row can be matched back to its total, since
    // the realm query does not return the time.
    HashMap<Integer, Long> map = new HashMap<Integer, Long>(numResults);
    
    ResultSet rs = getResults(charCon, query, start, numResults);
    
    int count = 1;
    while(rs.next())
    {
      map.put(rs.getInt("account"), rs.getLong("combinedtime"));
      idList += ", '"+rs.getInt("account")+"'";
      // Records each account's ranking position; for accounts 7 then 3 this builds WHEN '7' THEN 1
      // WHEN '3' THEN 2.
      caseList += " WHEN '"+rs.getInt("account")+"' THEN "+count;
      count++;
    }

    // Returning early avoids sending an IN list and a CASE expression with no WHEN branches to the
    // realm database.
    if(map.isEmpty())
    {
      result = Localization.getString("Msgs.top.nonefound");
      charCon.close();
      realmCon.close();
      return result;
    }
    
    // The IN clause does not keep the order of its values, so ORDER BY CASE restores the ranking
    // from the first query.
    ResultSet rs2 = getResults(realmCon, acctQuery+idList+") ORDER BY (CASE `id` "+caseList+" END)");
    
    while(rs2.next())
      result += Localization.format("Msgs.top.account", rs2.getInt("id"), rs2.getString("username"), Defines.parseTotalTime(map.get(rs2.getInt("id"))))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    charCon.close();
    realmCon.close();
    return result;
  }
  
  /**
   * Queries the database for players of the given race with the highest level.
   */
  public String getTopRace(String race, int start, int numResults) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    
    // Level comes from `data` through the same token expression; ties in level are broken by
    // `totaltime`, so of two characters at the same level the one with more played time ranks
    // higher.
    String query = "SELECT `guid`, `account`, `name`, `race`, `totaltime`, CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL+1)+"), ' ', -1) AS UNSIGNED) as `level` FROM `characters`"+
      " WHERE `race` = ?";
    
    if(!cfg.includeGM)
    {
      int[] gmAccts = getGMAcctIDs();
      query += " AND `account` NOT IN ('0',";
      
      for(int i = 0; i < gmAccts.length; i++)
        query += "'"+gmAccts[i]+"',";
      
      query = query.substring(0, query.length()-1)+")";
    }
    
    query += " ORDER BY `level` DESC, `totaltime` DESC LIMIT ?,?";
    
    // The race name is turned into its ID by Defines.getRaceID and bound to the first ?, followed
    // by the two LIMIT values.
    ResultSet rs = getResults(con, query, Defines.getRaceID(race), start, numResults);
    
    while(rs.next())
      result += Localization.format("Msgs.top.race", rs.getInt("guid"), rs.getString("name"), rs.getInt("level"), Defines.getLocalizedRace(rs.getInt("race")))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for players of the given class with the highest level.
   */
  public String getTopClass(String pClass, int start, int numResults) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    
    String query = "SELECT `guid`, `account`, `name`, `class`, `totaltime`, CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL+1)+"), ' ', -1) AS UNSIGNED) as `level` FROM `characters`"+
      " WHERE `class` = ?";
    
    if(!cfg.includeGM)
    {
      int[] gmAccts = getGMAcctIDs();
      query += " AND `account` NOT IN ('0',";
      
      for(int i = 0; i < gmAccts.length; i++)
        query += "'"+gmAccts[i]+"',";
      
      query = query.substring(0, query.length()-1)+")";
    }
    
    query += " ORDER BY `level` DESC, `totaltime` DESC LIMIT ?,?";
    
    // Same as getTopRace but filtered by class, with the class name converted through
    // Defines.getClassID.
    ResultSet rs = getResults(con, query, Defines.getClassID(pClass), start, numResults);
    
    while(rs.next())
      result += Localization.format("Msgs.top.class", rs.getInt("guid"), rs.getString("name"), rs.getInt("level"), Defines.getLocalizedClass(rs.getInt("class")))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for players in the given faction with the highest level.
   */
  public String getTopFaction(boolean isAlliance, int start, int numResults) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    
    String query;
    
    // Picks between the two race lists also used by getOnlinePlayers and getInfo; both branches
    // share the same select list.
    if(isAlliance)
    {
      query = "SELECT `guid`, `account`, `name`, `race`, `class`, `totaltime`, CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL+1)+"), ' ', -1) AS UNSIGNED) as `level` FROM `characters`"+
        " WHERE `race` IN ('1', '3', '4', '7', '11')";
    }
    else //is horde
    {
      query = "SELECT `guid`, `account`, `name`, `race`, `class`, `totaltime`, CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_LEVEL+1)+"), ' ', -1) AS UNSIGNED) as `level` FROM `characters`"+
        " WHERE `race` IN ('2', '5', '6', '8', '10')";
    }
    
    if(!cfg.includeGM)
    {
      int[] gmAccts = getGMAcctIDs();
      query += " AND `account` NOT IN ('0',";
      
      for(int i = 0; i < gmAccts.length; i++)
        query += "'"+gmAccts[i]+"',";
      
      query = query.substring(0, query.length()-1)+")";
    }
    
    query += " ORDER BY `level` DESC, `totaltime` DESC LIMIT ?,?";
    
    // Unlike getTopRace and getTopClass there is no race or class parameter, so only the two LIMIT
    // values are bound.
    ResultSet rs = getResults(con, query, start, numResults);
    
    while(rs.next())
      result += Localization.format("Msgs.top.faction", rs.getInt("guid"), rs.getString("name"), rs.getInt("level"), Defines.getLocalizedRace(rs.getInt("race")), Defines.getLocalizedClass(rs.getInt("class")))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for players with the highest honor.
   */
  public String getTopHonor(int start, int numResults) throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "";
    
    // Honor is read from `data` at Defines.OFFSET_HONOR, the same index getCharInfo uses, and cast
    // so the ranking sorts numerically.
    String query = "SELECT `guid`, `name`, CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(`data`, ' ', "+(Defines.OFFSET_HONOR+1)+"), ' ', -1) AS UNSIGNED) as `honor` FROM `characters`";
    if(!cfg.includeGM)
    {
      int[] gmAccts = getGMAcctIDs();
      query += " WHERE `account` NOT IN ('0',";
      
      for(int i = 0; i < gmAccts.length; i++)
        query += "'"+gmAccts[i]+"',";
      
      query = query.substring(0, query.length()-1)+")";
    }
    query += " ORDER BY `honor` DESC LIMIT ?,?";
    
    ResultSet rs = getResults(con, query, start, numResults);
    
    while(rs.next())
      result += Localization.format("Msgs.top.honor", rs.getInt("guid"), rs.getString("name"), rs.getInt("honor"))+"\n";
    
    if(result.length() == 0)
      result = Localization.getString("Msgs.top.nonefound");
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for any on-line players marked as GM.
   */
  public String getGMList() throws SQLException
  {
    Connection con = connectToDB(cfg.charDBHost, cfg.charDBUser, cfg.charDBPass);
    String result = "Online GMs:\n";
    
    // A character counts as a listed GM only if it is online, has a non-zero `gmstate` and belongs
    // to one of the accounts from getGMAcctIDs.
    String query = "SELECT `name`, `race`, `class`, `zone` FROM `characters` WHERE `online` = '1' AND `gmstate` <> '0' AND ";
    
    int[] gmAccts = getGMAcctIDs();
    // Uses IN rather than NOT IN; the '0' seed keeps the list valid when no GM accounts exist, and
    // the trim after the loop removes the trailing comma.
    query += "`account` IN ('0',";
    
    for(int i = 0; i < gmAccts.length; i++)
      query += "'"+gmAccts[i]+"',";
    
    query = query.substring(0, query.length()-1)+")";
    
    ResultSet rs = getResults(con, query);
    
    int count = 0;
    while(rs.next())
    {
      result += Localization.format("Msgs.gmlist.info", rs.getString("name"),
        Defines.getLocalizedRace(rs.getInt("race")), Defines.getLocalizedClass(rs.getInt("class")),
        Defines.getZoneName(rs.getInt("zone")))+"\n";
      count++;
    }
    
    // With no rows the header line is replaced entirely by the localized "none".
    if(count == 0)
      result = Localization.getString("Msgs.general.none");

    con.close();
    return result;
  }
  
  /**
   * Queries the database for the average chance of the given item being looted from any source.
   * @param id The ID of the item
   */
  public String getLootInfo(int id) throws SQLException
  {
    String result = "";
    
    Connection con = connectToDB(cfg.worldDBHost, cfg.worldDBUser, cfg.worldDBPass);
    // ABS is applied before averaging so negative chance values count by their size; an item
    // absent from the table gives AVG of no rows, SQL NULL, which getDouble reads as 0.
    String query = "SELECT AVG(ABS(`ChanceOrQuestChance`)) AS `chance` FROM `creature_loot_template` WHERE `item` = ?";
    ResultSet rs = getResults(con, query, id);
    
    double cchance = rs.next() ? rs.getDouble("chance") : 0;
    
    query = "SELECT AVG(ABS(`ChanceOrQuestChance`)) AS `chance` FROM `gameobject_loot_template` WHERE `item` = ?";
    rs = getResults(con, query, id);
    
    double gchance = rs.next() ? rs.getDouble("chance") : 0;
    
    query = "SELECT AVG(ABS(`ChanceOrQuestChance`)) AS `chance` FROM `item_loot_template` WHERE `item` = ?";
    rs = getResults(con, query, id);
    
    double ichance = rs.next() ? rs.getDouble("chance") : 0;
    
    // All three averages being 0 cannot tell "no loot rows" from "rows with zero chance", so the
    // count query below decides between the unknown and none messages.
    if(cchance == 0 && gchance == 0 && ichance == 0)
    { // see if it actually drops with 0 percent, or just missing from table
      // Counts the item's rows in each loot table and sums the results; if any table has a row the
      // total is positive and the answer is "unknown" rather than "none".
      query = "SELECT SUM(`count`) AS `total`"+
              " FROM (SELECT COUNT(`item`) AS `count` FROM `creature_loot_template` WHERE `item` = ? "+
              "UNION SELECT COUNT(`item`) AS `count` FROM `gameobject_loot_template` WHERE `item` = ? "+
              "UNION SELECT COUNT(`item`) AS `count` FROM `item_loot_template` WHERE `item` = ?) AS `loot_table`";
      
      rs = getResults(con, query, id, id, id);
      if(rs.next() && rs.getInt("total") > 0)
        result = Localization.getString("Msgs.loot.unknown");
      else 
        result = Localization.getString("Msgs.loot.none");
    }
    else
    {
      result = Localization.format("Msgs.loot.all", cchance, gchance, ichance);
    }
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for the chance of the given item from specific source, or average chance.
   * @param id The ID of the item
   * @param type The source type (ITEM, CREATURE, or GAMEOBJECT)
   * @param typeId The ID of the creature, GO, or item. If 0 then return the average chance from the loot table for any source type.
   */
  public String getLootInfo(int id, int type, int typeId) throws SQLException
  {
    // Quest is rejected because it has no loot table in the switch below.
    if(type != ITEM && type != CREATURE && type != GAMEOBJECT) //quest is not loot source
      throw new NumberFormatException("Invalid type: "+type);
    
    String result = "";
    
    Connection con = connectToDB(cfg.worldDBHost, cfg.worldDBUser, cfg.worldDBPass);
    
    String tableName = null;
    
    switch(type)
    {
      case ITEM:
        tableName = "`item_loot_template`";
        break;
      case CREATURE:
        tableName = "`creature_loot_template`";
        break;
      case GAMEOBJECT:
        tableName = "`gameobject_loot_template`";
        break;
    }
    
    // typeId 0 asks for the average over every source in the chosen table; a non-zero typeId asks
    // about one specific source entry.
    if(typeId == 0)
    {
      String query = "SELECT COUNT(*) AS `count`, AVG(ABS(`ChanceOrQuestChance`)) AS `chance` FROM "+tableName+" WHERE `item` = ?";
      ResultSet rs = getResults(con, query, id);
      
      if(rs.next())
      {
        // Zero rows means the item never appears in this table; rows that exist but average to 0
        // chance give "unknown".
        if(rs.getInt("count") == 0)
          result = Localization.getString("Msgs.loot.none");
        else
        {
          float chance = rs.getFloat("chance");
          if(chance == 0)
            result = Localization.getString("Msgs.loot.unknown");
          else
            result = Localization.format("Msgs.loot.avgchance", String.format("%.2f", rs.getFloat("chance"))+"%");
        }
      }
      else
        throw new SQLException("Empty result set from getting loot info; id: "+id+", type: "+type+", type id: "+typeId);
    }
    else
    {
      if(type == GAMEOBJECT)
      { // get the gameobject loot group template ID
        // Game object loot rows are keyed by the template's data1 value, not by the object entry,
        // so typeId is swapped for it; with no template row typeId is left unchanged.
        ResultSet rs2 = getResults(con, "SELECT `data1` FROM `gameobject_template` WHERE `entry` = ?", typeId);
        
        if(rs2.next())
          typeId = rs2.getInt("data1");
      }
      
      // Expects at most one row per item and source entry; only the first row is read.
      String query = "SELECT ABS(`ChanceOrQuestChance`) AS `chance` FROM "+tableName+" WHERE `item` = ? AND `entry` = ?";
      ResultSet rs = getResults(con, query, id, typeId);
      
      if(rs.next())
      {
        if(rs.getFloat("chance") > 0)
          result = Localization.format("Msgs.loot.chance", String.format("%.2f", rs.getFloat("chance"))+"%");
        else //chance is zero, unknown
          result = Localization.getString("Msgs.loot.unknown");
      }
      else
        result = Localization.getString("Msgs.loot.none");
    }
    
    con.close();
    return result;
  }
  
  /**
   * Queries the database for the location spawn information.
   * @param guid The unique (dbGUID) ID of the spawn
   * @param type The type (CREATURE or GAMEOBJECT) of spawn
   */
  public String getLocationInfo(long guid, int type) throws SQLException
  {
    // Only creature and game object spawns have positions, so the other type codes are rejected.
    if(type != CREATURE && type != GAMEOBJECT)
      throw new NumberFormatException("Invalid type: "+type);
    
    String result = "";
    
    Connection con = connectToDB(cfg.worldDBHost, cfg.worldDBUser, cfg.worldDBPass);
    String tableName = null;
    
    if(type == CREATURE)
      tableName = "`creature`";
    else
      tableName = "`gameobject`";
    
    // guid is a long and is bound with setLong through getResults.
    ResultSet rs = getResults(con, "SELECT `map`, `position_x`, `position_y`, `position_z`, `spawntimesecs` FROM "+tableName+" WHERE `guid` = ?", guid);
    
    if(rs.next())
    {
      // convertToClientCoords returns a two-element array whose values are passed as the first two
      // format arguments, ahead of the map, zone, raw map ID, raw coordinates and respawn time.
      double[] zonexy = Defines.convertToClientCoords(rs.getDouble("position_x"), rs.getDouble("position_y"), rs.getInt("map"));
      
      result += Localization.format("Msgs.location.info",
        zonexy[0], zonexy[1], Defines.getMapName(rs.getInt("map")), Defines.getZoneName(rs.getInt("map"),
        rs.getFloat("position_x"), rs.getFloat("position_y")),
        rs.getInt("map"), rs.getFloat("position_x"), rs.getFloat("position_y"), rs.getFloat("position_z"),
        Defines.parseTotalTime(rs.getLong("spawntimesecs")));
    }
    else
      result += Localization.format("Msgs.location.nonefound", guid);
    
    con.close();
    return result;
  }
  
  /**
   * Queries the template database for a given column name amongst all the columns of the table.
   * @param id The entry ID of the table row
   * @param fieldName The column name
   * @param type The type (ITEM, CREATURE, GAMEOBJECT, or QUEST) of template
   */
  public String getTemplateValue(int id, String fieldName, int type) throws SQLException
  {
    // All four type codes are accepted here because each has a template table in the switch below.
    if(type != CREATURE && type != GAMEOBJECT && type != ITEM && type != QUEST)
      throw new NumberFormatException("Invalid type:"+type);
    
    Connection con = connectToDB(cfg.worldDBHost, cfg.worldDBUser, cfg.worldDBPass);
    String tableName = null;
    
    switch(type)
    {
      case ITEM:
        tableName = "`item_template`";
        break;
      case CREATURE:
        tableName = "`creature_template`";
        break;
      case GAMEOBJECT:
        tableName = "`gameobject_template`";
        break;
      case QUEST:
        tableName = "`quest_template`";
        break;
    }
    
    // A column name cannot be bound as a ? parameter, so fieldName is first compared
    // case-insensitively against the table's real columns before it is placed into the SELECT
    // below.
    ResultSet rs = getResults(con, "SHOW COLUMNS FROM "+tableName);
    
    boolean match = false;
    while(rs.next())
      if(rs.getString("Field").equalsIgnoreCase(fieldName))
      {
        match = true;
        break;
      }
    
    if(!match) // could not find fieldName as exact match
    {
      String result = Localization.format("Msgs.template.notfound", fieldName);
      
      // find all approximate matches for fieldName and return list
      rs = getResults(con, "SHOW COLUMNS FROM "+tableName+" LIKE ?", "%"+fieldName+"%");
      
      int count = 0;
      while(rs.next())
      {
        result += rs.getString("Field")+", ";
        count++;
      }
      
      if(count == 0)
        result += Localization.getString("Msgs.general.none")+"  "; // extra space needed for following substring
      
      con.close();
      return result.substring(0, result.length()-2);
    }
    else
    {
      // Runs only after the column check matched; fieldName is spliced in as given.
      rs = getResults(con, "SELECT `"+fieldName+"` FROM "+tableName+" WHERE `entry` = ?", id);
      if(rs.next())
      {
        // Reads raw bytes and builds a String so any column type can be shown as text.
        String value = new String(rs.getBytes(fieldName));
        con.close();
	  return Localization.format("Msgs.template.info", fieldName, id, value);
      }
      else
      {
        con.close();
        return getNotFoundMessage(type, id);
      }
    }
  }
  
  /**
   * Queries the database for information about the in-game event. 
   */
  public String getGameEventInfo(String args, boolean exact) throws SQLException
  {
    String result = "";
    // zeroDateTimeBehavior=convertToNull turns all-zero event dates into null so the start and end
    // time checks below print an empty string.
    Connection con = connectToDB(cfg.worldDBHost+"?zeroDateTimeBehavior=convertToNull", cfg.worldDBUser, cfg.worldDBPass);
    
    try
    {
      int id = Integer.parseInt(args);
      ResultSet rs = getResults(con, "SELECT `entry`, `start_time`, `end_time`, `occurence`, `length`, `description` FROM `game_event` WHERE `entry` = ?", id);
      
      if(!rs.next())
      {
        con.close();
        return Localization.format("Msgs.event.notfound", id);
      }
      
      // Counts the creatures and game objects attached to the event; a missing row is treated as
      // 0.
      ResultSet rs2 = getResults(con, "SELECT COUNT(*) AS `count` FROM `game_event_creature` WHERE `event` = ?", id);
      int npcCount = rs2.next() ? rs2.getInt("count") : 0;
      
      rs2 = getResults(con, "SELECT COUNT(*) AS `count` FROM `game_event_gameobject` WHERE `event` = ?", id);
      int goCount = rs2.next() ? rs2.getInt("count") : 0;
      
      result += Localization.format("Msgs.event.info", rs.getInt("entry"), rs.getString("description"),
        (rs.getDate("start_time") == null) ? "" : rs.getDate("start_time"),
        (rs.getDate("end_time") == null) ? "" : rs.getDate("end_time"),
        Defines.parseTotalTime(rs.getInt("occurence")*60),
        Defines.parseTotalTime(rs.getInt("length")*60),
        goCount, npcCount);
    }
    catch(NumberFormatException e)
    {
      result = Localization.getString("Msgs.general.results")+" \n";
      // Searches event descriptions with the same exact-or-wrapped LIKE rule and collapses a
      // single match into a full lookup by entry.
      ResultSet rs = getResults(con, "SELECT `entry`, `description` FROM `game_event` WHERE `description` LIKE ?", (exact ? args : "%"+args+"%"));

      int count = 0;
      while(rs.next())
      {
        result += rs.getInt("entry")+" - ";
        result += rs.getString("description")+"\n";
        count++;
      }

      if(count == 0)
      {
        con.close();
        return Localization.getString("Msgs.general.noresults");
      }
      else if(count == 1)
      {
        rs.previous();
        String match = rs.getString("entry");
        con.close();
        return getGameEventInfo(match, true);
      }
      else if(count > cfg.maxResults)
      {
        con.close();
        return Localization.format("Msgs.general.toomanyresults", count);
      }
    }
    
    con.close();
    return result;
  }
  
  /**
   * Gets information about the instance specifically for the map ID.
   */
  public String getInstanceInfo(int id) throws SQLException
  {
    // Returns either an empty string or a fragment starting with " | ", so a caller can append it
    // to a map description whether or not the map is an instance.
    String result = "";
    
    Connection con = connectToDB(cfg.worldDBHost, cfg.worldDBUser, cfg.worldDBPass);
    String query = "SELECT `levelMin`, `levelMax`, `maxPlayers`, `reset_delay` FROM `instance_template` WHERE `map` = ?";
    ResultSet rs = getResults(con, query, id);
    
    if(rs.next())
      result += " | "+Localization.format("Msgs.map.instancedata",
        rs.getInt("levelMin"), rs.getInt("levelMax"), rs.getInt("maxPlayers"),
        Defines.parseTotalTime(rs.getInt("reset_delay")));
    
    con.close();
    return result;
  }
  
  /**
   * @param type One of CREATURE, GAMEOBJECT, ITEM, QUEST
   */
  private String getNameQuery(int type)
  {
    // Quests keep their name in the Title column, which is why getObjectInfo reads Title for QUEST
    // and name for the rest.
    switch(type)
    {
      case ITEM:
        return "SELECT `name` FROM `item_template` WHERE `entry` = ? ";
      case CREATURE:
        return "SELECT `name` FROM `creature_template` WHERE `entry` = ? ";
      case GAMEOBJECT:
        return "SELECT `name` FROM `gameobject_template` WHERE `entry` = ? ";
      case QUEST:
        return "SELECT `Title` FROM `quest_template` WHERE `entry` = ? ";
    }
      
    // Reached only for a type code outside the four cases, since each case returns.
    throw new NumberFormatException("Invalid type: "+type);
  }
  
  /**
   * @param type One of {CREATURE, GAMEOBJECT, ITEM, QUEST}
   */
  private String getInfoQuery(int type)
  {
    // Each query returns `entry` plus the name column, matching the columns getObjectInfo reads in
    // its search loop; the bound value supplies the LIKE pattern.
    switch(type)
    {
      case ITEM:
        return "SELECT `entry`, `name` FROM `item_template` WHERE `name` LIKE ?";
      case CREATURE:
        return "SELECT `entry`, `name` FROM `creature_template` WHERE `name` LIKE ?";
      case GAMEOBJECT:
        return "SELECT `entry`, `name` FROM `gameobject_template` WHERE `name` LIKE ?";
      case QUEST:
        return "SELECT `entry`, `Title` FROM `quest_template` WHERE `Title` LIKE ?";
    }
    
    throw new NumberFormatException("Invalid type: "+type);
  }
  
  /**
   * Returns a <code>String</code> message that says object with specified id could not be found.
   * @param type One of {CREATURE, GAMEOBJECT, ITEM, QUEST}
   * @param id The ID of the object that could not be found.
   */
  private String getNotFoundMessage(int type, int id)
  {
    // Chooses one message key per type; id is passed into the message text.
    switch(type)
    {
      case ITEM:
        return Localization.format("Msgs.notfound.item", id);
      case CREATURE:
        return Localization.format("Msgs.notfound.creature", id);
      case GAMEOBJECT:
        return Localization.format("Msgs.notfound.gameobject", id);
      case QUEST:
        return Localization.format("Msgs.notfound.quest", id);
    }
    
    throw new NumberFormatException("Invalid type: "+type);
  }
}
