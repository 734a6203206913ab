<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for the number of governance groups that one principal ($handle) belongs
     to, directly or through other groups. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle"/>

  <xsl:template match="/">
    <xsl:text>#sparqlGenQueryName "elfbase.governanceGroups.count"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX Principals: &lt;com.cymelia.xcm.elf.Principals/&gt;
PREFIX Governance: &lt;com.cymelia.xcm.elf.Governance/&gt;
SELECT (count(?group) AS ?hitCount) WHERE {
</xsl:text>
    <xsl:value-of select="concat('  BIND( Handle:', tokenize($handle, '-')[last()], ' AS ?member )&#10;')"/>
    <xsl:text>  ?member Principals:memberOf* ?group .
  ?group Governance:roleName ?roleName .
}
</xsl:text>
  </xsl:template>
</xsl:stylesheet>
