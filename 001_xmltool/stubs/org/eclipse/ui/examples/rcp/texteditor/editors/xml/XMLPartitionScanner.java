/*
 * Stand-in: a small replacement for XMLPartitionScanner of Eclipse PDE's "XML editor" template
 * (outside code that no registry serves), written from this project's caller XMLDocumentProvider.
 */
package org.eclipse.ui.examples.rcp.texteditor.editors.xml;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits XML text into comment partitions (from "<!--" to "-->") and tag partitions (from "<" to
 * the next ">"); the text between them stays in the default partition.
 */
class XMLPartitionScanner extends RuleBasedPartitionScanner {

	static final String XML_COMMENT = "__xml_comment";
	static final String XML_TAG = "__xml_tag";

	XMLPartitionScanner() {
		// The comment rule comes first, as "<!--" also starts a tag.
		setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("<!--", "-->", new Token(XML_COMMENT)),
				new MultiLineRule("<", ">", new Token(XML_TAG)) });
	}
}
