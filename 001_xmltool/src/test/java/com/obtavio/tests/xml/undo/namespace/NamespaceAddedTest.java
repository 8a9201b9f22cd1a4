package com.obtavio.tests.xml.undo.namespace;

import com.obtavio.tests.xml.undo.TestEnv;
import com.obtavio.xml.XmlUtilsCommon;

import junit.framework.JUnit4TestAdapter;

import org.jdom.Attribute;
import org.jdom.Namespace;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * NamespaceAddedTest
 * 
 * -> Tests removed well
 * -> Old data should be restored
 *
 */
public class NamespaceAddedTest extends TestEnv
{
	Attribute found = null;
	/**
	 * Setup the test data
	 * @throws Exception error in setup
	 */
	@Before
	public void setUp() throws Exception
	{
		getTestfileInternetseiten();
	}

	/**
	 * After test
	 * @throws Exception error in tear down
	 */
	@After
	public void tearDown() throws Exception
	{
	}

	/**
	 * Test normal
	 */
	@Test
	public void testNormal()
	{
		// Declares prefix hallo on adresse. The returned Namespace must be the same one the prefix
		// lookup from adresse finds.
		Namespace ns = undoManager.addNamespace(adresse, "hallo", "welt 1");
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "hallo");
		Assert.assertNotNull(found);
		Assert.assertEquals(ns, found);
		Assert.assertEquals("welt 1", found.getURI());
		// Undo must remove the declaration so the prefix no longer resolves from adresse. Redo
		// must bring it back with the same URI.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "hallo");
		Assert.assertNull(found);
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "hallo");
		Assert.assertNotNull(found);
		Assert.assertEquals("welt 1", found.getURI());
	}

	/**
	 * Suite
	 * 
	 * @return test suite
	 */
	public static junit.framework.Test suite()
	{
		return new JUnit4TestAdapter(NamespaceAddedTest.class);
	}
}
