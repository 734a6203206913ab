<?xml version="1.0" encoding="UTF-8"?>
<!-- The request of /elf/objects (/request/objects/object) for the one object of a
     /falcon/object request (/request/object). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/request">
    <xsl:copy>
      <xsl:copy-of select="@*, * except object"/>
      <objects>
        <xsl:copy-of select="object"/>
      </objects>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
