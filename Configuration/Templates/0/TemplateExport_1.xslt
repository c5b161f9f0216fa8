<?xml version="1.0" encoding="UTF-8"?>
<!-- Default text export of form 0: the separator in <config>, then the rows, written to
     Export/TemplateExport_1_<date and time>.txt under the working directory
     (described by TemplateExport_1.xsd, which "SGBAutoExport -1" writes). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="/">
        <xsl:result-document href="Export/TemplateExport_1_{format-dateTime(current-dateTime(), '[Y0001][M01][D01][H01][m01][s01]')}.txt" method="xml" indent="yes">
            <table>
                <config>
                    <separator>;</separator>
                </config>
                <xsl:copy-of select="table/row" copy-namespaces="no"/>
            </table>
        </xsl:result-document>
    </xsl:template>
</xsl:stylesheet>
