/*
 * Stand-in: a small replacement for XMLConfiguration of Eclipse PDE's "XML editor" template
 * (outside code that no registry serves), written from this project's caller XMLEditor.
 */
package org.eclipse.ui.examples.rcp.texteditor.editors.xml;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Colours the partitions of XMLPartitionScanner: tags (with their quoted attribute values),
 * comments and the default text.
 */
class XMLConfiguration extends SourceViewerConfiguration {

	static final RGB TAG = new RGB(0, 0, 128);
	static final RGB STRING = new RGB(0, 128, 0);
	static final RGB COMMENT = new RGB(128, 0, 0);
	static final RGB DEFAULT = new RGB(0, 0, 0);

	private ColorManager colorManager;

	XMLConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, XMLPartitionScanner.XML_COMMENT, XMLPartitionScanner.XML_TAG };
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		RuleBasedScanner tagScanner = createScanner(TAG);
		IToken string = createToken(STRING);
		tagScanner.setRules(new IRule[] {
				new SingleLineRule("\"", "\"", string),
				new SingleLineRule("'", "'", string) });
		setDamagerRepairer(reconciler, XMLPartitionScanner.XML_TAG, tagScanner);
		setDamagerRepairer(reconciler, XMLPartitionScanner.XML_COMMENT, createScanner(COMMENT));
		setDamagerRepairer(reconciler, IDocument.DEFAULT_CONTENT_TYPE, createScanner(DEFAULT));

		return reconciler;
	}

	/**
	 * A scanner that gives every character the colour unless one of its rules matches.
	 */
	private RuleBasedScanner createScanner(RGB rgb) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(createToken(rgb));
		return scanner;
	}

	private IToken createToken(RGB rgb) {
		return new Token(new TextAttribute(colorManager.getColor(rgb)));
	}

	private void setDamagerRepairer(PresentationReconciler reconciler, String contentType, RuleBasedScanner scanner) {
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, contentType);
		reconciler.setRepairer(dr, contentType);
	}
}
