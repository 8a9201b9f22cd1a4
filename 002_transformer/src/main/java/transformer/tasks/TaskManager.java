package transformer.tasks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

import transformer.misc.XmlUtils;

/**
 * handles all tasks from the config.
 */
public class TaskManager {

	/**
	 * Shared between threads; every access in this class holds its monitor.
	 */
	public static ArrayList<Task> tasks = new ArrayList<Task>();

	/** the file where the tasks come from and store to */
	private static File tasksFile = null;

	/**
	 * adds the read tasks to list.
	 *
	 * @param _tasksFile
	 *        the file to read the tasks from.
	 */
	@SuppressWarnings("unchecked")
	public static void readFromConfig(File _tasksFile) {

		// Remembered even when the file does not exist, so storeTasks later writes to it.
		tasksFile = _tasksFile;

		// parse the config file if it exists.
		if (!tasksFile.exists()) {
			return;
		}

		// get the root work
		Document doc = null;
		try {
			doc = XmlUtils.getDocumentMustExist(tasksFile);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// now get the tasks from the tasks tag and construct a task from each one.
		List<Element> children = doc.getRootElement().getChildren("task");
		for (Element curr : children) {
			synchronized (tasks) {
				// Tasks are appended to the ones already loaded; calling this twice duplicates
				// them.
				tasks.add(Task.fromXml(curr));
			}
		}
	}

	/**
	 * writes all tasks to the tasks file.
	 *
	 * @throws IOException
	 */
	public static void storeTasks() throws IOException {
		// now convert all tasks to xml elements of the document
		Element taskElement = new Element("tasks");

		// Elements are built under the lock so the list cannot change during iteration. Writing
		// happens after the lock is released.
		synchronized (tasks) {
			for (Task task : tasks) {
				taskElement.addContent(task.toXml());
			}
		}
		Document doc = new Document(taskElement);
		
		// write them to the tasks file
		XmlUtils.writeToFile(doc, tasksFile, "UTF-8");
	}

	/**
	 * @return Returns all different groups of xml2xml.
	 */
	public static ArrayList<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		synchronized (tasks) {
			for (Task task : tasks) {
				if ((task.group != null) && (!groups.contains(task.group))) {
					groups.add(task.group);
				}
			}
		}
		// Sorted, each group listed once; tasks without a group are skipped.
		Collections.sort(groups);
		return groups;
	}

}
