<?xml version="1.0" encoding="UTF-8"?>
<!-- A plain stand-in for the program's server, which is not part of this code: the stylesheet of the MYOB export of
     account transactions. One line per transaction, values separated by tabs: date (yyyy-MM-dd), account code,
     account description, amount, kind of transaction and the id of the record it comes from. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/export">
		<xsl:for-each select="AccountTransaction">
			<xsl:value-of select="substring(transactionDate, 1, 10)"/><xsl:text>&#9;</xsl:text>
			<xsl:value-of select="account/accountCode"/><xsl:text>&#9;</xsl:text>
			<xsl:value-of select="translate(account/description, '&#9;&#10;&#13;', '   ')"/><xsl:text>&#9;</xsl:text>
			<xsl:value-of select="amount"/><xsl:text>&#9;</xsl:text>
			<xsl:value-of select="tableName"/><xsl:text>&#9;</xsl:text>
			<xsl:value-of select="foreignRecordId"/><xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
