package transformer.misc;

import com.obtavio.misc.Pair;

/**
 * a display label and its value, e.g. the label of an encoding and its charset name.
 */
public class TwoStrings extends Pair<String, String> {

	/**
	 * constructor.
	 *
	 * @param label
	 *        the text to display.
	 * @param value
	 *        the value behind the label.
	 */
	public TwoStrings(String label, String value) {
		super(label, value);
	}

}
