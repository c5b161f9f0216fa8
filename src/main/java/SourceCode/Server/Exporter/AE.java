/*
 * Runs a scheduled data export from PostgreSQL and writes the templates it needs. export() fetches
 * the export jobs for the configured type through PGSQL and runs each job's XML data through every
 * .xslt stylesheet in Configuration/Templates/<form id>. The file each stylesheet writes is then
 * handled by its extension: .xml is kept as written, .xls/.xlsx is flattened to delimited text by
 * the shared GeneralXMLToText stylesheet and converted to a spreadsheet, and any other extension
 * becomes delimited text using the separator in the file's config block. A finished file calls the
 * database finish function and sends a mail, while a failed transformation or commit sends an
 * error mail. The create methods write that shared stylesheet and two XSD templates whose row
 * elements come from the database column list.
 */
package SourceCode.Server.Exporter;

import SourceCode.Server.Exporter.Object.ObjectExport;
import SourceCode.Server.Exporter.Object.ObjectOutputResolver;
import SourceCode.Server.Utils.fileUtils;
import SourceCode.Server.Utils.mail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AE {

    /**
     * Full configuration as passed in; it is also handed to PGSQL, so both read the same settings.
     */
    private final Properties pros;
    private final Properties propsMail;

    /**
     * Database access shared by the create methods and by export(); each call goes through this
     * one instance.
     */
    private final PGSQL pgf;
    private final String postgreSQLUrl;
    private final String postgreSQLSchema;
    private final String postgreSQLUsername;
    private final String postgreSQLPassword;

    /**
     * Resolved to an absolute path once, against the working directory at construction time.
     * export() appends the form id to it to find that form's stylesheets.
     */
    private final String folderExportTemplates;
    /**
     * Shared stylesheet that flattens row XML into delimited text. It is read from disk on every
     * spreadsheet or text export, so edits take effect without a restart.
     */
    private final String xsltGeneralXMLToText;

    private final String mailSMTPSendEnable;
    private final String mailSMTPSendWhen;
    private final String mailSMTPHost;
    private final String mailSMTPPort;
    private final String mailSMTPAuth;
    private final String mailSMTPStarttlsEnable;
    private final String mailSMTPUsername;
    private final String mailSMTPPassword;
    private final String mailSMTPFrom;
    private final String mailSMTPTo;
    private final String mailSMTPSubject;

    /**
     * Lower-cased, so the Export.Type value is matched regardless of its case in the
     * configuration.
     */
    private final String exportType;

    /**
     * Every property read here must be present, because a missing key makes getProperty return
     * null and trim throw NullPointerException. All values are trimmed before use.
     */
    public AE(Properties pros) {
        this.pros = pros;
        this.pgf = new PGSQL(this.pros);
        this.postgreSQLUrl = pros.getProperty("PostgreSQL.Url").trim();
        this.postgreSQLSchema = pros.getProperty("PostgreSQL.Schema").trim();
        this.postgreSQLUsername = pros.getProperty("PostgreSQL.Username").trim();
        this.postgreSQLPassword = pros.getProperty("PostgreSQL.Password").trim();
        this.folderExportTemplates = new File("Configuration" + File.separator + "Templates").getAbsolutePath();
        this.xsltGeneralXMLToText = new File("Configuration" + File.separator + "Templates" + File.separator + "GeneralXMLToText.xslt").getAbsolutePath();
        this.mailSMTPSendEnable = pros.getProperty("Mail.SMTP.Send.Enable").trim();
        this.mailSMTPSendWhen = pros.getProperty("Mail.SMTP.Send.When").trim();
        this.mailSMTPHost = pros.getProperty("Mail.SMTP.Host").trim();
        this.mailSMTPPort = pros.getProperty("Mail.SMTP.Port").trim();
        this.mailSMTPAuth = pros.getProperty("Mail.SMTP.Auth").trim();
        this.mailSMTPStarttlsEnable = pros.getProperty("Mail.SMTP.Starttls.Enable").trim();
        this.mailSMTPUsername = pros.getProperty("Mail.SMTP.Username").trim();
        this.mailSMTPPassword = pros.getProperty("Mail.SMTP.Password").trim();
        this.mailSMTPFrom = pros.getProperty("Mail.SMTP.From").trim();
        this.mailSMTPTo = pros.getProperty("Mail.SMTP.To").trim();
        this.mailSMTPSubject = pros.getProperty("Mail.SMTP.Subject").trim();
        // Copies the mail settings under lower-case "mail.smtp.*" keys; this one object is passed
        // to every mail.send call in the class.
        this.propsMail = new Properties();
        this.propsMail.put("mail.smtp.send.enable", this.mailSMTPSendEnable);
        this.propsMail.put("mail.smtp.send.when", this.mailSMTPSendWhen);
        this.propsMail.put("mail.smtp.host", this.mailSMTPHost);
        this.propsMail.put("mail.smtp.port", this.mailSMTPPort);
        this.propsMail.put("mail.smtp.auth", this.mailSMTPAuth);
        this.propsMail.put("mail.smtp.starttls.enable", this.mailSMTPStarttlsEnable);
        this.propsMail.put("mail.smtp.username", this.mailSMTPUsername);
        this.propsMail.put("mail.smtp.password", this.mailSMTPPassword);
        this.propsMail.put("mail.smtp.from", this.mailSMTPFrom);
        this.propsMail.put("mail.smtp.to", this.mailSMTPTo);
        this.propsMail.put("mail.smtp.subject", this.mailSMTPSubject);
        this.exportType = pros.getProperty("Export.Type").trim().toLowerCase();
    }

    ///// Create //////////////////////////////////////////////////////////////////////////////////// start-Create
    public void createXSDGeneralXMLToText() {
        // Writes the shared stylesheet. It first prints the element names of the first row, then
        // each row's values, with "=~`~=" between fields and a newline between rows but none after
        // the last. For example, rows (id=1, name=A) and (id=2, name=B) give "id=~`~=name",
        // "1=~`~=A" and "2=~`~=B" on three lines. The relative path here is the same file the
        // constructor resolved into xsltGeneralXMLToText.
        String pathFile = "Configuration" + File.separator + "Templates" + File.separator + "GeneralXMLToText.xslt";
        String content = "<?xml version=\"1.0\"?>\n" //
                + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n" //
                + "                xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" >\n" //
                + "    <xsl:output method=\"text\" omit-xml-declaration=\"yes\" indent=\"no\"/>\n" //
                + "    <xsl:template match=\"/\">\n" //
                + "        <xsl:for-each select=\"//row[1]/*\">\n" //
                + "            <xsl:choose>\n" //
                + "                <xsl:when test=\"position()=last()\">\n" //
                + "                    <xsl:value-of select=\"name()\"/>\n" //
                + "                </xsl:when>\n" //
                + "                <xsl:otherwise>\n" //
                + "                    <xsl:value-of select=\"name()\"/>\n" //
                + "                    <xsl:text>=~`~=</xsl:text>\n" //
                + "                </xsl:otherwise>\n" //
                + "            </xsl:choose>  \n" //
                + "        </xsl:for-each>      \n" //
                + "        <xsl:text>&#10;</xsl:text>\n" //
                + "        <!--<xsl:text>&#xa;</xsl:text>-->\n" //
                + "        <xsl:for-each select=\"//row\">\n" //
                + "            <xsl:for-each select=\"*\">\n" //
                + "                <xsl:choose>\n" //
                + "                    <xsl:when test=\"position()=last()\">\n" //
                + "                        <xsl:value-of select=\".\" />\n" //
                + "                    </xsl:when>\n" //
                + "                    <xsl:otherwise>\n" //
                + "                        <xsl:value-of select=\".\" />\n" //
                + "                        <xsl:text>=~`~=</xsl:text> \n" //
                + "                    </xsl:otherwise>\n" //
                + "                </xsl:choose>                            \n" //
                + "            </xsl:for-each>\n" //
                + "            <xsl:choose>\n" //
                + "                <xsl:when test=\"position()=last()\">\n" //
                + "                </xsl:when>\n" //
                + "                <xsl:otherwise>\n" //
                + "                    <xsl:text>&#10;</xsl:text>\n" //
                + "                </xsl:otherwise>\n" //
                + "            </xsl:choose>                     \n" //
                + "        </xsl:for-each>\n" //
                + "    </xsl:template>\n" //
                + "</xsl:stylesheet>";
        // Success is reported only from wirteFile's return value; the result of createFile is not
        // checked.
        fileUtils.createFile(pathFile);
        if (fileUtils.wirteFile(pathFile, content)) {
            System.out.println("Message: Created [" + pathFile + "] is success.");
        } else {
            System.out.println("Message: Created [" + pathFile + "] is fail.");
        }
    }

    public void createXSDDataColumnStructure() {
        // Builds an XSD for a table of rows in which every database column becomes a required
        // string element, replacing the "***" marker.
        String pathFile = "Configuration" + File.separator + "Templates" + File.separator + "DataColumnStructure.xsd";
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n" //
                + "    <xs:element name=\"table\">\n" //
                + "        <xs:complexType>\n" //
                + "            <xs:sequence>\n" //
                + "                <xs:element name=\"row\" maxOccurs=\"unbounded\">\n" //
                + "                    <xs:complexType>\n" //
                + "                        <xs:sequence>\n" //
                + "***\n" //
                + "                        </xs:sequence>\n" //
                + "                    </xs:complexType>\n" //
                + "                </xs:element>\n" //
                + "            </xs:sequence>\n" //
                + "        </xs:complexType>\n" //
                + "    </xs:element>\n" //
                + "</xs:schema>\n";
        String tabTmp = "                            ";
        // When the connection check fails, nothing is written and only an error line is printed.
        if (pgf.checkConnect()) {
            // Joins both column lists with ";" and then drops one trailing ";". For example,
            // "id;name" and "total;" become "id;name;total". If both lists are empty, the join is
            // ";", which becomes "" and takes the "No column" branch.
            String strFieldsName = this.pgf.getDataColumnStructure() + ";" + pgf.getDataColumnStructureByQuery();
            strFieldsName = strFieldsName.replaceAll(";$", "");
            if (strFieldsName != null && !strFieldsName.isEmpty()) {
                // One column name per line, each turned into an element declaration
                strFieldsName = strFieldsName.replace(";", "\n");
                // With (?m), ^ and $ match at each line, so every column line is wrapped as its
                // own element. For example, "id\nname" becomes two indented xs:element lines named
                // id and name.
                strFieldsName = strFieldsName.replaceAll("((?m)^.*$)", tabTmp + "<xs:element name=\"$1\" type=\"xs:string\"/>");
                content = content.replace("***", strFieldsName);
                fileUtils.createFile(pathFile);
                if (fileUtils.wirteFile(pathFile, content)) {
                    System.out.println("Message: Created [" + pathFile + "] is success.");
                } else {
                    System.out.println("Message: Created [" + pathFile + "] is fail.");
                }
            } else {
                System.out.println("Error: No column.");
            }
        } else {
            System.out.println("Error: Can't connect to database.");
        }
    }

    public void createXSDExportDefaultTemplate_TXT() {
        // Same generation as createXSDDataColumnStructure, but written to Templates/0. The schema
        // adds a config element holding the text separator ahead of the rows, and it marks each
        // column minOccurs="0" so a row may omit any column.
        String pathFile = "Configuration" + File.separator + "Templates" + File.separator + "0" + File.separator + "TemplateExport_1.xsd";
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //
                + "<!-- edited with XMLSpy v2011 sp1 (http://www.altova.com) by Example User (Example Org) -->\n" //
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:vc=\"http://www.w3.org/2007/XMLSchema-versioning\" elementFormDefault=\"qualified\" attributeFormDefault=\"unqualified\" vc:minVersion=\"1.1\">\n" //
                + "    <xs:element name=\"table\">\n" //
                + "        <xs:complexType>\n" //
                + "            <xs:sequence>\n" //
                + "                <xs:element name=\"config\">\n" //
                + "                    <xs:complexType>\n" //
                + "                        <xs:sequence>\n" //
                + "                            <xs:element name=\"separator\" type=\"xs:string\"/>\n" //
                + "                        </xs:sequence>\n" //
                + "                    </xs:complexType>\n" //
                + "                </xs:element>\n" //
                + "                <xs:element name=\"row\" maxOccurs=\"unbounded\">\n" //
                + "                    <xs:complexType>\n" //
                + "                        <xs:sequence>\n" //
                + "***\n" //
                + "                        </xs:sequence>\n" //
                + "                    </xs:complexType>\n" //
                + "                </xs:element>\n" //
                + "            </xs:sequence>\n" //
                + "        </xs:complexType>\n" //
                + "    </xs:element>\n" //
                + "</xs:schema>";
        String tabTmp = "                            ";
        if (pgf.checkConnect()) {
            String strFieldsName = this.pgf.getDataColumnStructure() + ";" + pgf.getDataColumnStructureByQuery();
            strFieldsName = strFieldsName.replaceAll(";$", "");
            if (strFieldsName != null && !strFieldsName.isEmpty()) {
                strFieldsName = strFieldsName.replace(";", "\n");
                // The minOccurs="0" attribute is what separates these declarations from the
                // required ones in DataColumnStructure.xsd.
                strFieldsName = strFieldsName.replaceAll("((?m)^.*$)", tabTmp + "<xs:element name=\"$1\" minOccurs=\"0\" type=\"xs:string\"/>");
                content = content.replace("***", strFieldsName);
                fileUtils.createFile(pathFile);
                if (fileUtils.wirteFile(pathFile, content)) {
                    System.out.println("Message: Created [" + pathFile + "] is success.");
                } else {
                    System.out.println("Message: Created [" + pathFile + "] is fail.");
                }
            } else {
                System.out.println("Error: No column.");
            }
        } else {
            System.out.println("Error: Can't connect to database.");
        }
    }
    ///// Create //////////////////////////////////////////////////////////////////////////////// end-Create

    ///// Export //////////////////////////////////////////////////////////////////////////////// start-Export
    public void export() {
        // The jobs are processed one after another on the calling thread. Each job carries a form
        // id, which selects the template folder, and a record id, which selects the data and is
        // passed to the finish call.
        List<ObjectExport> exportList = this.pgf.callFunction_Get_Export_List(this.exportType);
        exportList.forEach(oExport -> {
            System.out.println("Export ID Form: " + oExport.getIdForm());
            System.out.println("Export ID Records: " + oExport.getIdRecords());
            // The job's data arrives as one XML string. A null or empty result skips the job with
            // no mail and no finish call.
            String contentExport = pgf.callFunction_Get_Export_Data(oExport.getIdRecords());
            if (contentExport != null && !contentExport.isEmpty()) {
                String pathTemplate = this.folderExportTemplates + File.separator + oExport.getIdForm();
                List<String> templates = fileUtils.getList_PathFile(pathTemplate, false);
                // Only files ending in .xslt are run, so XSD or other files kept in the same form
                // folder are ignored.
                templates.removeIf(tmp -> !tmp.endsWith(".xslt"));
                // A form folder with no stylesheet only prints this marker line, and the job is
                // left unfinished.
                if (templates.isEmpty()) {
                    System.out.println("EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
                } else {
                    System.out.println("TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT");
                }
                // Each stylesheet is handled on its own: its status starts false, and a success
                // commits and mails separately. A form with two stylesheets can therefore call the
                // finish function twice for the same records.
                templates.forEach(template -> {
                    try {
                        boolean statusExport = false;
                        System.out.println("Template: " + template);
                        // Returns the location of the file the stylesheet wrote, taken from the
                        // output resolver, or null if the transformation failed.
                        String pathExport = this.XSLTTransformation_To_Xml(contentExport, template);
                        if (pathExport != null) {
                            // Turns the URI back into a file path: %20 becomes a space and
                            // backslashes become the platform separator. The leading "file:" and
                            // its slashes are removed below, all but the root slash on Unix.
                            pathExport = pathExport.replaceAll("%20", " ");
                            pathExport = pathExport.replaceAll("\\\\", File.separator);
                        }
                        if (pathExport != null && !pathExport.isEmpty()) {
                            // For example, "file:/home/u/out.csv" becomes "/home/u/out.csv" on
                            // Unix, while "file:/C:/out/a.csv" becomes "C:/out/a.csv" where the
                            // separator is a backslash.
                            pathExport = pathExport.replaceFirst("file:/+", File.separatorChar == '/' ? "/" : "");
                            oExport.setPathExport(pathExport);
                            System.out.println("pathExport: " + pathExport);
                            // Only the text branch below parses this file; the other branches read
                            // or keep it by path.
                            File fXmlFile = new File(pathExport);
                            // An .xml result is already the final output, so it counts as exported
                            // with no further step.
                            if (pathExport.endsWith(".xml")) {
                                System.out.println("Message: Export xml file finish.");
                                statusExport = true;
                            } else if (pathExport.endsWith(".xls") || pathExport.endsWith(".xlsx")) {
                                // The stylesheet's XML is read into memory first, because the
                                // spreadsheet is written to this same path and replaces it.
                                String contents = FileUtils.readFileToString(new File(pathExport), "UTF-8");
                                if (this.XSLTTransformation_To_Excel(contents, pathExport)) {
                                    System.out.println("Message: Export excel file finish.");
                                    statusExport = true;
                                } else {
                                    processWhenError("Error export", "Error: Can't export excel file.\n"
                                            + "Error: Export [" + oExport.getIdRecords() + "] isn't success.");
                                }
                            } else {
                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                // With this parser feature, a file containing a DOCTYPE makes
                                // parse throw SAXException. The catch below logs it, and that
                                // template gets no finish call and no mail.
                                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                                Document doc = dBuilder.parse(fXmlFile);
                                doc.getDocumentElement().normalize();
                                // The text separator is read from the <config> block of the intermediate XML
                                NodeList nList = doc.getElementsByTagName("config");
                                // Only the first config element and its first separator are used.
                                // For example, <config><separator>|</separator></config> yields
                                // "|".
                                Node nNode = nList.item(0);
                                Element eElement = (Element) nNode;
                                String separator = eElement.getElementsByTagName("separator").item(0).getTextContent();
                                // The XML is read before the transformation because the text
                                // output overwrites this same path.
                                String contents = FileUtils.readFileToString(new File(pathExport), "UTF-8");
                                if (this.XSLTTransformation_To_Text(contents, separator, pathExport)) {
                                    System.out.println("Message: Export text file finish.");
                                    statusExport = true;
                                } else {
                                    processWhenError("Error export", "Error: Can't export text file.\n"
                                            + "Error: Export [" + oExport.getIdRecords() + "] isn't success.");
                                }
                            }
                        } else {
                            processWhenError("Error export", "Error: Can't export xml file.\n"
                                    + "Error: Export [" + oExport.getIdRecords() + "] isn't success.");
                        }
                        // The database finish call and the success mail happen only after the
                        // output file was fully produced. A failed commit sends an error mail
                        // instead.
                        if (statusExport) {
                            if (this.pgf.callFunction_Export_Finish(oExport.getIdRecords())) {
                                System.out.println("Message: Export ids [" + oExport.getIdRecords() + "] is success.");
                                System.out.println("Message: Export file [" + pathExport + "]");
                                mail.send(this.propsMail, true, "Message: Export is sucess.", "Message: Export ids [" + oExport.getIdRecords() + "] is success."
                                        + "Message: Export file [" + pathExport + "]", false);
                            } else {
                                processWhenError("Error export", "Error: Can't commit database.\n"
                                        + "Error: Export [" + oExport.getIdRecords() + "] isn't success.");
                            }
                        }
                    } catch (ParserConfigurationException | SAXException | IOException ex) {
                        Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
            }
        });
    }

    /// sub-Export //////////////////////////////////////////////////////////////////////////////// start-sub-Export
    private void processWhenError(String mailSubject, String mailContent) {
        // Tags the subject with the schema name. For example, schema "sales" and subject "Error
        // export" give "[sales] Error export". The message is printed and also mailed.
        String subject = "[" + this.postgreSQLSchema + "] " + mailSubject;
        System.out.println(subject);
        System.out.println(mailContent);
        mail.send(this.propsMail, true, subject, mailContent, true);
    }

    /**
     * Runs a form stylesheet over the job data. The main result goes into a byte buffer that is
     * discarded, and only the path of the document the stylesheet wrote through the resolver is
     * returned.
     */
    private String XSLTTransformation_To_Xml(String data, String xsltPath) {
        try {
            StreamSource source = new StreamSource(new StringReader(data));
            StreamSource stylesource = new StreamSource(new File(xsltPath));
            TransformerFactory tfactory = TransformerFactory.newInstance();
            // The resolver records where the stylesheet wrote its result document
            tfactory.setAttribute("http://saxon.sf.net/feature/outputURIResolver",
                    new ObjectOutputResolver());
            Transformer transformer = tfactory.newTransformer(stylesource);
            transformer.transform(source, new StreamResult(new ByteArrayOutputStream()));
            // getAttribute returns the same resolver instance registered above, now holding the
            // path recorded during transform.
            return ((ObjectOutputResolver) tfactory.getAttribute("http://saxon.sf.net/feature/outputURIResolver")).getPathFile();
        } catch (TransformerConfigurationException ex) {
            Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (TransformerException ex) {
            Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Flattens the XML to text with the stylesheet's "=~`~=" placeholder left in place. The
     * converter is then given that same string to split fields, so the two must match. Returns
     * true only if the transformation succeeded.
     */
    private boolean XSLTTransformation_To_Excel(String data, String ouputPath) {
        boolean rs = false;
        try {
            StreamSource source = new StreamSource(new StringReader(data));
            String xsltGXMLT = fileUtils.readFileToString(this.xsltGeneralXMLToText, "UTF-8");
            StreamSource stylesource = new StreamSource(new StringReader(xsltGXMLT));
            Transformer transformer = TransformerFactory.newInstance().newTransformer(stylesource);
            StringWriter swOutPut = new StringWriter();
            transformer.transform(source, new StreamResult(swOutPut));
            // The spreadsheet is written to ouputPath, which replaces the XML file the form
            // stylesheet produced there.
            fileUtils.convert_CSV_To_XLS(swOutPut.toString(), "=~`~=", ouputPath);
            rs = true;
        } catch (TransformerConfigurationException ex) {
            Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rs;
    }

    /**
     * Produces the final text file by running the shared stylesheet, with its field separator
     * replaced, over the XML data. Returns false if the stylesheet fails to compile or transform.
     */
    private boolean XSLTTransformation_To_Text(String data, String separator, String ouputPath) {
        boolean rs = false;
        try {
            StreamSource source = new StreamSource(new StringReader(data));
            // Swap the stylesheet's placeholder separator for the configured one
            String xsltGXMLT = fileUtils.readFileToString(this.xsltGeneralXMLToText, "UTF-8").replace("=~`~=", separator);
            StreamSource stylesource = new StreamSource(new StringReader(xsltGXMLT));
            Transformer transformer = TransformerFactory.newInstance().newTransformer(stylesource);
            // The output is streamed straight to ouputPath, overwriting the intermediate XML,
            // which the caller has already read into data.
            transformer.transform(source, new StreamResult(new File(ouputPath)));
            rs = true;
        } catch (TransformerConfigurationException ex) {
            Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger(AE.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rs;
    }
    /// sub-Export //////////////////////////////////////////////////////////////////////////////// end-sub-Export
    ///// Export //////////////////////////////////////////////////////////////////////////////// end-Export
}
