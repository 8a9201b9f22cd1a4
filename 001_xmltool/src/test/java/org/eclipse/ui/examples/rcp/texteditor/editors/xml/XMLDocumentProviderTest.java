package org.eclipse.ui.examples.rcp.texteditor.editors.xml;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.examples.rcp.texteditor.editors.PathEditorInput;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XMLDocumentProviderTest
 */
public class XMLDocumentProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Opening a file in the XML editor: the document the editor gets holds the file, is the one
	 * getMydoc returns (FileView fills that one) and is split into tag and comment partitions.
	 */
	@Test
	public void testOpenFile() throws Exception {
		File file = folder.newFile("a.xml");
		String text = "<a x=\"1\"><!-- c -->t</a>";
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		XMLDocumentProvider provider = new XMLDocumentProvider(null);
		PathEditorInput input = new PathEditorInput(new Path(file.getAbsolutePath()));
		provider.connect(input);
		IDocument doc = provider.getDocument(input);
		Assert.assertSame(doc, provider.getMydoc());
		Assert.assertEquals(text, doc.get());
		Assert.assertEquals("__xml_tag", doc.getContentType(0));
		Assert.assertEquals("__xml_comment", doc.getContentType(9));
		Assert.assertEquals(IDocument.DEFAULT_CONTENT_TYPE, doc.getContentType(19));
		Assert.assertEquals("__xml_tag", doc.getContentType(20));
	}
}
