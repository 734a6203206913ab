<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for the content of one object ($handle): its ContentBearing properties. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle"/>

  <xsl:template match="/">
    <xsl:text>#sparqlGenQueryName "elfbase.content"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX ContentBearing: &lt;com.cymelia.xcm.elf.ContentBearing/&gt;
SELECT ?hit ?mimetype ?filename ?sizeInBytes ?uri WHERE {
</xsl:text>
    <xsl:value-of select="concat('  BIND( Handle:', tokenize($handle, '-')[last()], ' AS ?hit )&#10;')"/>
    <xsl:text>  OPTIONAL { ?hit ContentBearing:mimetype ?mimetype . }
  OPTIONAL { ?hit ContentBearing:filename ?filename . }
  OPTIONAL { ?hit ContentBearing:sizeInBytes ?sizeInBytes . }
  OPTIONAL { ?hit ContentBearing:uri ?uri . }
}
</xsl:text>
  </xsl:template>
</xsl:stylesheet>
