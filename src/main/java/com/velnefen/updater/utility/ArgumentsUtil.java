/*
 * Checks a command-line array against a list of registered option definitions and records what was
 * given in a sorted map. The constructor registers a -h/-help flag. parseArgs then walks the
 * array, matching each word to a definition by its short or long name, storing the next word as
 * the value for value-taking options or null for flags, and finally checking that every required
 * definition was given. On a parse error it prints usage and rethrows. Lookups afterwards resolve
 * a name to its definition and check the map under both of that definition's names.
 */
package com.velnefen.updater.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ArgumentsUtil {
	private String[] args;
	private String className = "";
	/**
	 * Keyed by the name exactly as typed, short or long, so lookups must try both names. Flags map
	 * to null. Because this is a TreeMap, showArguments prints the entries sorted by key.
	 */
	private Map<String, String> argValues = new TreeMap<>();
	/**
	 * Registration order sets the order of the usage text, and findParameterByKey returns the
	 * first match in this order.
	 */
	private List<Parameter> parameters = new ArrayList<>();

	public ArgumentsUtil(String className, String[] args) {
		this.className = className;
		this.args = args;
		// Registered first, so it is listed first in the usage text.
		addParameter("-h", "-help", false, false, "Show usage");
	}

	/**
	 * Requesting help prints usage but still returns normally, so the caller keeps running. Any
	 * parse error prints usage before the exception propagates.
	 */
	public void parseArgs() throws ArgumentsUtilException {
		try {
			parse();
			if (argIsExist("-help"))
				showUsage();
		} catch (ArgumentsUtilException e) {
			showUsage();
			throw e;
		}
	}

	private void parse() throws ArgumentsUtilException {
		String value = null;
		Parameter param;
		boolean isAdded = false;

		// The index can also be advanced inside the loop, to skip a value an option has consumed.
		for (int i = 0; i < this.args.length; i++) {

			isAdded = false;
			String arg = this.args[i];

			// Every definition is tested with no early exit, and isAdded records whether any of
			// them matched.
			for (int j = 0; j < parameters.size(); j++) {
				param = parameters.get(j);
				// Only words that begin with "-" can match a definition. In main's sample
				// {"-host","localhost","-port","1234","x"}, -host consumes "localhost" and -port
				// consumes "1234", but "x" matches nothing and throws "Unrecognized option: x".
				if (arg.startsWith("-")
						&& (arg.equals(param.getShortParamName()) || arg.equals(param.getLongParamName()))) {
					if (param.isParameterForcedly()) {
						// A value-taking option consumes the next argument, which must be there and
						// must not itself look like an option.
						if (i + 1 == args.length)
							throw new ArgumentsUtilException(arg + " haven't got value");
						if (args[i + 1].startsWith("-"))
							throw new ArgumentsUtilException("parameter is not start with '-'. (" + args[i + 1] + ")");

						value = this.args[++i];
						argValues.put(arg, value);
						isAdded = true;
					} else {
						// Stored with a null value, so a flag's presence can be tested only with
						// containsKey, not with get.
						argValues.put(arg, null);
						isAdded = true;
					}
				}
			}

			if (isAdded == false)
				throw new ArgumentsUtilException("Unrecognized option: " + arg);

		}

		// Runs after the whole array has been consumed, so a required option may appear anywhere
		// in it.
		for (Parameter parameter : parameters) {
			if (parameter.isRequired()) {
				// A required parameter is satisfied when either of its names was given, flags
				// included.
				if (!argIsExist(parameter))
					throw new ArgumentsUtilException(parameter.shortParamName + " is require parameter");
			}
		}

	}

	public void showArguments() {
		for (String key : argValues.keySet()) System.out.println("key:" + key + ":" + argValues.get(key));
	}

	/**
	 * Every failure, whether an unknown name or a missing or absent value, is reported with this
	 * one generic message, and the inner message is discarded.
	 */
	public String getValue(String argName) throws ArgumentsUtilException {
		try {
			return getValue(findParameterByKey(argName));
		} catch (Exception e) {
			throw new ArgumentsUtilException(argName + " is not found in arguments!");
		}
	}

	/**
	 * Works only for value-taking definitions. If both names were given, the value stored under
	 * the short name wins.
	 */
	public String getValue(Parameter parameter) throws ArgumentsUtilException {

		if (parameter.isParameterForcedly()) {

			if (argValues.containsKey(parameter.getShortParamName())
					|| argValues.containsKey(parameter.getLongParamName())) {

				String value = argValues.get(parameter.shortParamName);
				if (value == null) value = argValues.get(parameter.longParamName);

				if (value == null)
					throw new ArgumentsUtilException(
							parameter.getShortParamName() + "," + parameter.getLongParamName() + " haven't got value");

				return value;
			} else {
				StringBuilder sb = new StringBuilder(parameter.getShortParamName());

				// Definitions built without a long name keep the field's default "", so the
				// message then names only the short form.
				if (parameter.getLongParamName() == null || parameter.getLongParamName().equals(""))
					sb.append(" is ");
				else sb.append(" or " + parameter.getLongParamName() + " are ");

				sb.append("not found in arguments!");
				throw new ArgumentsUtilException(sb.toString());
			}
		} else throw new ArgumentsUtilException("Parameter is not forcedly");

	}

	/**
	 * An unregistered name yields false rather than an exception.
	 */
	public boolean argIsExist(String argName) {
		try {
			return argIsExist(findParameterByKey(argName));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean argIsExist(Parameter parameter) {
		return argValues.containsKey(parameter.getShortParamName())
				|| argValues.containsKey(parameter.getLongParamName());
	}

	/**
	 * A linear search matching either name, returning the first hit.
	 */
	private Parameter findParameterByKey(String key) throws Exception {
		for (Parameter parameter : parameters) {
			if (key.equals(parameter.getShortParamName()) || key.equals(parameter.getLongParamName()))
				return parameter;
		}
		throw new Exception(key + " is not exist");
	}

	public void showUsage() {
		StringBuilder sb = new StringBuilder();

		// Builds the synopsis. Optional definitions are bracketed and value-taking ones get "
		// ...", so main's definitions print "-host ... -port ... [-start] [-stop]" after "[-h]".
		sb.append("\nUsage: " + className + " ");

		for (Parameter parameter : parameters) {
			if (!parameter.isRequired()) sb.append("[");
			sb.append(parameter.getShortParamName());

			if (parameter.isParameterForcedly()) sb.append(" ...");

			if (!parameter.isRequired()) sb.append("]");
			sb.append(" ");
		}
		sb.append("\n");
		sb.append("Options:\n");

		for (Parameter parameter : parameters) {

			// The help flag gives "-h,-help" here.
			String paramNames = (parameter.getShortParamName() != null) ? parameter.getShortParamName() : "";
			paramNames += (parameter.getLongParamName() != null) ? "," + parameter.getLongParamName() : "";

			// Pads the names to 30 columns so the colons line up. Longer names are printed
			// unpadded and push their colon to the right.
			sb.append(getStringWithSpace(paramNames, 30) + ": " + parameter.getDefinition() + "\n");
		}

		System.out.println(sb.toString());
	}

	/**
	 * Right-pads with spaces. "-h,-help" (8 chars) padded to 30 gets 22 spaces. A string already
	 * at or past the width is returned as is.
	 */
	private String getStringWithSpace(String str, int strLenght) {
		if (strLenght <= str.length()) return str;

		StringBuilder sb = new StringBuilder(str);

		for (int i = 0; i < strLenght - str.length(); i++) sb.append(" ");

		return sb.toString();
	}

	public String[] getArguments() {
		return args;
	}

	public void setArguments(String[] arguments) {
		this.args = arguments;
	}

	public Map<String, String> getArgValues() {
		return argValues;
	}

	public void setArgValues(Map<String, String> argValues) {
		this.argValues = argValues;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * Replacing the list also drops the -help definition added by the constructor.
	 */
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public void addParameter(String shortParamName, String longParamName, boolean isRequired,
			boolean parameterForcedly, String definition) {
		parameters.add(new Parameter(shortParamName, longParamName, isRequired, parameterForcedly, definition));
	}

	public void addParameter(String shortParamName, boolean isRequired, boolean parameterForcedly, String definition) {
		parameters.add(new Parameter(shortParamName, isRequired, parameterForcedly, definition));
	}

	public void addParameter(String shortParamName, boolean parameterForcedly, String definition) {
		parameters.add(new Parameter(shortParamName, parameterForcedly, definition));
	}

	public void addParameter(Parameter parameter) {
		parameters.add(parameter);
	}

	public void addParameter(Parameter... parameters) {
		for (Parameter parameter : parameters) this.parameters.add(parameter);
	}

	/**
	 * Demonstrates the class on a fixed array whose trailing "x" makes parsing fail. It calls
	 * parse directly, so its own catch prints the message and the usage.
	 */
	public static void main(String[] args) {

		args = new String[] { "-host", "localhost", "-port", "1234", "x" };

		ArgumentsUtil argumentsUtil = new ArgumentsUtil("Test", args);

		argumentsUtil.addParameter("-host", true, true, "Application servers host (localhost,10.0.0.222,..)");
		argumentsUtil.addParameter("-port", true, true, "Application servers port");
		argumentsUtil.addParameter("-start", false, false, "Start request record.");
		argumentsUtil.addParameter("-stop", false, false, "Stop request record.");

		try {
			argumentsUtil.parse();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			argumentsUtil.showUsage();
		}

	}

	/**
	 * A non-static inner class, so it must be created through an ArgumentsUtil instance.
	 * parameterForcedly marks an option that takes the following word as its value.
	 */
	public class Parameter {

		private String shortParamName = "";
		private String longParamName = "";
		private boolean required = false;
		private boolean parameterForcedly = false;
		private String definition;

		public Parameter(String shortParamName, String longParamName, boolean isRequired, boolean parameterForcedly,
				String definition) {
			this.shortParamName = shortParamName;
			this.longParamName = longParamName;
			this.required = isRequired;
			this.parameterForcedly = parameterForcedly;
			this.definition = definition;
		}

		/**
		 * Leaves longParamName at "".
		 */
		public Parameter(String shortParamName, boolean isRequired, boolean parameterForcedly, String definition) {
			this.shortParamName = shortParamName;
			this.required = isRequired;
			this.parameterForcedly = parameterForcedly;
			this.definition = definition;
		}

		/**
		 * Leaves longParamName at "" and required false.
		 */
		public Parameter(String shortParamName, boolean parameterForcedly, String definition) {
			this.shortParamName = shortParamName;
			this.parameterForcedly = parameterForcedly;
			this.definition = definition;
		}

		public String getShortParamName() {
			return shortParamName;
		}

		public void setShortParamName(String shortParamName) {
			this.shortParamName = shortParamName;
		}

		public String getLongParamName() {
			return longParamName;
		}

		public void setLongParamName(String longParamName) {
			this.longParamName = longParamName;
		}

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean isRequired) {
			this.required = isRequired;
		}

		public String getDefinition() {
			return definition;
		}

		public void setDefinition(String definition) {
			this.definition = definition;
		}

		public boolean isParameterForcedly() {
			return parameterForcedly;
		}

		public void setParameterForcedly(boolean parameterForcedly) {
			this.parameterForcedly = parameterForcedly;
		}

		/**
		 * Only the short name is shown, even when a long name exists.
		 */
		@Override
		public String toString() {
			return shortParamName;
		}

	}

	/**
	 * Non-static inner class, so it too must be constructed through an ArgumentsUtil instance. It
	 * carries only a message.
	 */
	public class ArgumentsUtilException extends Exception {

		private static final long serialVersionUID = 2839095607946163220L;

		public ArgumentsUtilException(String message) {
			super(message);
		}

	}

}
