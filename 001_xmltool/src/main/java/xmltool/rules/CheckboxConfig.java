/*
 * Wraps a configuration item element, keeping its trimmed text as the name.
 */
package xmltool.rules;

import org.jdom.Element;

public class CheckboxConfig {
	
	String name; 

	public CheckboxConfig(Element item) {		
		name=item.getTextTrim();
	}
	
}
