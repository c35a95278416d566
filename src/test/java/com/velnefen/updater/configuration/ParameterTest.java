/*
 * Checks how Parameter builds command-line text. For the [OS] separator, several values are joined
 * with the platform path separator, with ${user.dir} expanded, optionally quoted and followed by a
 * space. A single value follows the name with no trailing space.
 */
package com.velnefen.updater.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterTest {

	@Test
	void joinsValuesOrGivesTheSingleValue() {
		final Parameter parameter = new Parameter();
		parameter.setName("-cp");
		parameter.setSeparator("[OS]");
		parameter.setValues(new LinkedHashSet<>(List.of("${user.dir}/lib", "app.jar")));
		final String joined = System.getProperty("user.dir") + "/lib" + File.pathSeparator + "app.jar";

		assertEquals("-cp " + joined + " ", parameter.getValuesString());
		parameter.setQuote(true);
		assertEquals("-cp \"" + joined + "\" ", parameter.getValuesString());

		final Parameter single = new Parameter();
		single.setName("-Xmx");
		single.setValue("512m");
		assertEquals("-Xmx 512m", single.getValuesString());
	}
}
