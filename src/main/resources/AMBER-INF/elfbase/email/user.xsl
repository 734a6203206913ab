<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for one user ($handle) with its name and e-mail address, or for the users
     that have one e-mail address ($emailAddress). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle" select="''"/>
  <xsl:param name="emailAddress" select="''"/>

  <xsl:template match="/">
    <xsl:text>#sparqlGenQueryName "elfbase.user"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX User: &lt;com.cymelia.xcm.elf.User/&gt;
SELECT ?hit ?username ?givenName ?familyName ?emailAddress WHERE {
</xsl:text>
    <xsl:choose>
      <xsl:when test="$handle != ''">
        <xsl:value-of select="concat('  BIND( Handle:', tokenize($handle, '-')[last()], ' AS ?hit )&#10;')"/>
        <xsl:text>  OPTIONAL { ?hit User:emailAddress ?emailAddress . }&#10;</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat('  ?hit User:emailAddress &quot;', replace($emailAddress, '([&quot;\\])', '\\$1'), '&quot; .&#10;')"/>
        <xsl:text>  OPTIONAL { ?hit User:emailAddress ?emailAddress . }&#10;</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:text>  OPTIONAL { ?hit User:username ?username . }
  OPTIONAL { ?hit User:givenName ?givenName . }
  OPTIONAL { ?hit User:familyName ?familyName . }
}
</xsl:text>
  </xsl:template>
</xsl:stylesheet>
