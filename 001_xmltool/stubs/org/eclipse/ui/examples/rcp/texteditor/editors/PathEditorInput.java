/*
 * Stand-in: a small replacement for PathEditorInput of Eclipse's "RCP text editor" example
 * (outside code that no registry serves), written from this project's callers
 * (FileView.createEditorInput, RcpUtils.getTexteditEditor).
 */
package org.eclipse.ui.examples.rcp.texteditor.editors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for a file outside any workspace. Two inputs are equal when their paths are, so
 * the workbench finds an editor already open on the same file.
 */
public class PathEditorInput implements IPathEditorInput {

	private IPath path;

	public PathEditorInput(IPath path) {
		this.path = path;
	}

	public IPath getPath() {
		return path;
	}

	public boolean exists() {
		return path.toFile().exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(path.lastSegment());
	}

	public String getName() {
		return path.lastSegment();
	}

	/**
	 * The input is not persisted, so the editor is not restored in the next session.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return path.toOSString();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PathEditorInput)) {
			return false;
		}
		return path.equals(((PathEditorInput) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
