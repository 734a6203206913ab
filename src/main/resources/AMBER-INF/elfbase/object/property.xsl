<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for one property ($classOrMixin/$property) of one object ($handle). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle"/>
  <xsl:param name="classOrMixin"/>
  <xsl:param name="property"/>

  <xsl:template match="/">
    <xsl:text>#sparqlGenQueryName "elfbase.property"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
SELECT ?hit ?value WHERE {
</xsl:text>
    <xsl:value-of select="concat('  BIND( Handle:', tokenize($handle, '-')[last()], ' AS ?hit )&#10;')"/>
    <xsl:value-of select="concat('  OPTIONAL { ?hit &lt;', $classOrMixin, '/', $property, '&gt; ?value . }&#10;}&#10;')"/>
  </xsl:template>
</xsl:stylesheet>
