/*
 * Renders one command-line parameter as text. The name is followed either by its values joined
 * with a separator, optionally wrapped in double quotes, or by a single value. A "[OS]" token in
 * the separator becomes OSUtility's path separator. Placeholders in the values are resolved by
 * rewriting the stored set each time it is read.
 */
package com.velnefen.updater.configuration;

import com.velnefen.updater.utility.OSUtility;

import java.util.LinkedHashSet;
import java.util.Set;

public class Parameter {
	private String name;
	private String value;
	private String separator = ";";
	private boolean quote = false;
	private Set<String> values = new LinkedHashSet<String>();

	public String getSeparator() {
		return separator.replace("[OS]", OSUtility.getPathSeparator());
	}

	public String getValuesString() {
		StringBuffer startString = new StringBuffer();

		startString.append(getName());

		// Example: name "-cp", values {a, b}, separator ";", quote on. The loop yields "-cp
		// \"a;b;", the delete drops the final ";", and the result is "-cp \"a;b\" ".
		if (values.size() > 0) {
			startString.append(" ");
			if (quote)
				startString.append("\"");
			for (String value : getValues()) {
				startString.append(value + getSeparator());
			}
			// Removes one character only, the last one appended by the final separator.
			startString.deleteCharAt(startString.length() - 1);
			if (quote)
				startString.append("\"");
			startString.append(" ");

		} else if (value != null)
			startString.append(" " + value);

		return startString.toString();

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public boolean isQuote() {
		return quote;
	}

	public void setQuote(boolean quote) {
		this.quote = quote;
	}

	public Set<String> getValues() {
		Configuration.replaceWithSystemVariables(values);
		return values;
	}

	public void setValues(Set<String> values) {
		Configuration.replaceWithSystemVariables(values);
		this.values = values;
	}
}
