/*
 * Checks ArgumentsUtil through one tool definition: values read under short or long names, flags
 * tested for presence, errors thrown with exact messages, and the usage text printed. The printed
 * helper captures everything written to stdout and stderr while an action runs.
 */
package com.velnefen.updater.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnefen.updater.utility.ArgumentsUtil.ArgumentsUtilException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ArgumentsUtilTest {

	private static ArgumentsUtil tool(String... args) {
		final ArgumentsUtil argumentsUtil = new ArgumentsUtil("Tool", args);
		// The first boolean marks the option as required and the second as taking a value, as the
		// usage line below shows: -H ... and [-p ...], bare -f and [-v].
		argumentsUtil.addParameter("-H", "--host", true, true, "host");
		argumentsUtil.addParameter("-p", "--port", false, true, "port");
		argumentsUtil.addParameter("-f", true, false, "required flag");
		argumentsUtil.addParameter("-v", false, "verbose");
		return argumentsUtil;
	}

	@Test
	void readsValuesUnderEitherSpellingAndFlags() throws Exception {
		final ArgumentsUtil argumentsUtil = tool("--host", "example", "-p", "80", "-f");
		argumentsUtil.parseArgs();

		assertEquals("example", argumentsUtil.getValue("-H"));
		assertEquals("80", argumentsUtil.getValue("--port"));
		assertTrue(argumentsUtil.argIsExist("-f"));
		assertFalse(argumentsUtil.argIsExist("-v"));
	}

	@Test
	void reportsBadArgumentsAndPrintsTheUsage() throws Throwable {
		final String printed = printed(() -> assertEquals("-f is require parameter",
				assertThrows(ArgumentsUtilException.class, () -> tool("-H", "example").parseArgs()).getMessage()));
		assertTrue(printed.contains("Usage: Tool "), printed);
		// -f right after -H is taken as -H's value and rejected for its leading dash.
		assertEquals("parameter is not start with '-'. (-f)",
				assertThrows(ArgumentsUtilException.class, () -> printed(() -> tool("-H", "-f").parseArgs())).getMessage());
		assertEquals("-p haven't got value", assertThrows(ArgumentsUtilException.class,
				() -> printed(() -> tool("-H", "example", "-f", "-p").parseArgs())).getMessage());

		final ArgumentsUtil argumentsUtil = tool("-H", "example", "-f");
		argumentsUtil.parseArgs();
		// getValue throws both for a flag that takes no value and for an option that was not
		// given.
		assertEquals("-f is not found in arguments!",
				assertThrows(ArgumentsUtilException.class, () -> argumentsUtil.getValue("-f")).getMessage());
		assertEquals("-p is not found in arguments!",
				assertThrows(ArgumentsUtilException.class, () -> argumentsUtil.getValue("-p")).getMessage());

		final String example = printed(() -> ArgumentsUtil.main(new String[0]));
		// main with no arguments runs a built-in example named Test, which rejects an option x.
		assertTrue(example.startsWith("Unrecognized option: x\n\nUsage: Test "), example);
	}

	@Test
	void printsTheUsageOnHelp() throws Throwable {
		final String usage = printed(() -> tool("-help", "-H", "example", "-f").parseArgs());

		assertTrue(usage.contains("Usage: Tool [-h] -H ... [-p ...] -f [-v] \n"), usage);
		// Names are padded to 30 columns before the colon: 8 characters of -h,-help plus 22
		// spaces, and 9 of -H,--host plus 21.
		assertTrue(usage.contains("\n-h,-help" + " ".repeat(22) + ": Show usage\n"), usage);
		assertTrue(usage.contains("\n-H,--host" + " ".repeat(21) + ": host\n"), usage);
	}

	private static String printed(Executable action) throws Throwable {
		final PrintStream out = System.out, err = System.err;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// stderr goes to the same buffer, and both streams are restored in finally so a throwing
		// action does not leave later output captured.
		System.setErr(System.out);
		try {
			action.execute();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}
}
