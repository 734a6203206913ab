<?xml version="1.0" encoding="UTF-8"?>
<!--
  dsconvert (com.cymelia.docushare.cli.impl.DSConvert): turns an XHTML view file into a view
  definition. The document is put under a viewdef element (one that is a viewdef already stays as
  it is), and the XHTML namespace is taken off the elements, as view definitions name theirs plainly.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="local-name(*) = 'viewdef'">
        <xsl:apply-templates select="*"/>
      </xsl:when>
      <xsl:otherwise>
        <viewdef>
          <xsl:apply-templates select="node()"/>
        </viewdef>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates select="@*|node()"/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="@*|comment()|processing-instruction()|text()">
    <xsl:copy/>
  </xsl:template>

</xsl:stylesheet>
