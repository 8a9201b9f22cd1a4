package transformer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import transformer.errors.ProcessError;
import transformer.misc.Config;
import transformer.tasks.Task;
import transformer.tasks.TaskManager;
import transformer.tasks.ValidateTask;
import transformer.xsd.ParseError;
import xmltool.lang.L;

/**
 * starts the transformer: loads texts, config and tasks, then runs each task when its interval is
 * reached or one of its files changed, until the process is stopped.
 */
public class Main {

	/** names of the task states, index is state + 1 */
	private static String[] STATE_NAMES = { "UNKNOWN", "OK", "ERROR", "OPERATION_FAILED", "RUNNING" };

	public static void main(String[] args) throws InterruptedException {
		// the installation holds XML_Dog.jar (or the exe), or was recorded by a start from there.
		if (!Config.initCurrentDir()) {
			System.err.println("Installation directory not found: start from the directory with XML_Dog.jar once.");
			System.exit(1);
		}
		L.readFromFile(new File(Config.applicationDir, "application/en_transformer.dat"));
		Config.readConfig();
		Config.initEncodings();
		TaskManager.readFromConfig(Config.getTasksFile());
		new JDialogLicense();
		System.out.println(TaskManager.tasks.size() + " tasks read from " + Config.getTasksFile());

		while (true) {
			runDueTasks();
			Thread.sleep(1000);
		}
	}

	/**
	 * runs each task whose interval is reached or whose files changed, and prints the outcome.
	 */
	public static void runDueTasks() {
		ArrayList<Task> tasks = new ArrayList<Task>();
		synchronized (TaskManager.tasks) {
			tasks.addAll(TaskManager.tasks);
		}
		for (Task task : tasks) {
			if (task.intervalReached() || task.fileChanged()) {
				int countBefore = task.getErrorsCopy().size();
				task.run();
				task.updateLastModifiedDates();
				print(task, countBefore);
			}
		}
	}

	/**
	 * prints type, files and state of the task, and the messages added since countBefore.
	 */
	private static void print(Task task, int countBefore) {
		System.out.println(new Date() + " " + task.toXml().getAttributeValue("type") + " xml: " + task.xml
				+ (task.xsd != null ? " xsd: " + task.xsd : "") + (task.xsl != null ? " xsl: " + task.xsl : "")
				+ (task.result != null ? " result: " + task.result : "") + " -> " + STATE_NAMES[task.state + 1]);
		ArrayList<ProcessError> errors = task.getErrorsCopy();
		ArrayList<ParseError> parseErrors = new ArrayList<ParseError>();
		if (task instanceof ValidateTask) {
			parseErrors = ((ValidateTask) task).getParseErrorsCopy();
		}
		if (parseErrors.size() > 0) {
			// the parse errors hold the same text as the message, once per line and message.
			for (ParseError error : parseErrors) {
				System.out.println("  " + L.get("ERROR_STRING", error.line, error.column) + " " + error.message);
			}
		} else {
			// newest first, so the messages of this run are at the start.
			for (int i = 0; i < errors.size() - countBefore; i++) {
				System.out.println("  " + errors.get(i).message);
			}
		}
	}

}
