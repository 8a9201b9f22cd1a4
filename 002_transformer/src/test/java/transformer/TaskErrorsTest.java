/*
 * Feeds tasks unusable input through Main.runDueTasks and checks their state and error lists. A
 * missing file gives STATE_ERROR for a well-formedness check but STATE_OPERATION_FAILED for
 * validation. Schema and stylesheet failures also end in STATE_OPERATION_FAILED.
 */
package transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import transformer.tasks.Task;
import transformer.tasks.TransformTask;
import transformer.tasks.ValidateTask;
import transformer.tasks.WellFormedTask;

/**
 * Tasks that cannot do their work: missing files, an invalid schema, a stylesheet that fails both
 * transformations.
 */
public class TaskErrorsTest extends TaskTestEnv {

	@Test
	public void missingFile() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.xml");
		Task wellFormed = task(new WellFormedTask(), missing, null, null, null);
		Task validate = task(new ValidateTask(), missing, file("a.xsd", XSD), null, null);
		// Both tasks are due on this single call, because task() sets them to run on file change
		// and they have not run yet.
		Main.runDueTasks();

		assertEquals(Task.STATE_ERROR, wellFormed.state);
		assertTrue(wellFormed.getErrorsCopy().get(0).message.contains("missing.xml"));
		assertEquals(Task.STATE_OPERATION_FAILED, validate.state);
		assertTrue(validate.getErrorsCopy().get(0).message.contains("missing.xml"));
	}

	@Test
	public void invalidSchema() throws Exception {
		ValidateTask task = task(new ValidateTask(), file("a.xml", "<a/>"), file("a.xsd",
				"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element/></xs:schema>"), null, null);
		Main.runDueTasks();

		assertEquals(Task.STATE_OPERATION_FAILED, task.state);
		assertEquals(1, task.getErrorsCopy().size());
		assertEquals(0, task.getParseErrorsCopy().size());
	}

	@Test
	public void bothTransformationsFail() throws Exception {
		TransformTask task = task(new TransformTask(), file("a.xml", "<a/>"), null, file("x.xsl",
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
						+ "<xsl:template match='/'><xsl:value-of/></xsl:template></xsl:stylesheet>"), new File(tmp
				.getRoot(), "r.xml"));
		Main.runDueTasks();

		assertEquals(Task.STATE_OPERATION_FAILED, task.state);
		// One error is recorded for each failed transformation attempt, giving two.
		assertEquals(2, task.getErrorsCopy().size());
	}

}
