<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for one object ($handle) or several ($handles, separated by commas or
     spaces) with every property the schema defines; the input is the schema (/elf/schema/classes). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle" select="''"/>
  <xsl:param name="handles" select="$handle"/>

  <xsl:template match="/">
    <xsl:variable name="properties" select="/classes/*[self::class or self::mixin]/property"/>
    <xsl:text>#sparqlGenQueryName "elfbase.object"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
SELECT ?hit</xsl:text>
    <xsl:for-each select="$properties">
      <xsl:value-of select="concat(' ?p', position())"/>
    </xsl:for-each>
    <xsl:text> WHERE {&#10;</xsl:text>
    <xsl:for-each select="$properties">
      <xsl:value-of select="concat('  OPTIONAL { ?hit &lt;', ../@name, '/', @name, '&gt; ?p', position(), ' . }&#10;')"/>
    </xsl:for-each>
    <xsl:variable name="hits" select="for $h in tokenize($handles, '[\s,]+')[. != ''] return concat('?hit = Handle:', tokenize($h, '-')[last()])"/>
    <xsl:value-of select="concat('  FILTER( ', string-join($hits, ' || '), ' )&#10;}&#10;')"/>
  </xsl:template>
</xsl:stylesheet>
