/*
 * Checks that changing a namespace declaration through undoManager.updateNamespaceDec can be
 * undone and redone, for a new prefix, a new URI or both. The call takes the element holding the
 * declaration, the old Namespace, the new prefix and URI, and a flag that decides whether elements
 * using the old namespace follow the change. Each test reads ns1 from the root, applies one
 * update, then checks the root and the titel element after the update, after undo and after redo.
 * With the flag off, titel keeps its old binding; with it on, titel takes the new prefix or URI
 * without gaining a local declaration.
 */
package com.obtavio.tests.xml.undo.namespace;

import com.obtavio.tests.xml.undo.TestEnv;
import com.obtavio.xml.XmlUtilsCommon;

import java.util.ArrayList;

import junit.framework.JUnit4TestAdapter;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * NamespaceModifiedTest
 * 
 * -> Tests removed well
 * -> Old data should be restored
 *
 */
public class NamespaceModifiedTest extends TestEnv
{
	Attribute found = null;
	/**
	 * Setup the test data
	 * @throws Exception error in setup
	 */
	@Before
	public void setUp() throws Exception
	{
		// Reloads the fixture document before every test, so titel and the root start with prefix
		// ns1 bound to the example URI.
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
	 * Test a change in the namespace prefix
	 */
	@Test
	public void testPrefixOnly()
	{
		Element root = doc.getRootElement();
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		// Without propagation, renaming the root's declaration must not change titel's namespace:
		// a local ns1 declaration with the old URI then appears on titel, as the checks below
		// assert, and no ns555 declaration appears there.
		undoManager.updateNamespaceDec(root, found, "ns555", "http://www.sample-editor.example", false);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		// Undo brings back ns1 on the root and removes ns555; only the root is checked here, not
		// titel's local declaration.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNull(found);
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
	}
	
	/**
	 * Test a change in the namespace prefix, propagate to content
	 */
	@Test
	public void testPrefixOnlyPropagate()
	{
		print = false;
		Element root = doc.getRootElement();
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		Assert.assertEquals("ns1", titel.getNamespacePrefix());
		printDoc();
		// With propagation on, titel is moved to the new prefix rather than given its own ns1
		// declaration, so neither prefix is declared on titel afterwards.
		undoManager.updateNamespaceDec(root, found, "ns555", "http://www.sample-editor.example", true);
		printDoc();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		Assert.assertEquals("ns555", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		// Undo must restore titel's element prefix to ns1 as well as the root's declaration, and
		// must still leave no local declaration on titel.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		Assert.assertEquals("ns1", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		// Redo repeats the propagated state exactly: root declares only ns555, and titel uses
		// ns555 with the unchanged URI.
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		Assert.assertEquals("ns555", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
	}
	

	/**
	 * Test a change in the namespace prefix, propagate to content
	 * Test extended, so propagated Elements also have a different ns than basis
	 */
	@Test
	public void testPrefixOnlyPropagateExt()
	{
		print = false;
		Element root = doc.getRootElement();
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		Assert.assertEquals("ns1", titel.getNamespacePrefix());
		// The root itself is put into ns1 directly through XmlUtilsCommon, not through
		// undoManager, so this step is part of the start state and the undo below returns to it
		// rather than past it.
		XmlUtilsCommon.setContentNamespace(root, found.getPrefix());
		Assert.assertEquals("ns1", root.getNamespacePrefix());
		printDoc();
		// With propagation, the element that holds the declaration is renamed too, so the root's
		// own prefix must follow to ns555.
		undoManager.updateNamespaceDec(root, found, "ns555", "http://www.sample-editor.example", true);
		printDoc();
		Assert.assertEquals("ns555", root.getNamespacePrefix());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		Assert.assertEquals("ns555", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		undoManager.undo();
		// Undo must return the root's own prefix to ns1, the value set directly before the update.
		Assert.assertEquals("ns1", root.getNamespacePrefix());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		Assert.assertEquals("ns1", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		undoManager.redo();
		Assert.assertEquals("ns555", root.getNamespacePrefix());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns555");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns555");
		Assert.assertNull(found);
		Assert.assertEquals("ns555", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
	}

	/**
	 * Test uri only
	 */
	@Test
	public void testUriOnly()
	{
		Element root = doc.getRootElement();
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		// Same prefix, new URI, no propagation: only the root's declaration changes to the new
		// URI.
		undoManager.updateNamespaceDec(root, found, "ns1", "http://www.hallo", false);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.hallo", found.getURI());
		// titel keeps prefix ns1 with the old URI, and no separate ns1 declaration is reported on
		// titel by getNamespaceDeclaration.
		Assert.assertEquals("ns1", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		found = XmlUtilsCommon.getNamespaceDeclaration(titel, "ns1");
		Assert.assertNull(found);
		// Undo and redo are checked only on the root's declaration here, switching its URI back to
		// the example URI and then to the new one.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.hallo", found.getURI());
	}
	
	/**
	 * Test uri only propagate to content
	 */
	@Test
	public void testUriOnlyPropagate()
	{
		print = false;
		Element root = doc.getRootElement();
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		printDoc();
		// Same prefix, new URI, with propagation: titel's namespace URI must follow the root's
		// declaration instead of keeping the old URI.
		undoManager.updateNamespaceDec(root, found, "ns1", "http://www.hallo", true);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.hallo", found.getURI());
		printDoc();
		ArrayList<Namespace> namespaces = XmlUtilsCommon.getNamespaceDeclarations(titel);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("http://www.hallo", titel.getNamespaceURI());

		// After undo titel is back on the example URI and still has no local declarations, so undo
		// must not leave a copy of either binding on it.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		namespaces = XmlUtilsCommon.getNamespaceDeclarations(titel);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.hallo", found.getURI());
		namespaces = XmlUtilsCommon.getNamespaceDeclarations(titel);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("http://www.hallo", titel.getNamespaceURI());
	}

	/**
	 * Test both, propagate to content
	 */
	@Test
	public void testPropagate()
	{
		print = false;
		Element root = doc.getRootElement();
		Namespace found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNotNull(found);
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		printDoc();
		// Prefix and URI change together with propagation: ns1 is gone from the root, and ns999 is
		// declared there with the new URI.
		undoManager.updateNamespaceDec(root, found, "ns999", "http://www.hallo", true);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns999");
		Assert.assertEquals("http://www.hallo", found.getURI());
		printDoc();
		// titel takes both the new prefix and the new URI while still declaring nothing locally.
		ArrayList<Namespace> namespaces = XmlUtilsCommon.getNamespaceDeclarations(titel);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("ns999", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.hallo", titel.getNamespaceURI());
		// Undo must reverse both parts of the change at once, bringing the root back to ns1 with
		// the example URI and titel back to ns1, with ns999 gone.
		undoManager.undo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertEquals("http://www.sample-editor.example", found.getURI());
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns999");
		Assert.assertNull(found);
		namespaces = XmlUtilsCommon.getNamespaceDeclarations(titel);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("ns1", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.sample-editor.example", titel.getNamespaceURI());
		// Redo reapplies both the prefix and the URI change, to the root's declaration and to
		// titel alike.
		undoManager.redo();
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns1");
		Assert.assertNull(found);
		found = XmlUtilsCommon.getNamespaceIncludeParents(root, "ns999");
		Assert.assertEquals("http://www.hallo", found.getURI());
		namespaces = XmlUtilsCommon.getNamespaceDeclarations(titel);
		Assert.assertEquals(0, namespaces.size());
		Assert.assertEquals("ns999", titel.getNamespacePrefix());
		Assert.assertEquals("http://www.hallo", titel.getNamespaceURI());
	}

	
	
	/**
	 * Suite
	 * 
	 * @return test suite
	 */
	public static junit.framework.Test suite()
	{
		return new JUnit4TestAdapter(NamespaceModifiedTest.class);
	}
}
