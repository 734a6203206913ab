<?xml version="1.0" encoding="UTF-8"?>
<!-- The schema of one class ($class): the class and the mixins it has. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="class"/>

  <xsl:template match="/classes">
    <xsl:variable name="class" select="class[@name = $class]"/>
    <xsl:copy>
      <xsl:copy-of select="@*, mixin[@name = $class/mixin/@name], $class"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
