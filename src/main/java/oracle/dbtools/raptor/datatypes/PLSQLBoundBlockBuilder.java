package oracle.dbtools.raptor.datatypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the PL/SQL block that calls a routine with its arguments bound: each binding adds its
 * parts ({@link PLSQLBlockComponent}), their binds given as the arguments of a format. The block
 * is {@code DECLARE <StdProcDecls> <DataDecls> BEGIN <PreCallBlocks> <PreCallWrapper>routine(<ParamBinding>,
 * ...)<PostCallWrapper>; <PostCallBlocks> END;}, and {@link #getBindTokens()} gives its binds in the
 * order they stand in it, the order in which JDBC numbers them.
 */
public class PLSQLBoundBlockBuilder {

	/**
	 * @param routine the name of the routine called, e.g. {@code pkg.proc}
	 */
	public PLSQLBoundBlockBuilder(String routine) {
		this.routine = routine;
	}

	/**
	 * Adds a part, {@code String.format(format, bindTokens)}; a part added again (a helper that
	 * several bindings need) stands once.
	 */
	public PLSQLBoundBlockBuilder addComponent(PLSQLBlockComponent component, String format, Object... bindTokens) {
		// Keyed by the formatted text, so a repeated part keeps its first tokens and adds no
		// binds. Within a component, parts keep the order they were first added.
		components.computeIfAbsent(component, c -> new LinkedHashMap<>()).putIfAbsent(String.format(format, bindTokens),
				bindTokens);
		return this;
	}

	/**
	 * @return the tokens of the block's binds, in the order they stand in it
	 */
	public List<String> getBindTokens() {
		final List<String> tokens = new ArrayList<>();
		// An EnumMap iterates in enum order, which is the order the parts stand in the block, so
		// tokens line up with JDBC's numbering.
		for (Map<String, Object[]> parts : components.values()) {
			for (Object[] binds : parts.values()) {
				for (Object bind : binds) {
					// A null token becomes the text "null".
					tokens.add(String.valueOf(bind));
				}
			}
		}
		return tokens;
	}

	/**
	 * @return the block
	 */
	@Override
	public String toString() {
		final StringBuilder block = new StringBuilder();
		// DECLARE is written only when there is something to declare.
		if (components.containsKey(PLSQLBlockComponent.StdProcDecls) || components.containsKey(PLSQLBlockComponent.DataDecls)) {
			block.append("DECLARE\n").append(lines(PLSQLBlockComponent.StdProcDecls)).append(lines(PLSQLBlockComponent.DataDecls));
		}
		block.append("BEGIN\n").append(lines(PLSQLBlockComponent.PreCallBlocks));
		block.append(String.join("", parts(PLSQLBlockComponent.PreCallWrapper))).append(routine);
		// With no arguments the routine is called without parentheses: for "pkg.proc" with nothing
		// added, the block is "BEGIN\npkg.proc;\nEND;".
		if (components.containsKey(PLSQLBlockComponent.ParamBinding)) {
			block.append('(').append(String.join(", ", parts(PLSQLBlockComponent.ParamBinding))).append(')');
		}
		block.append(String.join("", parts(PLSQLBlockComponent.PostCallWrapper))).append(";\n");
		return block.append(lines(PLSQLBlockComponent.PostCallBlocks)).append("END;").toString();
	}

	private Iterable<String> parts(PLSQLBlockComponent component) {
		// A missing component reads as an empty map that is never stored, so it adds no text.
		return components.getOrDefault(component, new LinkedHashMap<>()).keySet();
	}

	private String lines(PLSQLBlockComponent component) {
		final StringBuilder lines = new StringBuilder();
		parts(component).forEach(part -> lines.append(part).append('\n'));
		return lines.toString();
	}

	private final Map<PLSQLBlockComponent, Map<String, Object[]>> components = new EnumMap<>(PLSQLBlockComponent.class);
	private final String routine;
}
