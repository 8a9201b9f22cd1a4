/*
 * Text block that returns a fixed string whatever element it is given.
 */
package xmltool.rules;

import org.jdom.Element;

public class StringTextBlock extends TextBlock{
	
	String text;
	
	public StringTextBlock(String text) {
		this.text=text;
	}
	
	public String getText(Element element) {		
		return text;
	}
	
}
