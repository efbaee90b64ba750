package oracle.dbtools.cmdline;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Command-line options that parts of the program add to a command at run time.
 */
public final class CommandLineInterface {

	/**
	 * Not instantiable; it only holds the nested types.
	 */
	private CommandLineInterface() {
	}

	/**
	 * The options of a command, in the order they were added.
	 */
	public static final class Definition {

		/**
		 * Builds the option at once; the order of calls is the order of options().
		 */
		public Definition option(Option.Builder option) {
			options.add(option.build());
			return this;
		}

		/**
		 * Returns the live list, so options added later through option() show up in a list
		 * obtained earlier.
		 */
		public List<Option> options() {
			return options;
		}

		private final List<Option> options = new ArrayList<>();
	}

	/**
	 * An option: {@code --name}, its description and the values it takes.
	 */
	public static final class Option {

		private Option(String name, Translatable description, OptionArguments arguments) {
			this.name = name;
			this.description = description;
			this.arguments = arguments;
		}

		/**
		 * The only way to an Option from outside this package, since the Builder constructor is
		 * package-private. No argument is checked for null.
		 */
		public static Builder builder(String name, Translatable description, OptionArguments arguments) {
			return new Builder(name, description, arguments);
		}

		public String name() {
			return name;
		}

		public Translatable description() {
			return description;
		}

		public OptionArguments arguments() {
			return arguments;
		}

		public static final class Builder {

			Builder(String name, Translatable description, OptionArguments arguments) {
				this.name = name;
				this.description = description;
				this.arguments = arguments;
			}

			public Option build() {
				return new Option(name, description, arguments);
			}

			private final String name;
			private final Translatable description;
			private final OptionArguments arguments;
		}

		private final String name;
		private final Translatable description;
		private final OptionArguments arguments;
	}
}
