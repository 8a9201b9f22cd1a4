/*
 * Stores tasks of each kind to a tasks file and reads them back, checking that every setting
 * survives. Also checks that the group list is sorted, distinct and free of null.
 */
package transformer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.jdom.output.XMLOutputter;
import org.junit.Test;

import transformer.tasks.Task;
import transformer.tasks.TaskManager;
import transformer.tasks.TransformTask;
import transformer.tasks.ValidateTask;
import transformer.tasks.WellFormedTask;

/**
 * The tasks file and the groups of the tasks.
 */
public class TaskStorageTest extends TaskTestEnv {

	@Test
	public void storeAndReadTasks() throws Exception {
		File tasksFile = new File(tmp.getRoot(), "tasks.xml");
		// Reading from a file that does not exist yet sets the file that storeTasks writes to
		// below.
		TaskManager.readFromConfig(tasksFile);
		task(new WellFormedTask(), new File("w.xml"), null, null, null).group = "g";
		task(new ValidateTask(), new File("v.xml"), new File("v.xsd"), null, null).intervalActivated = true;
		Task transform = task(new TransformTask(), new File("t.xml"), null, new File("t.xsl"), new File("r.xml"));
		transform.runOnFileChanged = false;
		transform.runInterval = 7;
		transform.encoding = "ISO-8859-1";
		transform.indentWith = "\t";
		transform.indentWidth = 1;
		transform.newline = "\r";
		// The snapshot is taken before storing, so the comparison after reloading covers both
		// writing and reading.
		ArrayList<String> stored = asText();
		TaskManager.storeTasks();

		TaskManager.tasks.clear();
		TaskManager.readFromConfig(tasksFile);
		assertEquals(stored, asText());
		// The concrete task subclass is rebuilt from the stored XML, and a bare "\r" newline is
		// kept unchanged.
		assertEquals(TransformTask.class, TaskManager.tasks.get(2).getClass());
		assertEquals("\r", TaskManager.tasks.get(2).newline);
	}

	private ArrayList<String> asText() {
		ArrayList<String> ret = new ArrayList<String>();
		for (Task task : TaskManager.tasks) {
			// Tasks are compared as XML text because two separately built JDOM elements are never
			// equal as objects.
			ret.add(new XMLOutputter().outputString(task.toXml()));
		}
		return ret;
	}

	@Test
	public void groups() {
		// A null group and a repeated "b" check that getGroups drops null and duplicates and sorts
		// the rest.
		String[] groups = { "b", null, "a", "b" };
		for (String group : groups) {
			task(new WellFormedTask(), null, null, null, null).group = group;
		}
		assertEquals(Arrays.asList("a", "b"), TaskManager.getGroups());
	}

}
