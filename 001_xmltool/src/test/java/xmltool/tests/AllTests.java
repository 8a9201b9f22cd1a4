/*
 * Builds one JUnit 3 suite that chains the XML utility tests, the undo tests of another package
 * and the load-and-save round-trip tests.
 */
package xmltool.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

import xmltool.tests.misc.XmlUtilsTest;

public class AllTests {

	/**
	 * Stub für direkten Aufruf aus einer IDE.
	 * 
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("XMLAssistant Tests");
		suite.addTest(XmlUtilsTest.suite());
		suite.addTest(com.obtavio.tests.xml.undo.AllTests.suite());
		suite.addTest(LoadandsaveTest.suite());
		return suite;
	}
}
