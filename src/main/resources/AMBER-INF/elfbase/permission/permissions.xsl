<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for the signed-in user's permissions ($permissionList, separated by commas)
     on one object ($handle). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle"/>
  <xsl:param name="permissionList"/>

  <xsl:template match="/">
    <xsl:variable name="object" select="concat('Handle:', tokenize($handle, '-')[last()])"/>
    <xsl:text>#sparqlGenQueryName "elfbase.permissions"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX EffectivePermission: &lt;com.cymelia.xcm.elf.EffectivePermission/&gt;
SELECT ?hit WHERE {
</xsl:text>
    <xsl:for-each select="tokenize($permissionList, '[\s,]+')[. != '']">
      <xsl:value-of select="concat('  ?hit EffectivePermission:', ., ' ', $object, ' .&#10;')"/>
    </xsl:for-each>
    <xsl:text>}&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
