package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * The SHOW command: {@code SHOW topic} runs the registered {@link IShowCommand} one of whose
 * aliases is the topic (a topic refused at the run's restriction level by its {@code @Restricted}
 * is refused); {@code SHOW ALL} shows every topic that is in it. Registered with the script
 * engine's CommandRegistry for SHOW statements.
 */
public class ShowRegistry extends CommandListener {

	/**
	 * Copy-on-write so handleEvent can iterate while topics are still being added.
	 */
	private static final List<Class<? extends IShowCommand>> TOPICS = new CopyOnWriteArrayList<>();

	/** Adds a topic of SHOW. */
	public static void addShowCommand(Class<? extends IShowCommand> type) {
		// Duplicates are ignored; registration order is the order SHOW ALL prints and aliases are
		// tried.
		if (!TOPICS.contains(type)) {
			TOPICS.add(type);
		}
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String[] words = cmd.getSql().trim().split("\\s+"); //$NON-NLS-1$
		// A bare SHOW is not handled here.
		if (words.length < 2) {
			return false;
		}
		String topic = words[1].toLowerCase(Locale.ROOT);
		boolean all = topic.equals("all"); //$NON-NLS-1$
		boolean shown = false;
		for (IShowCommand show : topics()) {
			boolean named = false;
			for (String alias : show.getShowAliases()) {
				named |= alias.equalsIgnoreCase(topic);
			}
			if (!named && !(all && show.inShowAll())) {
				continue;
			}
			Restricted restricted = show.getClass().getAnnotation(Restricted.class);
			if (restricted != null && restricted.level().refusedAt(ctx.getRestrictedLevel())) {
				// For a named topic the refusal is reported and ends the command; SHOW ALL skips
				// the topic silently.
				if (!all) {
					ctx.write(ScriptRunnerDbArb.format("RESTRICTED", "SHOW " + topic.toUpperCase(Locale.ROOT)) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return true;
				}
				continue;
			}
			if (show.needsDatabase() && conn == null) {
				if (!all) {
					ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
				continue;
			}
			if (all) {
				ctx.write(show.getShowAliases()[0].toUpperCase(Locale.ROOT)
						+ (show instanceof IShowPrefixNameNewline ? "\n" : " ")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			shown |= show.handleShow(conn, ctx, cmd);
			// A named topic returning false lets a later class with the same alias try; SHOW ALL
			// continues regardless.
			if (!all && shown) {
				return true;
			}
		}
		return shown;
	}

	private static List<IShowCommand> topics() {
		List<IShowCommand> ret = new ArrayList<>();
		for (Class<? extends IShowCommand> type : TOPICS) {
			try {
				// Each SHOW creates fresh instances; a class without an accessible no-argument
				// constructor is logged and left out.
				ret.add(type.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				Logger.getLogger(ShowRegistry.class.getName()).log(Level.WARNING, type.getName() + ": " + e, e); //$NON-NLS-1$
			}
		}
		return ret;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}
}
