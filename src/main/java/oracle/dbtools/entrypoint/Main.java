/*
 * Runs one command line to an exit code. Leading `--config` pairs are read first, then the
 * configuration context, system state and logs are put into an `Instances` builder and a container
 * is made from it. The command name that follows picks a `CommandProvider` class by its `Command`
 * annotation. The container builds the provider, and the provider adds its run-time options to a
 * `Definition`. The remaining arguments are parsed against the annotation's options plus those
 * added ones, and the resulting map goes to `execute`.
 */
package oracle.dbtools.entrypoint;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.di.Container;
import oracle.dbtools.common.logging.GlobalLog;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The program's start: {@code [--config <folder>] <command> [--option [value]]... [argument]...}.
 * It creates the logs, the system state and the configuration context, hands them to the
 * dependency injection container, and runs the {@link CommandProvider} whose {@link Command} has
 * the given name.
 */
public final class Main {

	private Main() {
	}

	public static void main(String... args) {
		System.exit(run(args));
	}

	/**
	 * @param args the command line
	 * @return the exit code: 0 on success, 1 when the command fails, 2 for a wrong command line
	 */
	public static int run(String... args) {
		PrintStream out = System.out;
		CommandLineLog commandLineLog = new CommandLineLog(System.err);
		Log log = GlobalLog.getInstance();

		int next = 0;
		String config = null;
		// Only arguments before the command name are looked at here. A `--config` with no value
		// after it, as in `["--config"]`, falls to the unknown-option branch and exits with 2.
		while (next < args.length && args[next].startsWith("--")) {
			if ("--config".equals(args[next]) && next + 1 < args.length) {
				config = args[next + 1];
				next += 2;
			} else {
				commandLineLog.severe("Unknown option: " + args[next]);
				// No configuration exists yet, so help gets a container built from empty
				// instances.
				help(out, Container.create(Instances.builder().build()));
				return 2;
			}
		}

		try {
			ConfigurationContext context = context(log, config);
			SystemState system = new SystemState(Clock.systemDefaultZone(), Console.instance());
			Instances.Builder instances = Instances.builder()
					.set(Log.class, log)
					.set(CommandLineLog.class, commandLineLog)
					.set(LogSink.class, LogSink.logger(Logger.getLogger("oracle.dbtools")))
					.set(Level.class, Level.INFO)
					.set(SystemState.class, system)
					.set(Clock.class, system.clock())
					.set(ConfigurationContext.class, context)
					.set("war", war())
					.set("conf-folder", context.folder());
			// Failing to read the global settings is only logged as a warning; `Configuration` is
			// then left unset and the command still runs.
			try {
				instances.set(Configuration.class, context.globalSettings());
			} catch (IOException e) {
				log.warning(e);
			}
			Container container = Container.create(instances.build());

			if (next >= args.length) {
				commandLineLog.severe("No command given.");
				help(out, container);
				return 2;
			}
			Class<?> command = commands(container).get(args[next]);
			if (command == null) {
				commandLineLog.severe("Unknown command: " + args[next]);
				help(out, container);
				return 2;
			}
			CommandProvider provider = (CommandProvider) container.build(command);
			CommandLineInterface.Definition definition = new CommandLineInterface.Definition();
			provider.options(definition);
			// This checks the whole line, but a leading `--help` has already been refused as an
			// unknown option, so in effect it works after the command name. It returns before
			// parsing, so the rest of the line need not be valid.
			if (List.of(args).contains("--help")) {
				usage(out, List.of(command), definition);
				return 0;
			}
			Map<String, Object> values;
			try {
				// `next + 1` skips the command name itself.
				values = parse(command.getAnnotation(Command.class), args, next + 1, definition.options());
			} catch (IllegalArgumentException e) {
				commandLineLog.severe(e.getMessage());
				usage(out, List.of(command), definition);
				return 2;
			}
			provider.execute(values);
			return 0;
		} catch (IllegalArgumentException e) {
			commandLineLog.severe(e.getMessage());
			return 2;
		} catch (Exception e) {
			// When there is no message the exception's `toString` is shown; the stack trace goes
			// only to the fine-level log.
			commandLineLog.severe(e.getMessage() == null ? e.toString() : e.getMessage());
			log.fine(e);
			return 1;
		}
	}

	/**
	 * Without a folder the context comes from the system properties {@code config.dir} /
	 * {@code config.url}. A folder in the legacy layout ({@code defaults.xml} or
	 * {@code standalone/standalone.properties}, no {@code global} folder) is a legacy home.
	 */
	private static ConfigurationContext context(Log log, String config) throws Exception {
		if (config == null) {
			return ConfigurationContext.builder().log(log).using("/ords", System.getProperties()).build();
		}
		Path folder = Paths.get(config).toAbsolutePath().normalize();
		// A `global` folder rules out the legacy layout even when the legacy files are also
		// present.
		boolean legacy = !Files.isDirectory(folder.resolve("global")) && (Files.exists(folder.resolve("defaults.xml"))
				|| Files.exists(folder.resolve("standalone/standalone.properties")));
		return legacy ? ConfigurationContext.builder().log(log).legacy(folder, ContextPaths.instance().contextPath("/")).build()
				: ConfigurationContext.builder().log(log).using(folder).build();
	}

	/**
	 * @return the command classes by name
	 */
	private static Map<String, Class<?>> commands(Container container) {
		// The `TreeMap` makes help list commands sorted by name. With `putIfAbsent`, of two
		// classes with the same command name the first one `classes` returns is kept.
		Map<String, Class<?>> commands = new TreeMap<>();
		for (Class<?> type : container.classes(CommandProvider.class)) {
			Command command = type.getAnnotation(Command.class);
			if (command != null) {
				commands.putIfAbsent(command.name(), type);
			}
		}
		return commands;
	}

	/**
	 * Options become their declared types, options without argument {@link Boolean#TRUE};
	 * options added at run time ({@code added}) their text; positional arguments are taken in
	 * declared order, an array argument takes the rest, a missing one is refused unless optional.
	 */
	static Map<String, Object> parse(Command command, String[] args, int from, List<CommandLineInterface.Option> added) {
		Map<String, Object> values = new LinkedHashMap<>();
		List<String> positional = new ArrayList<>();
		for (int i = from; i < args.length; i++) {
			if (!args[i].startsWith("--")) {
				positional.add(args[i]);
				continue;
			}
			String name = args[i].substring(2);
			// An option the provider added at run time wins over an annotated one of the same name
			// and takes its value as raw text. Any other unknown name makes `option` throw, so
			// `null` here only ever means an added option.
			Option option = added.stream().anyMatch(o -> o.name().equals(name)) ? null : option(command, name);
			if (option != null && !option.hasArgument()) {
				values.put(name, Boolean.TRUE);
			} else if (i + 1 < args.length) {
				// The next argument is taken as the value even if it starts with `--`; `++i` keeps
				// the loop from reading it again as positional.
				values.put(name, option == null ? args[++i] : PrimitiveTypes.valueOf(args[++i], option.type()));
			} else {
				throw new IllegalArgumentException("Option " + args[i] + " needs a value.");
			}
		}
		int p = 0;
		for (Argument argument : command.arguments()) {
			if (argument.type().isArray()) {
				Class<?> component = argument.type().getComponentType();
				// `p` counts the positionals used so far. With positionals `[a, b, c]` and a
				// scalar argument declared before the array, the scalar takes `a` and the array
				// gets length 2, holding `[b, c]`. With nothing left the array is empty, never
				// refused, and any argument declared after it finds no positionals.
				Object rest = Array.newInstance(component, positional.size() - Math.min(p, positional.size()));
				for (int i = 0; p < positional.size(); i++, p++) {
					Array.set(rest, i, PrimitiveTypes.valueOf(positional.get(p), component));
				}
				values.put(argument.name(), rest);
			} else if (p < positional.size()) {
				values.put(argument.name(), PrimitiveTypes.valueOf(positional.get(p++), argument.type()));
			} else if (!argument.optional()) {
				throw new IllegalArgumentException("Missing argument: <" + argument.name() + ">");
			}
		}
		// Positionals that no declared argument used make the line invalid.
		if (p < positional.size()) {
			throw new IllegalArgumentException("Unexpected argument: " + positional.get(p));
		}
		return values;
	}

	private static Option option(Command command, String name) {
		for (Option option : command.options()) {
			if (option.name().equals(name)) {
				return option;
			}
		}
		throw new IllegalArgumentException("Unknown option for " + command.name() + ": --" + name);
	}

	private static void help(PrintStream out, Container container) {
		out.println("Usage: [--config <folder>] <command> [options] [arguments]");
		out.println();
		out.println("Commands:");
		// Help passes an empty `Definition`, so run-time options are not listed here, only in a
		// single command's usage.
		usage(out, commands(container).values(), new CommandLineInterface.Definition());
	}

	/**
	 * Prints each command with its options, and the options added at run time.
	 */
	private static void usage(PrintStream out, Iterable<Class<?>> types, CommandLineInterface.Definition definition) {
		for (Class<?> type : types) {
			Command command = type.getAnnotation(Command.class);
			StringBuilder line = new StringBuilder("  ").append(command.name());
			for (Argument argument : command.arguments()) {
				line.append(" <").append(argument.name()).append(argument.type().isArray() ? ">..." : ">");
			}
			out.println(line);
			out.println("      " + text(command.description()));
			for (Option option : command.options()) {
				out.println("    --" + option.name() + (option.hasArgument() ? " <" + option.type().getSimpleName() + ">" : "")
						+ "  " + text(option.description()));
			}
			for (CommandLineInterface.Option option : definition.options()) {
				// For an added option, the argument kind's enum name is printed in lower case as
				// its placeholder.
				out.println("    --" + option.name() + " <" + option.arguments().name().toLowerCase(Locale.ROOT) + ">  "
						+ option.description().toString(null));
			}
			for (Argument argument : command.arguments()) {
				out.println("    <" + argument.name() + ">  " + text(argument.description()));
			}
		}
	}

	/**
	 * @return the text from the bundle named by the type, the id when the bundle lacks it
	 */
	static String text(TranslatableText text) {
		try {
			// The bundle is named after the class the text names and loaded through that class's
			// loader, in the default locale. `MessageFormat` fills in the text's arguments.
			ResourceBundle bundle = ResourceBundle.getBundle(text.type().getName(), Locale.getDefault(),
					text.type().getClassLoader());
			return MessageFormat.format(bundle.getString(text.id()), (Object[]) text.arguments());
		} catch (MissingResourceException e) {
			return text.id();
		}
	}

	/**
	 * @return the running jar, or the classes folder
	 */
	private static Path war() {
		try {
			// If the location is not a valid URI, or any runtime failure occurs, `null` is
			// returned and stored under "war".
			return Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException | RuntimeException e) {
			return null;
		}
	}
}
