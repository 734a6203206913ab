<?xml version="1.0" encoding="UTF-8"?>
<!--
  Localizes the Kolvir schema for SchemaCache: of the elements that stand in several languages
  (siblings of one name with xml:lang), only the one in the requested locale (or its language) is
  kept, else the one in the default locale (or its language), else the first.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="locale" select="'en'"/>
  <xsl:param name="defaultLocale" select="'en'"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*[@xml:lang]">
    <xsl:variable name="versions" select="../*[node-name(.) = node-name(current())][@xml:lang]"/>
    <xsl:variable name="chosen" select="($versions[lang(replace($locale, '_', '-'))],
        $versions[lang(substring-before(concat($locale, '_'), '_'))],
        $versions[lang(replace($defaultLocale, '_', '-'))],
        $versions[lang(substring-before(concat($defaultLocale, '_'), '_'))], $versions)[1]"/>
    <xsl:if test=". is $chosen">
      <xsl:copy>
        <xsl:apply-templates select="@*|node()"/>
      </xsl:copy>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
