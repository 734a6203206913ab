<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for the class and class type of one object ($handle) or several
     ($handles, separated by commas or spaces). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle" select="''"/>
  <xsl:param name="handles" select="$handle"/>

  <xsl:template match="/">
    <xsl:text>#sparqlGenQueryName "elfbase.classType"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX BaseClassType: &lt;com.cymelia.xcm.elf.BaseClassType/&gt;
SELECT ?hit ?classType WHERE {
  OPTIONAL { ?hit BaseClassType:classType ?classType . }
</xsl:text>
    <xsl:variable name="hits" select="for $h in tokenize($handles, '[\s,]+')[. != ''] return concat('?hit = Handle:', tokenize($h, '-')[last()])"/>
    <xsl:value-of select="concat('  FILTER( ', string-join($hits, ' || '), ' )&#10;}&#10;')"/>
  </xsl:template>
</xsl:stylesheet>
