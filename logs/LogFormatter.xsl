<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a channel log written by the bot (logs/<channel>.xml) in a browser: each day with its
     entries' time, nick, event and text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/ChannelLog">
    <html>
      <head>
        <title>Log of <xsl:value-of select="@name"/></title>
        <style>
          body { font-family: monospace; }
          td { padding: 0 0.5em; vertical-align: top; }
        </style>
      </head>
      <body>
        <h1>Log of <xsl:value-of select="@name"/></h1>
        <xsl:for-each select="day">
          <h2><xsl:value-of select="@date"/></h2>
          <table>
            <tr><th>Time</th><th>Nick</th><th>Event</th><th>Text</th></tr>
            <xsl:apply-templates select="*"/>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="day/*">
    <tr>
      <td><xsl:value-of select="@time"/></td>
      <td><xsl:value-of select="@nick"/></td>
      <td>
        <xsl:choose>
          <xsl:when test="self::msg">message</xsl:when>
          <xsl:when test="self::join">joined</xsl:when>
          <xsl:when test="self::quit">quit</xsl:when>
          <xsl:when test="self::part">left</xsl:when>
          <xsl:when test="self::nchg">is now known as</xsl:when>
          <xsl:when test="self::kick">kicked <xsl:value-of select="@target"/></xsl:when>
          <xsl:when test="self::ban">banned</xsl:when>
          <xsl:when test="self::unban">unbanned</xsl:when>
          <xsl:when test="self::emote">action</xsl:when>
          <xsl:when test="self::disconnect">disconnected</xsl:when>
          <xsl:otherwise><xsl:value-of select="name()"/></xsl:otherwise>
        </xsl:choose>
      </td>
      <td><xsl:value-of select="."/></td>
    </tr>
  </xsl:template>
</xsl:stylesheet>
