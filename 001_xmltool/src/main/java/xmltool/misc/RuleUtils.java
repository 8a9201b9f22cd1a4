/*
 * Merges settings across an ordered list of DisplayRule objects so that later rules override
 * earlier ones. Help texts and child values keep the last non-null value. The checkbox, checkbox
 * list, combobox, image list and date config getters keep whatever the last rule's lookup returns.
 * Boolean options keep the last value that parses as 0 or 1, otherwise the given default.
 * getRuleset searches the rules document held by AppOptions for a ruleset with a given name.
 */
package xmltool.misc;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import xmltool.rules.DisplayRule;

public class RuleUtils
{
	public static String getCondensedHelpText(ArrayList<DisplayRule> rules, String key)
		{
		String value = null;
		for (DisplayRule rule:rules)
			{
			String tmp = rule.helpTexts.get(key);
			// A later null never erases an earlier value. For example, texts "a", null, "b" give
			// "b", and "a", null give "a". An empty rule list gives null.
			if (value == null)
				value = tmp;
			else
				if (tmp != null)
					value = tmp;
			}
		return value;
		}
	
	public static String getCondensedChild(ArrayList<DisplayRule> rules, String key)
		{
		String value = null;
		for (DisplayRule rule:rules)
			{
			String tmp = rule.getChild(key);
			if (value == null)
				value = tmp;
			else
				if (tmp != null)
					value = tmp;
			}
		return value;
		}
	
	public static Element getLastCheckboxConfig(ArrayList<DisplayRule> rules, String name)
		{
		Element lastConfig = null;
		for (DisplayRule rule:rules)
			{
			// Unlike the condensed getters, every rule overwrites lastConfig. If the last rule's
			// lookup returns null, that null is the result even when an earlier rule matched.
			lastConfig = rule.editorsOptions.getItemWithNameConfig(rule.editorsOptions.showAsCheckbox, name);
			}
		return lastConfig;
		}
	
	public static Element getLastCheckboxListConfig(ArrayList<DisplayRule> rules, String name)
		{
		Element lastConfig = null;
		for (DisplayRule rule:rules)
			{
			lastConfig = rule.editorsOptions.getItemWithNameConfig(rule.editorsOptions.showAsCheckboxList, name);
			}
		return lastConfig;
		}
	
	public static Element getLastComboboxConfig(ArrayList<DisplayRule> rules, String name)
		{
		Element lastConfig = null;
		for (DisplayRule rule:rules)
			{
			lastConfig = rule.editorsOptions.getItemWithNameConfig(rule.editorsOptions.showAsCombobox, name);
			}
		return lastConfig;
		}
	
	public static Element getLastImageListConfig(ArrayList<DisplayRule> rules, String name)
		{
		Element lastConfig = null;
		for (DisplayRule rule:rules)
			{
			lastConfig = rule.editorsOptions.getItemWithNameConfig(rule.editorsOptions.showAsImageList, name);
			}
		return lastConfig;
		}
	
	public static Element getLastDateConfig(ArrayList<DisplayRule> rules, String name)
		{
		Element lastConfig = null;
		for (DisplayRule rule:rules)
			{
			lastConfig = rule.editorsOptions.getItemWithNameConfig(rule.editorsOptions.showAsDate, name);
			}
		return lastConfig;
		}
	
	public static boolean getCondensedOption(ArrayList<DisplayRule> rules, String key, boolean defaultValue)
		{
		int ret = -1;
		for (DisplayRule rule:rules)
			{
			// Results other than 0 or 1 leave ret unchanged, so results 1 then -1 give true. When
			// no rule yields 0 or 1, ret stays -1 and the default is returned.
			int option = XmlUtils.getBooleanIntFromString(rule.getChild(key));
			if (option == 1)
				ret = 1;
			else if (option == 0)
				ret = 0;
			}
		if (ret == -1)	return defaultValue;
		if (ret == 1)	return true;
		return false;
		}
	
	public static Element getRuleset(String name)
		{
		List<Element> children = AppOptions.rulesDocument.getRootElement().getChildren("ruleset");
		for (Element child : children)
			{
			// Returns the first ruleset child whose name matches, so any later ruleset with the
			// same name is never reached.
			if (!child.getAttributeValue("name").equals(name))	continue;
			return child;
			}
		return null;
		}
}
