package com.obtavio.tests.xml.undo;

import com.obtavio.xml.XmlUtilsCommon;

import junit.framework.JUnit4TestAdapter;

import org.jdom.Attribute;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * UndoMergeTest
 * 
 * -> Successive edits of one value become one undo step
 * -> Other caret positions, other nodes and pauses start a new step
 *
 */
public class UndoMergeTest extends TestEnv
{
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
	 * Typing into a content value: one step, undo gives the first old value, redo the last value
	 */
	@Test
	public void testContentValueTyping()
	{
		undoManager.setContentValue(adresse, "http://www.google.de/", 21);
		undoManager.setContentValue(adresse, "http://www.google.de/x", 22);
		undoManager.setContentValue(adresse, "http://www.google.de/", 21);
		undoManager.setContentValue(adresse, "http://www.google.de/m", 22);
		Assert.assertEquals(4, actionCounter);
		Assert.assertEquals(1, undoManager.getActionsCount());
		undoManager.undo();
		Assert.assertEquals("http://www.google.de", adresse.getText());
		Assert.assertFalse(undoManager.canUndo());
		undoManager.redo();
		Assert.assertEquals("http://www.google.de/m", adresse.getText());
	}

	/**
	 * A jump of the caret and an edit of another node start new steps
	 */
	@Test
	public void testContentValueNewStep()
	{
		undoManager.setContentValue(adresse, "http://www.google.de/", 21);
		undoManager.setContentValue(adresse, "Xhttp://www.google.de/", 1);
		undoManager.setContentValue(kategorie, "Suchmaschinen", 13);
		Assert.assertEquals(3, undoManager.getActionsCount());
		undoManager.undo();
		Assert.assertEquals("Suchmaschine", kategorie.getText());
		undoManager.undo();
		Assert.assertEquals("http://www.google.de/", adresse.getText());
		undoManager.undo();
		Assert.assertEquals("http://www.google.de", adresse.getText());
	}

	/**
	 * Attribute values have no caret position: edits merge until the pause gets too long
	 * @throws Exception interrupted
	 */
	@Test
	public void testAttributeValue() throws Exception
	{
		undoManager.setAttributeValue(attr1, "12");
		undoManager.setAttributeValue(attr1, "123");
		Assert.assertEquals(1, undoManager.getActionsCount());
		Thread.sleep(1100);
		undoManager.setAttributeValue(attr1, "1234");
		Assert.assertEquals(2, undoManager.getActionsCount());
		undoManager.undo();
		Assert.assertEquals("123", attr1.getValue());
		undoManager.undo();
		Assert.assertEquals("1", attr1.getValue());
		undoManager.redo();
		Assert.assertEquals("123", attr1.getValue());
	}

	/**
	 * Typing the name of a new attribute stays part of adding it
	 * @throws Exception missing namespace
	 */
	@Test
	public void testAttributeAddedRenamed() throws Exception
	{
		Attribute added = undoManager.setAttribute(one, "a", "x");
		undoManager.setAttributeNameAndNamespace(added, "ab");
		Assert.assertEquals(1, undoManager.getActionsCount());
		undoManager.undo();
		Assert.assertNull(XmlUtilsCommon.getAttribute(one, "ab"));
		Assert.assertEquals(1, one.getAttributes().size());
	}

	/**
	 * A new step after an undo drops the undone step; a vetoed step ends undoAll and redoAll
	 */
	@Test(timeout = 10000)
	public void testNewStepAfterUndoAndVetoes()
	{
		undoManager.setContentValue(adresse, "http://www.google.de/", 21);
		undoManager.setContentValue(kategorie, "Suchmaschinen", 13);
		undoManager.undo();
		undoManager.setContentValue(land, "USA!", 4);
		Assert.assertFalse(undoManager.canRedo());
		undoManager.redo();
		Assert.assertEquals("Suchmaschine", kategorie.getText());
		undoManager.undo();
		veto = true;
		undoManager.redoAll();
		undoManager.undoAll();
		Assert.assertEquals("USA", land.getText());
		Assert.assertEquals("http://www.google.de/", adresse.getText());
	}

	/**
	 * Suite
	 * 
	 * @return test suite
	 */
	public static junit.framework.Test suite()
	{
		return new JUnit4TestAdapter(UndoMergeTest.class);
	}
}
