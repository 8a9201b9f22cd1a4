/*
 * Base type for one test a display rule applies to an element.
 */
package xmltool.rules;

import org.jdom.Element;

abstract public class Condition {
	
	abstract public boolean matches(Element element);
	
	/**
	 * Starts false. DisplayRule.matches skips conditions that are not activated.
	 */
	public boolean activated=false;
	
}
