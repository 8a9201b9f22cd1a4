/*
 * Checks that namespace removals made through the inherited undoManager are reverted by undo and
 * reapplied by redo. Before each test the TestEnv fixture document is reloaded, which supplies doc
 * and the elements adresse, kategorie, verantwortlich and one. Each test edits through
 * undoManager, then steps through undo and redo, asserting after every step which declarations
 * XmlUtilsCommon reports. Every addNamespace, addDefaultNamespace and removeNamespace call counts
 * as one undo step, so tests that add and then remove undo twice to get back to the start.
 */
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
 * NamespaceDeletedTest
 * 
 * -> Tests removed well
 * -> Old data should be restored
 *
 */
public class NamespaceDeletedTest extends TestEnv
{
	Attribute found = null;
	/**
	 * Setup the test data
	 * @throws Exception error in setup
	 */
	@Before
	public void setUp() throws Exception
	{
		// Reloads the shared test document before every test, so edits and namespace changes from
		// one test never carry into the next.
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
		// ns1 is found from adresse only through its ancestors; removing it from the root element
		// below makes this lookup return null, which shows that the declaration adresse sees sits
		// on the root.
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		undoManager.removeNamespace(doc.getRootElement(), found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "ns1");
		Assert.assertNull(found);
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(adresse, "ns1");
		Assert.assertNull(found);
	}
	
	/**
	 * Test if only a default namespace is deleted
	 * @throws Exception error
	 */
	@Test
	public void testDefaultNSDeletedWithAttributes() throws Exception
	{
		undoManager.setAttribute(one, "myattr", "Hallo Welt");
		print(one);
		// As these checks show, a default namespace declared on one reaches adresse, kategorie and
		// verantwortlich: their URI moves from empty to "aaa" when it is added and back when it is
		// removed.
		assertAreInNs("", "", adresse, kategorie, verantwortlich);
		undoManager.addDefaultNamespace(one, "aaa");
		ArrayList<Namespace> found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(1, found.size());
		Assert.assertEquals("aaa", found.get(0).getURI());
		assertAreInNs("", "aaa", adresse, kategorie, verantwortlich);
		print(one);
		undoManager.removeNamespace(one, found.get(0));
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(0, found.size());
		print(one);
		assertAreInNs("", "", adresse, kategorie, verantwortlich);
		// The first undo reverses only the removal, so "aaa" is back; the second undo then
		// reverses the add, leaving no declaration on one.
		undoManager.undo();
		assertAreInNs("", "aaa", adresse, kategorie, verantwortlich);
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(1, found.size());
		Assert.assertEquals("aaa", found.get(0).getURI());
		print(one);
		undoManager.undo();
		assertAreInNs("", "", adresse, kategorie, verantwortlich);
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(0, found.size());
		print(one);
		// Redo replays in the same order as the edits: first the add, then the removal.
		undoManager.redo();
		assertAreInNs("", "aaa", adresse, kategorie, verantwortlich);
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(1, found.size());
		Assert.assertEquals("aaa", found.get(0).getURI());
		print(one);
		undoManager.redo();
		assertAreInNs("", "", adresse, kategorie, verantwortlich);
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(0, found.size());
		print(one);
	}
	

	/**
	 * Test if a namespace is deleted by mistake (a not used namespace)
	 * @throws Exception error
	 */
	@Test
	public void testNSDeletedWithAttributes() throws Exception
	{
		// The returned attribute is kept so its namespace can be checked later; it has no prefix,
		// so the prefixed declaration added and removed below never applies to it, and its prefix
		// must stay empty after both the removal and the final redo.
		Attribute attribute = undoManager.setAttribute(one, "myattr", "Hallo Welt");
		print(one);
		assertAreInNs("", "", adresse, kategorie, verantwortlich);
		Namespace ns = undoManager.addNamespace(one, "prefix", "uri");
		ArrayList<Namespace> found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(1, found.size());
		Assert.assertEquals("prefix", found.get(0).getPrefix());
		Assert.assertEquals("uri", found.get(0).getURI());
		assertAreInNs("", "", adresse, kategorie, verantwortlich);
		print(one);
		Assert.assertEquals("", attribute.getNamespace().getPrefix());
		
		undoManager.removeNamespace(one, ns);
		
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(0, found.size());
		
		Assert.assertEquals("", attribute.getNamespace().getPrefix());
		
		print(one);
		
		
		// Two undos walk back through the removal and then the add, and two redos replay them; the
		// declaration count on one must read 1, 0, 1, 0 at the four steps.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(1, found.size());
		
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(0, found.size());
		
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(1, found.size());
		
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceDeclarations(one);
		Assert.assertEquals(0, found.size());
		Assert.assertEquals("", attribute.getNamespace().getPrefix());
	}
	/**
	 * Suite
	 * 
	 * @return test suite
	 */
	public static junit.framework.Test suite()
	{
		return new JUnit4TestAdapter(NamespaceDeletedTest.class);
	}
}
