package transformer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import transformer.tasks.Task;
import transformer.tasks.TaskManager;
import xmltool.lang.L;

/**
 * Test helper: loads the texts, creates the license instance as the start does, gives a temp
 * folder and an empty task list for each test.
 */
public abstract class TaskTestEnv {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void initStart() {
		L.readFromFile(new File("application/en_transformer.dat"));
		new JDialogLicense();
	}

	@Before
	public void clearTasks() {
		TaskManager.tasks.clear();
	}

	/**
	 * @return a new temp file with the given UTF-8 text.
	 */
	protected File file(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(text);
		out.close();
		return file;
	}

	/**
	 * @return the task with the given files, run on file change, added to the task list.
	 */
	protected <T extends Task> T task(T task, File xml, File xsd, File xsl, File result) {
		task.xml = xml;
		task.xsd = xsd;
		task.xsl = xsl;
		task.result = result;
		task.runOnFileChanged = true;
		TaskManager.tasks.add(task);
		return task;
	}

	protected static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
			+ "<xs:element name='a'><xs:complexType><xs:sequence>"
			+ "<xs:element name='b' type='xs:int'/></xs:sequence></xs:complexType></xs:element></xs:schema>";

	/** copies a/b into r/c */
	protected static final String XSL_XML = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:template match='/'><r><c><xsl:value-of select='a/b'/></c></r></xsl:template></xsl:stylesheet>";
}
