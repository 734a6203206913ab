<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the audit report query from the request's parameters (start, size, user, eventType,
     startDate, endDate) and, for one object's history, the handle of the object. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:local="urn:local">
  <xsl:output method="text"/>
  <xsl:param name="handle" select="''"/>

  <xsl:template match="/">
    <xsl:variable name="p" select="/parameters/query"/>
    <xsl:variable name="filters" as="xs:string*">
      <xsl:if test="string($p[@name = 'user'])">
        <xsl:sequence select="concat('?triggeringUser = Handle:', tokenize($p[@name = 'user'], '-')[last()])"/>
      </xsl:if>
      <xsl:if test="string($p[@name = 'eventType'])">
        <xsl:sequence select="concat('?eventType = ', local:literal($p[@name = 'eventType']))"/>
      </xsl:if>
      <xsl:if test="string($p[@name = 'startDate'])">
        <xsl:sequence select="concat('?triggerTime &gt;= ', local:literal($p[@name = 'startDate']))"/>
      </xsl:if>
      <xsl:if test="string($p[@name = 'endDate'])">
        <xsl:sequence select="concat('?triggerTime &lt;= ', local:literal($p[@name = 'endDate']))"/>
      </xsl:if>
    </xsl:variable>
    <xsl:text>#sparqlGenQueryName "falcon.audit.report"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Audit: &lt;http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX User: &lt;com.cymelia.xcm.elf.User/&gt;
SELECT ?hit ?eventID ?eventType ?triggerHandle ?triggerTime ?triggeringUser ?username WHERE {
</xsl:text>
    <xsl:if test="$handle != ''">
      <xsl:value-of select="concat('  BIND( Handle:', tokenize($handle, '-')[last()], ' AS ?hit )&#10;')"/>
    </xsl:if>
    <xsl:text>  ?hit Audit:eventID ?eventID .
  ?hit Audit:eventType ?eventType .
  ?hit Audit:triggerHandle ?triggerHandle .
  ?hit Audit:triggerTime ?triggerTime .
  ?hit Audit:triggeringUser ?triggeringUser .
  OPTIONAL { ?triggeringUser User:username ?username . }
</xsl:text>
    <xsl:if test="exists($filters)">
      <xsl:value-of select="concat('  FILTER( ', string-join($filters, ' &amp;&amp; '), ' )&#10;')"/>
    </xsl:if>
    <xsl:text>}
ORDER BY DESC(?triggerTime)
</xsl:text>
    <xsl:value-of select="concat('OFFSET ', local:number($p[@name = 'start'], 0), ' LIMIT ', local:number($p[@name = 'size'], 500), '&#10;')"/>
  </xsl:template>

  <!-- a SPARQL string literal -->
  <xsl:function name="local:literal">
    <xsl:param name="value"/>
    <xsl:sequence select="concat('&quot;', replace(string($value), '([&quot;\\])', '\\$1'), '&quot;')"/>
  </xsl:function>

  <!-- a whole number, or the default -->
  <xsl:function name="local:number">
    <xsl:param name="value"/>
    <xsl:param name="default"/>
    <xsl:sequence select="if (string($value) castable as xs:integer) then xs:integer($value) else $default"/>
  </xsl:function>
</xsl:stylesheet>
