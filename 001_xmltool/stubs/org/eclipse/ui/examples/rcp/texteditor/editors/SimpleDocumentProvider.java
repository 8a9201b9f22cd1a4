/*
 * Stand-in: a small replacement for SimpleDocumentProvider of Eclipse's "RCP text editor"
 * example (outside code that no registry serves), written from this project's only caller, its
 * subclass XMLDocumentProvider.
 */
package org.eclipse.ui.examples.rcp.texteditor.editors;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Document provider for files given as IPathEditorInput. Subclasses prepare each new document in
 * setupDocument and supply the annotation model and the saving.
 */
public abstract class SimpleDocumentProvider extends AbstractDocumentProvider {

	/**
	 * Creates a document holding the input's file, read in the platform's default charset; an
	 * input without an existing file gives an empty document. It is also called for the saved
	 * text on a revert, so the setup of the element's own document is left to createElementInfo.
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		Document document = new Document();
		if (element instanceof IPathEditorInput) {
			File file = ((IPathEditorInput) element).getPath().toFile();
			if (file.isFile()) {
				try {
					document.set(new String(Files.readAllBytes(file.toPath())));
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "xmltool", e.getMessage(), e));
				}
			}
		}
		return document;
	}

	/**
	 * The document of a newly connected element is prepared by setupDocument.
	 */
	protected ElementInfo createElementInfo(Object element) throws CoreException {
		ElementInfo info = super.createElementInfo(element);
		setupDocument(info.fDocument);
		return info;
	}

	/**
	 * Hook for a newly created document, e.g. to attach a partitioner.
	 */
	protected abstract void setupDocument(IDocument document);

	/**
	 * Edited text goes back to the program's model, not straight to the file, so every input is
	 * editable.
	 */
	public boolean isReadOnly(Object element) {
		return false;
	}

	public boolean isModifiable(Object element) {
		return true;
	}

	/**
	 * No runnable context: the provider's operations run directly in the calling thread.
	 */
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}
}
