package transformer.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXParseException;

import transformer.xsd.ParseError;

import com.obtavio.xml.XmlUtilsCommon;

/**
 * xml helpers of the tasks: reading, writing, transforming and validating files.
 */
public class XmlUtils {

	/**
	 * @return a new element with the given name and the value as text.
	 */
	public static Element getElement(String name, String value) {
		return XmlUtilsCommon.createEmptyElementNoNamespace(name, value);
	}

	/**
	 * parses the given file.
	 *
	 * @param file
	 *        the xml file.
	 * @return the parsed document.
	 * @throws JDOMException
	 *         if the document is not well-formed.
	 * @throws IOException
	 *         if the file is missing or cannot be read.
	 */
	public static Document getDocumentMustExist(File file) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder(false);
		XmlUtilsCommon.prepareSAXBuilder(builder);
		return builder.build(file.getAbsoluteFile());
	}

	/**
	 * writes the document pretty printed to the given file.
	 */
	public static void writeToFile(Document document, File file, String encoding) throws IOException {
		writeToFile(document, file, Format.getPrettyFormat().setEncoding(encoding));
	}

	/**
	 * writes the document to the given file, encoded as the format says.
	 */
	private static void writeToFile(Document document, File file, Format format) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), format.getEncoding());
		try {
			new XMLOutputter(format).output(document, out);
		}
		finally {
			out.close();
		}
	}

	/**
	 * transforms xml with xsl and writes the result as reformatted xml tree. Fails if the output
	 * is no xml document.
	 *
	 * @param indent
	 *        the string for one level of indentation.
	 * @param newline
	 *        the line separator.
	 */
	public static void transform(File xml, File xsl, File result, String encoding, String indent, String newline)
			throws Exception {
		StringWriter sw = new StringWriter();
		getTransformer(xsl).transform(new StreamSource(xml), new StreamResult(sw));
		// the output must parse as xml, otherwise transformAsString has to write it.
		SAXBuilder builder = new SAXBuilder(false);
		XmlUtilsCommon.prepareSAXBuilder(builder);
		Document doc = builder.build(new StringReader(sw.toString()));
		writeToFile(doc, result, Format.getPrettyFormat().setEncoding(encoding).setIndent(indent).setLineSeparator(
				newline));
	}

	/**
	 * transforms xml with xsl and writes the output as it comes, e.g. text or html.
	 */
	public static void transformAsString(File xml, File xsl, File result, String encoding) throws Exception {
		Transformer transformer = getTransformer(xsl);
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		Writer out = new OutputStreamWriter(new FileOutputStream(result), encoding);
		try {
			transformer.transform(new StreamSource(xml), new StreamResult(out));
		}
		finally {
			out.close();
		}
	}

	/**
	 * @return a transformer for the given stylesheet.
	 */
	private static Transformer getTransformer(File xsl) throws Exception {
		return TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
	}

	/**
	 * validates xml against the schema xsd.
	 *
	 * @return the handler that holds the errors of the xml document, none if it is valid.
	 * @throws Exception
	 *         if the schema is invalid or a file cannot be read.
	 */
	public static ErrorHandlerImpl validate(File xml, File xsd) throws Exception {
		Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd)
				.newValidator();
		ErrorHandlerImpl errorHandler = new ErrorHandlerImpl(ParseError.TYPE_XML);
		validator.setErrorHandler(errorHandler);
		try {
			validator.validate(new StreamSource(xml));
		}
		catch (SAXParseException e) {
			// thrown after a fatal error, e.g. a malformed document; the handler holds it already.
		}
		return errorHandler;
	}

}
