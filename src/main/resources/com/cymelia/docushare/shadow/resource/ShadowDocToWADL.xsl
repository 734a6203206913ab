<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the resource documentation that WADLAccess gathers (a resources element holding each
  documented resource with its path, methods and implementation) into a WADL application.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://wadl.dev.java.net/2009/02"
    xmlns:dswadl="http://docushare.cymelia.com/2010/04/wadl">

  <xsl:template match="/resources">
    <application>
      <resources base="{@base}">
        <xsl:apply-templates select="resource"/>
      </resources>
    </application>
  </xsl:template>

  <xsl:template match="resource">
    <resource path="{@path}">
      <xsl:copy-of select="@dswadl:*"/>
      <xsl:copy-of select="dswadl:*"/>
      <xsl:apply-templates select="method"/>
    </resource>
  </xsl:template>

  <xsl:template match="method">
    <method name="{@name}">
      <xsl:apply-templates select="request|response"/>
    </method>
  </xsl:template>

  <xsl:template match="request|response">
    <xsl:element name="{local-name()}">
      <xsl:for-each select="descendant-or-self::*/schema[@type = 'rnc']">
        <representation mediaType="application/xml"/>
      </xsl:for-each>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
