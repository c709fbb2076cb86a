<?xml version="1.0" encoding="UTF-8"?>
<!--
  Shows an XML document verbatim as an HTML fragment, for PrettyXML.writeFancily. Each kind of
  token sits in a span of its own class; xmlverbatim.css styles them.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" indent="no"/>

  <xsl:template match="/">
    <div class="xmlverb-default"><xsl:apply-templates/></div>
  </xsl:template>

  <xsl:template match="*">
    <xsl:text>&lt;</xsl:text>
    <span class="xmlverb-element-name"><xsl:value-of select="name()"/></span>
    <!-- the namespace declarations that are new at this element -->
    <xsl:variable name="parent" select=".."/>
    <xsl:for-each select="namespace::*">
      <xsl:variable name="prefix" select="name()"/>
      <xsl:variable name="uri" select="string(.)"/>
      <xsl:if test="$prefix != 'xml' and not($parent/namespace::*[name() = $prefix and . = $uri])">
        <xsl:text> </xsl:text>
        <span class="xmlverb-ns-name">
          <xsl:text>xmlns</xsl:text>
          <xsl:if test="$prefix != ''">:<xsl:value-of select="$prefix"/></xsl:if>
        </span>
        <xsl:text>="</xsl:text>
        <span class="xmlverb-ns-uri"><xsl:value-of select="."/></span>
        <xsl:text>"</xsl:text>
      </xsl:if>
    </xsl:for-each>
    <xsl:for-each select="@*">
      <xsl:text> </xsl:text>
      <span class="xmlverb-attr-name"><xsl:value-of select="name()"/></span>
      <xsl:text>="</xsl:text>
      <span class="xmlverb-attr-content"><xsl:value-of select="."/></span>
      <xsl:text>"</xsl:text>
    </xsl:for-each>
    <xsl:choose>
      <xsl:when test="node()">
        <xsl:text>&gt;</xsl:text>
        <xsl:apply-templates/>
        <xsl:text>&lt;/</xsl:text>
        <span class="xmlverb-element-name"><xsl:value-of select="name()"/></span>
        <xsl:text>&gt;</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text>/&gt;</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="text()">
    <span class="xmlverb-text"><xsl:value-of select="."/></span>
  </xsl:template>

  <xsl:template match="comment()">
    <span class="xmlverb-comment">&lt;!--<xsl:value-of select="."/>--&gt;</span>
  </xsl:template>

  <xsl:template match="processing-instruction()">
    <span class="xmlverb-pi">&lt;?<xsl:value-of select="concat(name(), ' ', .)"/>?&gt;</span>
  </xsl:template>
</xsl:stylesheet>
