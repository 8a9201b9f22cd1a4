/*
 * Gives each document it sets up a partitioner that splits the text into tag and comment regions,
 * remembers that document, and writes its text to the editor's file on save. Saving reads the
 * target file and encoding from the editor's operator and clears a static check flag while
 * writing. No annotation model is created.
 */
package org.eclipse.ui.examples.rcp.texteditor.editors.xml;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.examples.rcp.texteditor.editors.SimpleDocumentProvider;

import xmltool.helpers.CheckModifiedThread;
import xmltool.misc.App;
import xmltool.misc.Utils;

/**
 * Special implementation of the SimpleDocumentProvider to enable a user-defined encoding
 */
public class XMLDocumentProvider extends SimpleDocumentProvider {

	XMLEditor editor;
	IDocument mydoc;
	IDocument document;

	public XMLDocumentProvider(XMLEditor editor) {
		this.editor = editor;
	}

	@Override
	protected void setupDocument(IDocument document) {
		if (document != null) {
			// The two listed types are the legal partition content types; connect binds the
			// partitioner to this document before it is installed on it.
			IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), new String[] {
					XMLPartitionScanner.XML_TAG, XMLPartitionScanner.XML_COMMENT });
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			// Both fields hold the same instance, so getMydoc and getRealDocument return the same
			// document.
			mydoc = document;
			this.document = document;
		}
	}

	@Override
	protected IAnnotationModel createAnnotationModel(Object element)	throws CoreException {
		return null;
	}

	public IDocument getMydoc() {
		return mydoc;
	}
	
	public IDocument getRealDocument() {
		return this.document;
	}

	@Override
	public IDocument createDocument(Object element) throws CoreException {
		return super.createDocument(element);
	}

	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element,	IDocument document, boolean overwrite) throws CoreException {
		String text = document.get();
		try {
			// The flag goes back to true in finally, so a failed write does not leave checking
			// switched off.
			CheckModifiedThread.doCheck = false;
			Utils.writeToFile(editor.o.file,text,editor.o.xmlManager.getEncoding());
			// The recorded modification time is updated only after the write succeeds.
			editor.o.updateFileLastModified();
		} catch (IOException e) {
			App.errorWithMessageBox(e);
		} finally {
			CheckModifiedThread.doCheck = true;
		}
	}

	@Override
	public boolean canSaveDocument(Object element) {
		return false;
	}
}
