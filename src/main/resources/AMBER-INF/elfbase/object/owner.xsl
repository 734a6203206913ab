<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for the owner of one object ($handle); the owner is the hit. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle"/>

  <xsl:template match="/">
    <xsl:text>#sparqlGenQueryName "elfbase.owner"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX Owned: &lt;com.cymelia.xcm.elf.Owned/&gt;
SELECT ?owner WHERE {
</xsl:text>
    <xsl:value-of select="concat('  BIND( Handle:', tokenize($handle, '-')[last()], ' AS ?hit )&#10;')"/>
    <xsl:text>  ?hit Owned:owner ?owner .
}
</xsl:text>
  </xsl:template>
</xsl:stylesheet>
