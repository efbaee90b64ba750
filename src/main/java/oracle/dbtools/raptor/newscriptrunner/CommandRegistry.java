package oracle.dbtools.raptor.newscriptrunner;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.di.Container;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.scripting.ScriptCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.SetAutoCommit;
import oracle.dbtools.raptor.newscriptrunner.commands.SetSecuredCol;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.newscriptrunner.commands.SetSpool;
import oracle.dbtools.raptor.newscriptrunner.commands.SetTNSAdmin;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowConnection;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry;

/**
 * The commands of the script engine. A listener is registered
 * <ul>
 * <li>for the statements of one sub type ({@link #addListener}): it sees only those;</li>
 * <li>for all statements ({@link #addForAllStmtsListener}): it sees the begin and end of every
 * statement, and handles those of one sub type (or, with none named, every statement, checking
 * the text itself);</li>
 * <li>as a provider of {@link CommandListener} in the program's provider index (classes marked
 * {@code @Provides}): for all statements, checking the text itself; its {@link
 * CommandListener#getCommand()} word becomes a command of the script language;</li>
 * <li>as an extension ({@link SQLCLService}, listed in {@code META-INF/services}): its
 * {@link SQLCLService#getCommandListener()}, as a provider is.</li>
 * </ul>
 * Each script context gets its own instances of the listeners, kept until
 * {@link #clearCaches(Connection, ScriptRunnerContext)}.
 */
public final class CommandRegistry {

	/**
	 * Key of the context property that holds this context's listener instances. The class-name
	 * prefix keeps it apart from other keys.
	 */
	private static final String INSTANCES = CommandRegistry.class.getName() + ".instances"; //$NON-NLS-1$

	/** How a listener class is registered. */
	static final class Registration {
		final Class<? extends CommandListener> type;
		final SQLCommand.StmtSubType subType;
		final boolean forAll;

		Registration(Class<? extends CommandListener> type, SQLCommand.StmtSubType subType, boolean forAll) {
			this.type = type;
			this.subType = subType;
			this.forAll = forAll;
		}

		/** @return true when the listener sees this statement's events */
		boolean sees(ISQLCommand cmd) {
			// A listener for all statements sees every statement. Any other sees only its own sub
			// type.
			return forAll || subType == cmd.getStmtSubType();
		}

		/** @return true when the listener is asked to handle this statement */
		boolean handles(ISQLCommand cmd) {
			// A null sub type means the listener is asked to handle every statement.
			return subType == null || subType == cmd.getStmtSubType();
		}
	}

	/** A listener of one context. */
	static final class Entry {
		final Registration registration;
		final CommandListener listener;

		Entry(Registration registration, CommandListener listener) {
			this.registration = registration;
			this.listener = listener;
		}
	}

	/**
	 * Insertion order is the order in which instances are made, told that the script begins, and
	 * asked for command words. Guarded by the class lock.
	 */
	private static final Map<Class<? extends CommandListener>, Registration> REGISTERED = new LinkedHashMap<>();
	/**
	 * Cache of getCommands. Null means stale; every add and remove resets it.
	 */
	private static Set<String> commands;

	static {
		// Built-in commands go first. Since putIfAbsent keeps the first registration, a provider
		// naming the same class cannot change theirs.
		addForAllStmtsListener(SetAutoCommit.class, SQLCommand.StmtSubType.G_S_SET_AUTOCOMMIT);
		addForAllStmtsListener(SetSecuredCol.class, SQLCommand.StmtSubType.G_S_SET_SECUREDCOL);
		addForAllStmtsListener(SetSpool.class, SQLCommand.StmtSubType.G_S_SPOOL);
		addListener(ShowRegistry.class, SQLCommand.StmtSubType.G_S_SHOW);
		ShowRegistry.addShowCommand(SetSecuredCol.class);
		ShowRegistry.addShowCommand(ShowConnection.class);
		addForAllStmtsListener(SetTNSAdmin.class, SQLCommand.StmtSubType.G_S_SET_TNS);
		ShowRegistry.addShowCommand(SetTNSAdmin.class);
		addForAllStmtsListener(SetLoad.class, SQLCommand.StmtSubType.G_S_SET);
		ShowRegistry.addShowCommand(SetLoad.class);
		// SetLoad and SetLoadFormat both handle every SET statement, in this order.
		addForAllStmtsListener(SetLoadFormat.class, SQLCommand.StmtSubType.G_S_SET);
		ShowRegistry.addShowCommand(SetLoadFormat.class);
		addListener(ScriptCommand.class, SQLCommand.StmtSubType.G_S_SCRIPT);
		for (Class<?> type : Container.providers(loader())) {
			// Only concrete listener classes; other types in the provider index are passed over.
			if (CommandListener.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
				addForAllStmtsListener(type.asSubclass(CommandListener.class), null);
			}
		}
		Iterator<SQLCLService> services = ServiceLoader.load(SQLCLService.class, loader()).iterator();
		// hasNext and next sit inside the try, so a broken service entry is logged and skipped
		// instead of failing the static initializer and with it the whole class.
		while (true) {
			try {
				if (!services.hasNext()) {
					break;
				}
				// The extension's listener handles every statement and checks the text itself, as
				// a provider does.
				addForAllStmtsListener(services.next().getCommandListener(), null);
			} catch (ServiceConfigurationError | LinkageError e) {
				// as for a listener that cannot be made: the others stay
				Logger.getLogger(CommandRegistry.class.getName()).log(Level.WARNING, e.toString(), e);
			}
		}
	}

	private CommandRegistry() {
	}

	private static ClassLoader loader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Falls back when the thread has no context class loader.
		return loader == null ? CommandRegistry.class.getClassLoader() : loader;
	}

	/** Registers a listener for the statements of one sub type. */
	public static synchronized void addListener(Class<? extends CommandListener> type, SQLCommand.StmtSubType subType) {
		// The first registration of a class wins. Registering it again, with another sub type or
		// kind, does nothing until removeListener.
		REGISTERED.putIfAbsent(type, new Registration(type, subType, false));
		commands = null;
	}

	/**
	 * Registers a listener that sees every statement and handles those of the sub type (every
	 * statement when null).
	 */
	public static synchronized void addForAllStmtsListener(Class<? extends CommandListener> type,
			SQLCommand.StmtSubType subType) {
		REGISTERED.putIfAbsent(type, new Registration(type, subType, true));
		commands = null;
	}

	public static synchronized void removeListener(Class<? extends CommandListener> type) {
		// Contexts that already made their instances keep them until clearCaches.
		REGISTERED.remove(type);
		commands = null;
	}

	/**
	 * @return the lowered command words that registered listeners add to the script language
	 */
	public static synchronized Set<String> getCommands() {
		if (commands == null) {
			Set<String> words = new LinkedHashSet<>();
			for (Registration r : REGISTERED.values()) {
				// A throwaway instance is made only to ask for its word. A class that cannot be
				// made is logged and left out. Constructors run under the class lock.
				CommandListener listener = create(r.type);
				if (listener != null && listener.getCommand() != null) {
					words.add(listener.getCommand().toLowerCase(Locale.ROOT));
				}
			}
			commands = Collections.unmodifiableSet(words);
		}
		return commands;
	}

	/**
	 * @return the listeners of the context, made (and told that the script begins) on first use
	 */
	@SuppressWarnings("unchecked")
	static List<Entry> getListeners(Connection conn, ScriptRunnerContext ctx) {
		List<Entry> entries = (List<Entry>) ctx.getProperty(INSTANCES);
		if (entries == null) {
			entries = new ArrayList<>();
			List<Registration> registrations;
			synchronized (CommandRegistry.class) {
				// Copied under the lock, so constructors and beginScript run outside it and later
				// registrations do not disturb the loop.
				registrations = new ArrayList<>(REGISTERED.values());
			}
			for (Registration r : registrations) {
				CommandListener listener = create(r.type);
				if (listener != null) {
					entries.add(new Entry(r, listener));
				}
			}
			// Stored before beginScript, so a listener that reaches getListeners from beginScript
			// gets this list instead of building a second one.
			ctx.putProperty(INSTANCES, entries);
			for (Entry entry : entries) {
				entry.listener.beginScript(conn, ctx);
			}
		}
		return entries;
	}

	/**
	 * Ends the script for the context's listeners (a spool file is closed, for example) and drops
	 * them, so that nothing of this run carries over to the next.
	 */
	@SuppressWarnings("unchecked")
	public static void clearCaches(Connection conn, ScriptRunnerContext ctx) {
		List<Entry> entries = (List<Entry>) ctx.getProperty(INSTANCES);
		// Cleared first, so the next getListeners makes fresh instances even if an endScript
		// fails.
		ctx.putProperty(INSTANCES, null);
		if (entries != null) {
			for (Entry entry : entries) {
				// Each listener is ended on its own, so one RuntimeException does not stop the
				// rest. Errors still propagate.
				try {
					entry.listener.endScript(conn, ctx);
				} catch (RuntimeException e) {
					Logger.getLogger(CommandRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	private static CommandListener create(Class<? extends CommandListener> type) {
		try {
			// Each call makes a new instance and needs an accessible constructor without
			// arguments. Otherwise this logs and returns null.
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			Logger.getLogger(CommandRegistry.class.getName()).log(Level.WARNING, type.getName() + ": " + e, e); //$NON-NLS-1$
			return null;
		}
	}
}
