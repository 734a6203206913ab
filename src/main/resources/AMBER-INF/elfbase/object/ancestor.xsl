<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes the search for the ancestors of one object ($handle), only those of one class when
     $class is given, or, with $count, for the number of its descendants. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="handle"/>
  <xsl:param name="class" select="''"/>
  <xsl:param name="count" select="''"/>

  <xsl:template match="/">
    <xsl:variable name="object" select="concat('Handle:', tokenize($handle, '-')[last()])"/>
    <xsl:text>#sparqlGenQueryName "elfbase.ancestor"
BASE &lt;http://localhost:8080/schema/&gt;
PREFIX Handle: &lt;com.cymelia.xcm.elf.handle/&gt;
PREFIX ReferenceRule: &lt;com.cymelia.xcm.elf.ReferenceRule/&gt;
</xsl:text>
    <xsl:choose>
      <xsl:when test="$count != ''">
        <xsl:value-of select="concat('SELECT (count(?descendant) AS ?hitCount) WHERE {&#10;  ?descendant ReferenceRule:ancestor* ', $object, ' .&#10;}&#10;')"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat('SELECT ?ancestor WHERE {&#10;  BIND( ', $object, ' AS ?hit )&#10;  ?hit ReferenceRule:ancestor ?ancestor .&#10;')"/>
        <xsl:if test="$class != ''">
          <xsl:value-of select="concat('  ?ancestor a ''', $class, ''' .&#10;')"/>
        </xsl:if>
        <xsl:text>}&#10;</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
