<?xml version="1.0" encoding="UTF-8"?>
<!-- The request of /elf/properties (/request/objects/object[@handle]) for the properties that a
     /object/{handle}/falcon/properties request sets on that object (/request/object). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="handle"/>

  <xsl:template match="/request">
    <xsl:copy>
      <xsl:copy-of select="@*, * except object"/>
      <objects>
        <object handle="{tokenize($handle, '-')[last()]}">
          <xsl:copy-of select="object/(@* except @handle), object/node()"/>
        </object>
      </objects>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
