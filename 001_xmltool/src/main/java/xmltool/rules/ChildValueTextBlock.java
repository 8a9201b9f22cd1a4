package xmltool.rules;

import org.jdom.Element;

public class ChildValueTextBlock extends TextBlock{
	
	String childName;
	
	public ChildValueTextBlock(String childName) {
		this.childName=childName;
	}
	
	public String getText(Element element) {
		// null when the element has no such child.
		return element.getChildTextTrim(childName);		
	}
	
}
