/*
 * Stand-in: a small replacement for ColorManager of Eclipse PDE's "XML editor" template (outside
 * code that no registry serves), written from this project's caller XMLEditor and from
 * XMLConfiguration.
 */
package org.eclipse.ui.examples.rcp.texteditor.editors.xml;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Creates one SWT colour per RGB value and disposes them all together.
 */
class ColorManager {

	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
		colors.clear();
	}
}
