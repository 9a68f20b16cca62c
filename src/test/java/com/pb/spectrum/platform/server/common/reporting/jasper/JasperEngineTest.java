/*
 * Tests JasperEngine on an in-memory H2 table of seven items and a jrxml template from the test
 * resources. It generates text, HTML and PDF reports through DataSourceReportFiller and checks the
 * selected rows, how string parameters are converted, and that no database sessions or swap files
 * are left behind. It also checks that unknown formats, properties without a data source, broken
 * templates and unreachable databases are rejected. generate passes every parameter as a string
 * and decodes the report bytes as ISO-8859-1.
 */
package com.pb.spectrum.platform.server.common.reporting.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportGenerationProperties;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JasperEngineTest {

    private final JdbcDataSource dataSource = new JdbcDataSource();
    private Connection connection;
    private JasperEngine engine;
    private ReportTemplate template;

    @Before
    public void setUp() throws Exception {
        // A named in-memory database shared by every connection to this URL within the JVM,
        // including those the engine opens.
        dataSource.setURL("jdbc:h2:mem:reports");
        connection = dataSource.getConnection();
        // Seven rows; pear's QTY 1 is below MIN 3 and plum's PRICE 9.50 is above MAX 9.00, and the
        // text check expects both to be missing from the report.
        connection.createStatement().execute("CREATE TABLE ITEM (NAME VARCHAR(20), QTY INT, PRICE DECIMAL(9,2));"
                + "INSERT INTO ITEM VALUES ('apple', 5, 1.20), ('pear', 1, 0.80), ('plum', 7, 9.50), ('fig', 3, 2.10), ('kiwi', 4, 1.00), ('lime', 6, 0.50), ('nut', 8, 3.00)");
        engine = new JasperEngine();
        engine.setReportFillers(Collections.<JasperReportFiller>singletonList(new DataSourceReportFiller()));
        // The template is compiled once per test from the classpath resource.
        try (InputStream in = getClass().getResourceAsStream("/reports/items.jrxml")) {
            template = engine.createTemplate(spec(IOUtils.toByteArray(in)));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Dropping the table before closing leaves no ITEM table behind for the next setUp's
        // CREATE TABLE.
        connection.createStatement().execute("DROP TABLE ITEM");
        connection.close();
    }

    private ReportTemplateSpecification spec(byte[] bytes) {
        ReportTemplateSpecification spec = new ReportTemplateSpecification();
        spec.setTemplate(bytes);
        // The query comes from the template, so the filler runs it against the data source set in
        // the properties.
        spec.setHasEmbeddedQuery(true);
        spec.setTemplateClassLoader(getClass().getClassLoader());
        return spec;
    }

    private String generate(String format, ReportGenerationProperties properties) throws ReportException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("MIN", "3");
        parameters.put("MAX", "9.00");
        parameters.put("LINK", "http://reports.example/items");
        parameters.put("PLACE", "Z\u00fcrich");
        parameters.put("SINCE", "15 Jun 2020");
        parameters.put("REPORT_MAX_COUNT", "1");
        properties.setParameters(parameters);
        properties.setOutputFormat(format);
        return new String(engine.generateReport(template, properties), StandardCharsets.ISO_8859_1);
    }

    private DataSourceReportGenerationProperties properties() {
        DataSourceReportGenerationProperties properties = new DataSourceReportGenerationProperties();
        properties.setDataSource(dataSource);
        return properties;
    }

    /**
     * Counts open H2 sessions, so the test can show that generating a report closes the
     * connections it opens.
     */
    private int sessions() throws Exception {
        try (ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void generatesTextHtmlAndPdfOfTheSelectedRows() throws Exception {
        assertEquals("Items", template.getName());
        // Parameters keep the template's declared order; REPORT_MAX_COUNT is not among them.
        assertEquals(Arrays.asList("MIN", "MAX", "LINK", "PLACE", "SINCE"), Arrays.asList(template.getParameters().keySet().toArray()));

        int sessions = sessions();
        File swap = new File(System.getProperty("java.io.tmpdir"), "jasper/virtual");
        // The number of files in the swap folder before generating, compared after the export
        // ends.
        int swapFiles = swap.list().length;
        String text = generate("txt", properties());
        // The count is unchanged, so the report's connection was closed.
        assertEquals(sessions, sessions());
        // each row is a page, and the pages beyond two are swapped to files that go with the export
        assertEquals(swapFiles, swap.list().length);
        // string values reach the query as Integer and BigDecimal, and the title as a URI and a Date
        // (which beanutils refuses, so its String constructor makes it); the text is UTF-8 whatever
        // the JVM's default charset (ISO-8859-1 in the tests); REPORT_MAX_COUNT is not declared by
        // the template, so it does not cut the rows to one
        assertTrue(text, text.contains("Host reports.example Z\u00c3\u00bcrich since 2020"));
        assertTrue(text, text.matches("(?s).*apple x5.*fig x3.*"));
        assertFalse(text, text.contains("pear") || text.contains("plum"));

        String html = generate("html", properties());
        assertTrue(html, html.contains("apple x5"));
        // The HTML export contains no image tags.
        assertFalse(html, html.contains("<img"));
        // A PDF starts with the %PDF header, which ISO-8859-1 decoding keeps readable.
        assertTrue(generate("pdf", properties()).startsWith("%PDF"));
    }

    @Test
    public void rejectsUnknownFormatsPropertiesAndTemplates() throws Exception {
        // An unknown output format is rejected with IllegalArgumentException.
        try {
            generate("doc", properties());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Base properties carry no data source, which is rejected with
            // IllegalArgumentException.
            generate("txt", new ReportGenerationProperties());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A truncated jrxml fails template creation with ReportException.
            engine.createTemplate(spec("<jasperReport name=".getBytes(StandardCharsets.UTF_8)));
            fail();
        } catch (ReportException expected) {
        }
        JdbcDataSource missing = new JdbcDataSource();
        // IFEXISTS=TRUE stops H2 from creating the missing database, so the connection fails and
        // generate throws ReportException.
        missing.setURL("jdbc:h2:mem:missing;IFEXISTS=TRUE");
        DataSourceReportGenerationProperties properties = properties();
        properties.setDataSource(missing);
        try {
            generate("txt", properties);
            fail();
        } catch (ReportException expected) {
        }
    }
}
