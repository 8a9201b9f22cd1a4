/*
 * Base for pieces of text computed from an element; each subclass defines how.
 */
package xmltool.rules;

import org.jdom.Element;

abstract public class TextBlock {
	
	abstract public String getText(Element element);
	
}
