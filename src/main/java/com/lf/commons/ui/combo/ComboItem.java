package com.lf.commons.ui.combo;

/**
 * An entry of a combo box: the text it shows and the value it stands for.
 */
public class ComboItem {
	protected final String text;
	protected final Object value;

	public ComboItem(String text, Object value) {
		this.text = text;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The combo displays toString, so this text is what the list shows.
		return text;
	}
}
