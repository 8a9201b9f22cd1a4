/*
 * Groups the four namespace undo suites into one JUnit 3 suite named Undo Tests, so a single run
 * covers them; they run in the order they are added.
 */
package com.obtavio.tests.xml.undo;

import com.obtavio.tests.xml.undo.namespace.NamespaceAddedTest;
import com.obtavio.tests.xml.undo.namespace.NamespaceDefaultAddedTest;
import com.obtavio.tests.xml.undo.namespace.NamespaceDeletedTest;
import com.obtavio.tests.xml.undo.namespace.NamespaceModifiedTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	/**
	 * All undo tests.
	 * 
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("Undo Tests");
		suite.addTest(NamespaceAddedTest.suite());
		suite.addTest(NamespaceDefaultAddedTest.suite());
		suite.addTest(NamespaceDeletedTest.suite());
		suite.addTest(NamespaceModifiedTest.suite());
		return suite;
	}
}
