package xmltool.tests.rules;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Test;

import xmltool.rules.AllowedOperations;
import xmltool.rules.ChildValueTextBlock;
import xmltool.rules.DisplayOptions;
import xmltool.rules.DisplayRule;

/**
 * Rule permissions as the tree and edit pane context menus get them: the rules matching the
 * selected elements, combined by DisplayRule.getSharedAllowedOperations.
 */
public class AllowedOperationsTest {

	private static final String RULES =
		"<ruleset name='r'>" +
		"<rule><condition activated='true'><type>hasName</type><value1>a</value1></condition>" +
		"<onMatch><allowedOperations><addOrRemoveElement>false</addOrRemoveElement>" +
		"<edit>true</edit></allowedOperations></onMatch></rule>" +
		"<rule><condition activated='true'><type>hasName</type><value1>b</value1></condition>" +
		"<onMatch><allowedOperations><changeNodeType>false</changeNodeType></allowedOperations></onMatch></rule>" +
		"</ruleset>";

	private static ArrayList<DisplayRule> readRules() throws Exception {
		Document doc = new SAXBuilder().build(new StringReader(RULES));
		ArrayList<DisplayRule> rules = new ArrayList<DisplayRule>();
		for (Element rule : (List<Element>) doc.getRootElement().getChildren("rule"))
			rules.add(new DisplayRule(rule));
		return rules;
	}

	private static AllowedOperations allowedFor(ArrayList<DisplayRule> rules, String... names) {
		ArrayList<Element> elements = new ArrayList<Element>();
		for (String name : names)
			elements.add(new Element(name));
		HashSet<DisplayRule> matching = DisplayRule.getDisplayRules(rules, elements);
		return DisplayRule.getSharedAllowedOperations(matching);
	}

	/**
	 * A selection matching both rules loses what either disallows; a missing leaf allows.
	 */
	@Test
	public void testSharedPermissionsOfSelection() throws Exception {
		AllowedOperations allowed = allowedFor(readRules(), "a", "b");
		Assert.assertFalse(allowed.addOrRemoveElement);
		Assert.assertFalse(allowed.changeNodeType);
		Assert.assertTrue(allowed.edit);
		Assert.assertTrue(allowed.addOrRemoveAttribute);
		Assert.assertTrue(allowed.createNewTemplate);
	}

	/**
	 * A rule without a display section and a text block whose child is missing give no value.
	 */
	@Test
	public void testMissingParts() throws Exception {
		Element rule = new SAXBuilder().build(new StringReader(RULES)).getRootElement().getChild("rule");
		Assert.assertFalse(new DisplayOptions(rule).isTrue("edit"));
		Assert.assertNull(new ChildValueTextBlock("name").getText(new Element("a")));
	}

	/**
	 * Elements no rule matches allow everything.
	 */
	@Test
	public void testNoMatchingRuleAllowsAll() throws Exception {
		AllowedOperations allowed = allowedFor(readRules(), "c");
		Assert.assertTrue(allowed.addOrRemoveElement && allowed.addOrRemoveAttribute && allowed.edit
				&& allowed.createNewTemplate && allowed.changeNodeType);
	}
}
