/*
 * Compiles report templates and turns them into finished report bytes using JasperReports. The
 * constructor adds the location of the expression evaluator class to the process-wide Jasper
 * compiler classpath and creates the temp folders "jasper", "jasper/virtual" and "jasper/reports".
 * createTemplate compiles a template's bytes into a JasperReportTemplate. generateReport then
 * takes over: it switches the thread's context class loader to the template's loader and converts
 * supplied parameter values to the template's declared types. It adds a file virtualizer, hands
 * filling to the first filler that accepts the properties, and exports as html, pdf or txt.
 * setReportFillers must be called before generateReport.
 */
package com.pb.spectrum.platform.server.common.reporting.jasper;

import com.pb.spectrum.platform.server.common.ClassPath;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateParameter;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportEngine;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportGenerationProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRVirtualizer;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.design.JRCompiler;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.fill.JREvaluator;
import net.sf.jasperreports.engine.fill.JRFileVirtualizer;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.WriterExporterOutput;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JasperEngine implements ReportEngine {

	private static final Log log = LogFactory.getLog(JasperEngine.class);
	private static final String JASPER_IGNORE_MISSING_FONT = "net.sf.jasperreports.awt.ignore.missing.font";
	private static final int MAX_SIZE = 2;

	/**
	 * Checked in the collection's iteration order, and the first filler that accepts the
	 * properties wins; while unset, fillReport fails on the loop.
	 */
	private Collection<JasperReportFiller> reportFillers;
	/**
	 * Set once by createTempDirs from the constructor; it receives the virtualizer's swap files.
	 */
	private File virtualFileDir;

	public JasperEngine() {

		ClassPath cp = new ClassPath();
		cp.add(JREvaluator.class);
		// The read-modify-write acts on the shared default context, so each new JasperEngine
		// appends the evaluator's location once more.
		String existingClasspath = DefaultJasperReportsContext.getInstance().getProperty(JRCompiler.COMPILER_CLASSPATH);
		String newClasspath = existingClasspath + File.pathSeparator + cp.toString();
		DefaultJasperReportsContext.getInstance().setProperty(JRCompiler.COMPILER_CLASSPATH, newClasspath);

		createTempDirs();
	}

	public void setReportFillers(Collection<JasperReportFiller> reportFillers) {
		this.reportFillers = reportFillers;
	}

	/**
	 * Existing folders are reused. mkdirs is used for the base folder because its parents may be
	 * missing, while plain mkdir is enough for the children once the base exists. Any failure
	 * stops construction with a RuntimeException.
	 */
	private void createTempDirs() {

		File tmpDir = new File(CommonSystemUtils.TMP_DIR);
		tmpDir = new File(tmpDir, "jasper");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdirs()) {
				throw new RuntimeException("Unable to create temp directory: " + tmpDir);
			}
		}

		virtualFileDir = new File(tmpDir, "virtual");
		if (!virtualFileDir.exists()) {
			if (!virtualFileDir.mkdir()) {
				throw new RuntimeException("Unable to create virtual file temp directory: " + virtualFileDir);
			}
		}

		File reportGenDir = new File(tmpDir, "reports");
		if (!reportGenDir.exists()) {
			if (!reportGenDir.mkdir()) {
				throw new RuntimeException("Unable to create report file temp directory: " + reportGenDir);
			}
		}
	}


	/**
	 * Compile the template bytes of the specification provided into a report template
	 */
	@Override
	public ReportTemplate createTemplate(ReportTemplateSpecification templateSpec) throws ReportException {
		try {
			// try-with-resources closes the stream. Any exception, including a compile error, is
			// wrapped in a ReportException by the outer catch.
			try(InputStream templateIS = new ByteArrayInputStream(templateSpec.getTemplate()) ) {
				JasperReport report = JasperCompileManager.compileReport(templateIS);

				JasperReportTemplate newTemplate = new JasperReportTemplate();
				// The name comes from the compiled report, not from the specification.
				newTemplate.setName(report.getName());
				newTemplate.setHasEmbeddedQuery(templateSpec.isHasEmbeddedQuery());
				newTemplate.setTemplateClassLoader(templateSpec.getTemplateClassLoader());
				newTemplate.setCompiledReport(report);
				newTemplate.setType(templateSpec.getType());

				return newTemplate;
			}
		} catch (Exception e) {
			throw new ReportException(e);
		}
	}
	
	/**
	 * Generate a report based on the parameters provided
	 * @throws ReportException if error occurs filling or exporting report
	 */
	@Override
	public byte[] generateReport(ReportTemplate reportTemplate, ReportGenerationProperties reportGenerationProperties)
			throws ReportException {

		// Asserts run only with -ea. Without it, any other template type fails at the cast below
		// with a ClassCastException.
		assert reportTemplate instanceof JasperReportTemplate;
		Map<String, Object> parameters = reportGenerationProperties.getParameters();

		if (log.isDebugEnabled())
			log.debug("Generating Report " + reportTemplate.getName() + "  params=" + parameters);

		// Saved so the finally block can put it back, even when filling or exporting fails.
		ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
		JRVirtualizer virtualizer = null;
		try {

			// setup classloader
			JasperReportTemplate jasperTemplate = (JasperReportTemplate) reportTemplate;
			// Classes named by the report while filling resolve through the template's loader, not
			// the caller's.
			Thread.currentThread().setContextClassLoader(jasperTemplate.getTemplateClassLoader());

			Map<String, Object> jasperParams = convertParams(jasperTemplate.getTemplateClassLoader(),
					parameters, reportTemplate.getParameters());

			JasperReport report = jasperTemplate.getCompiledReport();

			// The virtualizer keeps at most MAX_SIZE (2) filled pages in memory and swaps the rest
			// to files under the virtual temp directory, which bounds memory for large reports. The
			// finally block removes those files.
			virtualizer = new JRFileVirtualizer(MAX_SIZE, virtualFileDir.toString());
			jasperParams.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);

			// The property is set on the compiled report held by the template, so it carries over
			// to later runs; setting it again is harmless.
			report.setProperty(JASPER_IGNORE_MISSING_FONT, "true");

			// fill
			JasperPrint printer = fillReport(report, jasperParams, reportGenerationProperties);

			// export
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Exporter exporter = getExporter(reportGenerationProperties.getOutputFormat(), printer, baos);
			exporter.exportReport();
			return baos.toByteArray();
		}
		catch (JRException e) {
			// Only JRException is wrapped here. A ReportException from a filler and an
			// IllegalArgumentException for an unknown format pass out unchanged, while the finally
			// block still runs.
			if (log.isDebugEnabled()) {
				log.debug(e);
			}
			throw new ReportException("Error generating report: " + e.getMessage(), e);
		} finally {
			if (virtualizer != null) {
				virtualizer.cleanup();
			}
			if (currentClassLoader != null) {
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}
		}
	}

	/**
	 * @return a {@link JasperPrint} object suitable for the {@link ReportGenerationProperties} provided
	 * @throws ReportException if the matching {@link JasperReportFiller} throws a {@link ReportException}
	 * @throws IllegalArgumentException if no {@link JasperReportFiller} can be found to handle the type of {@link ReportGenerationProperties}.
	 */
	private JasperPrint fillReport(JasperReport report,
			Map<String, Object> jasperParameters,
			ReportGenerationProperties reportGenerationProperties) throws ReportException {

		if (reportGenerationProperties == null) {
			throw new IllegalArgumentException("reportGenerationProperties cannot be null");
		}

		// A null properties object was rejected above, so each accepts call gets a real value.
		for (JasperReportFiller reportFiller : reportFillers) {
			if (reportFiller.accepts(reportGenerationProperties)) {
				return reportFiller.fillReport(report, jasperParameters, reportGenerationProperties);
			}
		}
		throw new IllegalArgumentException("Unsupported ReportGenerationProperties type: " + reportGenerationProperties);
	}

	/**
	 * Keeps only names that appear both in the supplied values and in the template's parameters.
	 * Each value goes through toString and is then converted to the declared class, so an Integer
	 * 5 becomes "5" and then an instance of that class. A name is dropped when its class cannot
	 * load (a warning is logged) or when conversion yields null.
	 */
	private Map<String, Object> convertParams(ClassLoader classLoader, Map<String, Object> paramValues, Map<String, ReportTemplateParameter> params) {

		Map<String, Object> convertedParamValues = new HashMap<String, Object>();
		for (String name : paramValues.keySet()) {

			String value = paramValues.get(name) != null ? paramValues.get(name).toString() : null;
			ReportTemplateParameter param = params.get(name);
			if (param != null) {
				Class<?> valueClass = null;
				try {
					valueClass = classLoader.loadClass(param.getValueClassname());
					Object convertedValue = getConvertedValue(valueClass, value);
					if (convertedValue != null) {
						convertedParamValues.put(name, convertedValue);
					}
				} catch (ClassNotFoundException e) {
					log.warn("Unable to load parameter class " + param.getValueClassname());
				}
			}
		}
		return convertedParamValues;
	}

	/**
	 * BeanUtils is tried first. If it throws, or returns something that is not an instance of
	 * clazz, the class's public String constructor is tried with the same text. For example, "42"
	 * with Integer is handled by BeanUtils alone. Any failure of the fallback returns null, and
	 * convertParams then leaves the parameter out.
	 */
	private Object getConvertedValue(Class<?> clazz, String value) {

		Object convertedValue;
		try {
			convertedValue = ConvertUtils.convert(value, clazz);
		} catch (ConversionException e) {
			convertedValue = null;
		}

		// beanutils didnt convert.  see if can use a String constructor
		if (!clazz.isInstance(convertedValue)) {
			try {
				@SuppressWarnings("rawtypes")
				Constructor ctr = clazz.getConstructor(String.class);
				convertedValue = ctr.newInstance(value);
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("Unable to convert " + value + " to class " + clazz);
				}
				convertedValue = null;
			}
		}
		return convertedValue;
	}

	/**
	 * Format names match exactly and are case-sensitive: "html", "pdf" or "txt". Anything else,
	 * null included, throws IllegalArgumentException after the report has already been filled.
	 */
	private Exporter getExporter(String outputFormat, JasperPrint printer, final OutputStream os) {

		Exporter exporter;

		// html
		if ("html".equals(outputFormat)) {
			exporter = new HtmlExporter();

			SimpleHtmlExporterOutput out = new SimpleHtmlExporterOutput(os);
			exporter.setExporterOutput(out);

			// need to remove needed image references for html output.  otherwise, requested by "img src=..."
			removeImages(printer);
		}

		// pdf
		else if ("pdf".equals(outputFormat)) {
			exporter = new JRPdfExporter();
			SimpleOutputStreamExporterOutput out = new SimpleOutputStreamExporterOutput(os);
			exporter.setExporterOutput(out);
		}

		// text
		else if ("txt".equals(outputFormat)) {
			exporter = new JRTextExporter();
			SimpleTextReportConfiguration config = new SimpleTextReportConfiguration();
			// The text exporter lays text on a character grid of this size in points. A page 595
			// points wide therefore gives about 74 columns, since 595 / 8 is 74.375.
			config.setCharHeight(8f);
			config.setCharWidth(8f);
			exporter.setConfiguration(config);

			WriterExporterOutput out = new WriterExporterOutput() {

				// Wraps the byte stream so the characters written match the UTF-8 that getEncoding
				// reports.
				private Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);

				@Override
				public Writer getWriter() {
					return writer;
				}

				@Override
				public String getEncoding() {
					return "UTF-8";
				}

				@Override
				public void close() {
					try {
						if (writer != null) {
							writer.close();
						}
					} catch (IOException e) {
						if (log.isDebugEnabled()) {
							log.debug("Error closing report writer", e);
						}
					}
				}
			};
			exporter.setExporterOutput(out);
		}
		else {
			throw new IllegalArgumentException("Unknown output format " + outputFormat);
		}

		// generic options:
		exporter.setExporterInput(new SimpleExporterInput(printer));

		return exporter;
	}

	/**
	 * Replaces every image element with an empty text element of the same
	 * position and size, so no image references remain
	 */
	private void removeImages(JasperPrint printer) {

		List<JRPrintPage> pages = printer.getPages();
		for (JRPrintPage page : pages) {

			List<JRPrintElement> elements = page.getElements();

			// An index loop is used so elements.set can swap an element in place. The list size
			// never changes, so the indices stay valid.
			for (int x = 0; x < elements.size(); x++) {
				JRPrintElement element = elements.get(x);

				if (element instanceof JRPrintImage) {
					JRPrintImage image = (JRPrintImage)element;

					@SuppressWarnings("deprecation")
					JRBasePrintText txt = new JRBasePrintText(image.getDefaultStyleProvider());
					txt.setText("");
					txt.setX(image.getX());
					txt.setY(image.getY());
					txt.setWidth(image.getWidth());
					txt.setHeight(image.getHeight());
					elements.set(x, txt);
				}
			}
		}
	}
}
