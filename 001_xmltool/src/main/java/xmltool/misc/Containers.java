/*
 * Bundles an SWT Combo with a list of string pairs in one holder; the constructor stores both
 * references as given in public fields.
 */
package xmltool.misc;

import com.obtavio.misc.Pair;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Combo;

public class Containers
	{
	public static class ComboboxContainer
		{
		public Combo		combobox;
		public ArrayList<Pair<String, String>>	comboboxKeyValues;
		
		public ComboboxContainer(Combo combobox, ArrayList<Pair<String, String>> comboboxKeyValues)
			{
			this.combobox = combobox;
			this.comboboxKeyValues = comboboxKeyValues;
			}
		}
	}
