package com.obtavio.tests.xml.undo;

import com.obtavio.xml.undo.ActionPerformed;
import com.obtavio.xml.undo.IUndoListener;
import com.obtavio.xml.undo.UndoManager;

import org.jdom.Element;
import org.junit.Assert;

import xmltool.tests.TestEnvAssistant;

/**
 * Test environment for the undo tests: the sample of TestEnvAssistant with ns1 bound to
 * http://www.sample-editor.example, an UndoManager on it and this class as its listener, which
 * counts the callbacks and vetoes only while veto is set.
 * 
 */
public class TestEnv extends TestEnvAssistant implements IUndoListener
{
	protected UndoManager undoManager = null;
	/** Set to veto every undo and redo. */
	protected boolean veto = false;

	@Override
	public void getTestfileInternetseiten()
	{
		super.getTestfileInternetseiten();
		undoManager = new UndoManager(this);
	}

	@Override
	protected String getTestfilePath()
	{
		return "../Common/InternetseitenUndo.xml";
	}

	/**
	 * Asserts that every element has the given namespace prefix and uri.
	 */
	protected void assertAreInNs(String prefix, String uri, Element... elements)
	{
		for (Element element : elements)
		{
			Assert.assertEquals(element.getQualifiedName(), prefix, element.getNamespacePrefix());
			Assert.assertEquals(element.getQualifiedName(), uri, element.getNamespaceURI());
		}
	}

	// =====================================================================
	// IUndoListener

	public void actionPerformed()
	{
		actionCounter++;
	}

	public boolean beforeUndo(ActionPerformed action)
	{
		return !veto;
	}

	public void undoPerformed(ActionPerformed action)
	{
		undoCounter++;
	}

	public boolean beforeRedo(ActionPerformed action)
	{
		return !veto;
	}

	public void redoPerformed(ActionPerformed action)
	{
		redoCounter++;
	}
}
