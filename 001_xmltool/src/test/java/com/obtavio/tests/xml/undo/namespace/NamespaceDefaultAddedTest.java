package com.obtavio.tests.xml.undo.namespace;

import com.obtavio.tests.xml.undo.TestEnv;
import com.obtavio.xml.XmlUtilsCommon;

import java.util.ArrayList;

import junit.framework.JUnit4TestAdapter;

import org.jdom.Attribute;
import org.jdom.Namespace;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * NamespaceDefaultAddedTest
 * 
 * -> Tests removed well
 * -> Old data should be restored
 *
 */
public class NamespaceDefaultAddedTest extends TestEnv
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
		print = false;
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
		// A default namespace also puts verantwortlich itself into it, so getNamespace returns the
		// new namespace.
		Namespace ns = undoManager.addDefaultNamespace(verantwortlich, "welt 1");
		Namespace found = verantwortlich.getNamespace();
		Assert.assertNotNull(found);
		Assert.assertEquals(ns, found);
		Assert.assertEquals("welt 1", found.getURI());
		// After undo the element is back in no namespace. JDOM reports that as an object with
		// empty prefix and URI, not null, so the checks below compare strings.
		undoManager.undo();
		found = verantwortlich.getNamespace();
		Assert.assertEquals("", found.getPrefix());
		Assert.assertEquals("", found.getURI());
		undoManager.redo();
		found = verantwortlich.getNamespace();
		Assert.assertNotNull(found);
		Assert.assertEquals(ns, found);
		Assert.assertEquals("welt 1", found.getURI());
	}

	/**
	 * Test isInOtherNs
	 * this test tests if it parents want other ns as default namespace
	 */
	@Test
	public void testIsInOtherNs()
	{
		print(one);
		// one is first moved to prefix ns1, so the default namespace gets declared on one without
		// becoming its namespace.
		undoManager.setContentNameAndNamespace(one, "ns1:Seite");
		undoManager.addDefaultNamespace(one, "welt 1");
		print(one);
		// Undo reverts only the default namespace step. The ns1 name from the earlier step stays,
		// and one is left with no declarations.
		undoManager.undo();
		ArrayList<Namespace> namespaces = XmlUtilsCommon.getNamespaceDeclarations(one);
		print(one);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("ns1:Seite", XmlUtilsCommon.getNameWithNamespace(one));
		undoManager.redo();
		namespaces = XmlUtilsCommon.getNamespaceDeclarations(one);
		print(one);
		Assert.assertEquals(1, namespaces.size());
		Assert.assertEquals("welt 1", namespaces.get(0).getURI());
		Assert.assertEquals("ns1:Seite", XmlUtilsCommon.getNameWithNamespace(one));
	}
	
	/**
	 * Suite
	 * 
	 * @return test suite
	 */
	public static junit.framework.Test suite()
	{
		return new JUnit4TestAdapter(NamespaceDefaultAddedTest.class);
	}
}
