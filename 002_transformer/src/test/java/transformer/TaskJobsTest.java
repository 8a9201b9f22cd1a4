/*
 * Runs each task kind through Main.runDueTasks and checks its state, its errors list and its
 * output file. Each run adds one entry to the errors list, even on success, so its size counts
 * runs. The trigger tests use that count to show when a task becomes due again.
 */
package transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

import transformer.tasks.Task;
import transformer.tasks.TransformTask;
import transformer.tasks.ValidateTask;
import transformer.tasks.WellFormedTask;
import transformer.xsd.ParseError;

/**
 * The transformer's jobs, run through the start's polling loop: well-formedness, validation,
 * transformation and the two triggers.
 */
public class TaskJobsTest extends TaskTestEnv {

	@Test
	public void wellFormed() throws Exception {
		Task ok = task(new WellFormedTask(), file("ok.xml", "<a><b>1</b></a>"), null, null, null);
		Task bad = task(new WellFormedTask(), file("bad.xml", "<a><b>1</a>"), null, null, null);
		// One call runs every task added above, since task() sets each to run on file change.
		Main.runDueTasks();

		assertEquals(Task.STATE_OK, ok.state);
		assertEquals("Successful.", ok.getErrorsCopy().get(0).message);
		assertEquals(Task.STATE_ERROR, bad.state);
		// The parser message names the end tag that does not match.
		assertTrue(bad.getErrorsCopy().get(0).message.contains("</b>"));
	}

	@Test
	public void validate() throws Exception {
		File xsd = file("a.xsd", XSD);
		ValidateTask valid = task(new ValidateTask(), file("v.xml", "<a><b>1</b></a>"), xsd, null, null);
		ValidateTask invalid = task(new ValidateTask(), file("i.xml", "<a>\n  <b>x</b></a>"), xsd, null, null);
		ValidateTask malformed = task(new ValidateTask(), file("m.xml", "<a><b>1</a>"), xsd, null, null);
		Main.runDueTasks();

		assertEquals(Task.STATE_OK, valid.state);
		assertEquals("Successful.", valid.getErrorsCopy().get(0).message);
		assertEquals(0, valid.getParseErrorsCopy().size());

		assertEquals(Task.STATE_ERROR, invalid.state);
		ParseError error = invalid.getParseErrorsCopy().get(0);
		assertEquals(2, error.line);
		assertTrue(error.column > 0);
		assertTrue(invalid.getErrorsCopy().get(0).message.startsWith("Line 2, column " + error.column + ":\n"));

		// the fatal error ends the validation, but its parse error is listed
		assertEquals(Task.STATE_ERROR, malformed.state);
		assertEquals(1, malformed.getParseErrorsCopy().size());
	}

	@Test
	public void transformToXml() throws Exception {
		TransformTask task = task(new TransformTask(), file("x.xml", "<a><b>\u00e4</b></a>"), null, file("x.xsl",
				XSL_XML), new File(tmp.getRoot(), "r.xml"));
		// ISO-8859-1 stores ä as a single byte. Two tab units put <c> two tabs deep at nesting
		// depth 1, as the expected text shows.
		task.encoding = "ISO-8859-1";
		task.indentWith = "\t";
		task.indentWidth = 2;
		task.newline = "\n";
		Main.runDueTasks();

		assertEquals(Task.STATE_OK, task.state);
		// The file is read back in the same encoding it was written in.
		String result = new String(Files.readAllBytes(task.result.toPath()), "ISO-8859-1");
		assertTrue(result.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<r>\n\t\t<c>\u00e4</c>\n</r>\n"));
	}

	@Test
	public void transformToTextByFallback() throws Exception {
		TransformTask task = task(new TransformTask(), file("x.xml", "<a><b>1</b></a>"), null, file("t.xsl",
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
						+ "<xsl:output method='text'/><xsl:template match='/'>b is <xsl:value-of select='a/b'/>"
						+ "</xsl:template></xsl:stylesheet>"), new File(tmp.getRoot(), "r.txt"));
		// The stylesheet declares text output. The text result is written and reported with a
		// single "Successful." entry.
		Main.runDueTasks();

		assertEquals(Task.STATE_OK, task.state);
		assertEquals("Successful.", task.getErrorsCopy().get(0).message);
		assertEquals("b is 1", new String(Files.readAllBytes(task.result.toPath()), "UTF-8"));
	}

	@Test
	public void intervalTrigger() throws Exception {
		Task task = task(new WellFormedTask(), file("ok.xml", "<a/>"), null, null, null);
		task.runOnFileChanged = false;
		task.intervalActivated = true;
		task.runInterval = 60;
		Main.runDueTasks();
		// The second call comes at once, so the 60-second interval has not passed and the count
		// stays at 1.
		Main.runDueTasks();
		assertEquals(1, task.getErrorsCopy().size());

		// Moving lastRun back 61 seconds makes the 60-second interval count as passed, without
		// waiting.
		task.lastRun = new Date(System.currentTimeMillis() - 61000);
		Main.runDueTasks();
		assertEquals(2, task.getErrorsCopy().size());
	}

	@Test
	public void fileChangedTrigger() throws Exception {
		File xml = file("ok.xml", "<a/>");
		Task task = task(new WellFormedTask(), xml, null, null, null);
		Main.runDueTasks();
		Main.runDueTasks();
		assertEquals(1, task.getErrorsCopy().size());

		// Raising the modification time by 5 seconds makes the file count as changed without
		// rewriting it.
		xml.setLastModified(xml.lastModified() + 5000);
		Main.runDueTasks();
		assertEquals(2, task.getErrorsCopy().size());
	}

}
