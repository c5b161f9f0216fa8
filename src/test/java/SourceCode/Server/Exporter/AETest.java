/*
 * Integration tests that drive AE and SGBAutoExport against a live PostgreSQL database and an
 * in-process GreenMail SMTP server, then check the files under Export, the queue through PGSQL,
 * and the mails received. setUp gives each test its own copy of the settings, clears earlier
 * output, seeds export_data and runs createXSDGeneralXMLToText. The helpers queue() and template()
 * stage records and form-1 stylesheets, and printed() captures console messages.
 */
package SourceCode.Server.Exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SourceCode.Configuration.Configuration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Runs in target/test-work (see pom.xml) with a copy of Configuration/, against the database that
 * its settings name; each test reloads Configuration/Database.sql and queues two records.
 */
class AETest {

    /**
     * One SMTP server for the class on GreenMail's test port; tests that count received mails
     * expect no mail left from an earlier test.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    /**
     * A fresh copy per test instance: setProperty changes here never reach the shared
     * Configuration set, which putAll only copies from.
     */
    private final Properties pros = new Properties();

    @BeforeEach
    void setUp() throws Exception {
        pros.putAll(Configuration.getInstance().getProperty());
        // Sends the exporter's mail to GreenMail's port instead of the configured server.
        pros.setProperty("Mail.SMTP.Port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        // Removes output of earlier tests, so file counts and existence checks see only this
        // test's work.
        FileUtils.deleteDirectory(new File("Export"));
        FileUtils.deleteDirectory(new File("Configuration/Templates/1"));
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // The whole script goes to the server in a single execute call, before the two rows
            // are inserted.
            st.execute(Files.readString(Path.of("Configuration/Database.sql")));
            // These two rows produce the lines "1;A1;Alpha;1.50" and "2;B2;Beta;20.00" that the
            // export tests expect.
            st.execute("INSERT INTO export_data (code, name, amount) VALUES ('A1', 'Alpha', 1.5), ('B2', 'Beta', 20)");
        }
        new AE(pros).createXSDGeneralXMLToText();
    }

    private Connection connect() throws Exception {
        return DriverManager.getConnection(pros.getProperty("PostgreSQL.Url"),
                pros.getProperty("PostgreSQL.Username"), pros.getProperty("PostgreSQL.Password"));
    }

    /**
     * Both placeholders take the same form, so records 1 and 2 are queued together as 'txt' for
     * that form.
     */
    private void queue(int idForm) throws Exception {
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("INSERT INTO export_queue (id_record, id_form, export_type) VALUES (1, ?, 'txt'), (2, ?, 'txt')")) {
            ps.setInt(1, idForm);
            ps.setInt(2, idForm);
            ps.executeUpdate();
        }
    }

    /** A form-1 template whose result document Export/<name> holds the rows, or nothing at all. */
    private void template(String name, boolean writes) throws Exception {
        // With writes false the stylesheet emits nothing; template("out.xml", true) writes
        // Templates/1/out.xml.xslt, whose output lands in Export/out.xml.
        String body = writes ? "<xsl:result-document href=\"Export/" + name + "\"><table><xsl:copy-of select=\"table/row\"/></table></xsl:result-document>" : "";
        FileUtils.writeStringToFile(new File("Configuration/Templates/1/" + name + ".xslt"),
                "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">"
                + body + "</xsl:template></xsl:stylesheet>", "UTF-8");
    }

    private String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            // Restored in finally so a throwing run can't leave System.out redirected for later
            // tests.
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void createTemplatesListsTheDatabaseColumns() throws Exception {
        File xslt = new File("Configuration/Templates/GeneralXMLToText.xslt");
        // Deleted first so the final isFile check proves main recreated it.
        xslt.delete();
        SGBAutoExport.main(new String[]{"-1"});
        for (String xsd : new String[]{"Configuration/Templates/DataColumnStructure.xsd", "Configuration/Templates/0/TemplateExport_1.xsd"}) {
            String content = Files.readString(Path.of(xsd));
            for (String column : new String[]{"id", "code", "name", "amount"}) {
                assertTrue(content.contains("<xs:element name=\"" + column + "\""), xsd + " lacks " + column);
            }
        }
        assertTrue(xslt.isFile());
    }

    @Test
    void createTemplatesReportsDatabaseErrors() {
        File xsd = new File("Configuration/Templates/DataColumnStructure.xsd");
        xsd.delete();
        // Nothing listens on port 1, so the connection fails outright.
        pros.setProperty("PostgreSQL.Url", "jdbc:postgresql://localhost:1/sgbexport");
        assertTrue(printed(new AE(pros)::createXSDDataColumnStructure).contains("Error: Can't connect to database."));
        pros.setProperty("PostgreSQL.Url", Configuration.getInstance().getProperty().getProperty("PostgreSQL.Url"));
        // The connection now succeeds but the schema holds no columns, which gives the second
        // message; neither case writes the XSD.
        pros.setProperty("PostgreSQL.Schema", "no_such_schema");
        assertTrue(printed(new AE(pros)::createXSDDataColumnStructure).contains("Error: No column."));
        assertFalse(xsd.exists());
    }

    @Test
    void exportWritesTextCommitsAndMails() throws Exception {
        queue(0);
        new AE(pros).export();
        File[] files = new File("Export").listFiles();
        assertEquals(1, files.length);
        // The amount 1.5 shows up as 1.50, with two decimals.
        assertEquals(List.of("id;code;name;amount", "1;A1;Alpha;1.50", "2;B2;Beta;20.00"), Files.readAllLines(files[0].toPath()));
        // The queue is empty afterwards, so both records are no longer listed.
        assertTrue(new PGSQL(pros).callFunction_Get_Export_List("txt").isEmpty());
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertTrue(mails[0].getSubject().contains("Message: Export is sucess."));
        assertTrue(((String) mails[0].getContent()).contains("Export ids [1,2] is success."));
    }

    @Test
    void exportWritesXmlAndWorkbooks() throws Exception {
        template("out.xml", true);
        template("out.xls", true);
        template("out.xlsx", true);
        queue(1);
        new AE(pros).export();
        assertTrue(Files.readString(Path.of("Export/out.xml")).contains("<name>Beta</name>"));
        for (String name : new String[]{"Export/out.xls", "Export/out.xlsx"}) {
            try (Workbook workbook = WorkbookFactory.create(new File(name))) {
                Sheet sheet = workbook.getSheetAt(0);
                // Row 0 holds the header and every cell, numbers included, is read back as a
                // string.
                assertEquals("code", sheet.getRow(0).getCell(1).getStringCellValue());
                assertEquals("Alpha", sheet.getRow(1).getCell(2).getStringCellValue());
                assertEquals("20.00", sheet.getRow(2).getCell(3).getStringCellValue());
            }
        }
        assertTrue(new PGSQL(pros).callFunction_Get_Export_List("txt").isEmpty());
    }

    @Test
    void exportWithoutTemplateOrOutputCommitsNothing() throws Exception {
        queue(1);
        // Folder 1 gets a schema but no stylesheet, and the first export sends no mail.
        FileUtils.touch(new File("Configuration/Templates/1/TemplateExport_1.xsd"));
        new AE(pros).export();
        assertEquals(0, greenMail.getReceivedMessages().length);
        template("none", false);
        new AE(pros).export();
        assertFalse(new File("Export").exists());
        // One list entry stands for both queued records, since records of a form come back joined
        // in one ObjectExport.
        assertEquals(1, new PGSQL(pros).callFunction_Get_Export_List("txt").size());
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertTrue(mails[0].getSubject().contains("[public] Error export"));
    }

    @Test
    void mailFollowsItsSettings() throws Exception {
        queue(0);
        // Only error mails now, so the successful form-0 export sends none; then mail is switched
        // off, so the failing form-1 export sends none either.
        pros.setProperty("Mail.SMTP.Send.When", "error");
        new AE(pros).export();
        queue(1);
        template("none", false);
        pros.setProperty("Mail.SMTP.Send.Enable", "false");
        new AE(pros).export();
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
