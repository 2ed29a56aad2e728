<?xml version="1.0" encoding="UTF-8"?>
<!-- A plain stand-in for the program's server, which is not part of this code: the stylesheet of the plain export
     template of each entity. One line of column names, then one line per record, values separated by tabs. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/export">
		<xsl:for-each select="*[1]/*[not(*)]">
			<xsl:if test="position() &gt; 1"><xsl:text>&#9;</xsl:text></xsl:if>
			<xsl:value-of select="name()"/>
		</xsl:for-each>
		<xsl:text>&#10;</xsl:text>
		<xsl:for-each select="*">
			<xsl:for-each select="*[not(*)]">
				<xsl:if test="position() &gt; 1"><xsl:text>&#9;</xsl:text></xsl:if>
				<xsl:value-of select="translate(., '&#9;&#10;&#13;', '   ')"/>
			</xsl:for-each>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
