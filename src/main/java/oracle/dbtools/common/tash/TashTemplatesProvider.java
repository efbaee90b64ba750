/*
 * Compiles moustache-style template text into a tree of nodes once, then renders that tree on each
 * call. The recursive parse splits the text at {{ and }} into literal, variable, section and
 * partial nodes, and recurses into each section body until its matching close tag. The resulting
 * list becomes a Template whose render walks the nodes, appending to one StringBuilder. Partials
 * are looked up by name at render time, not at parse time.
 */
package oracle.dbtools.common.tash;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.Lookup;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The program's {@link TashTemplates}.
 */
@Provides
public class TashTemplatesProvider implements TashTemplates {

	@Inject
	public TashTemplatesProvider() {
	}

	@Override
	public TashTemplate template(String text, Lookup<TashTemplate> partials) {
		final List<Node> nodes = new ArrayList<Node>();
		final int end = parse(text, 0, null, nodes, partials);
		if (end != text.length()) {
			throw new IllegalArgumentException("Unexpected section end at: " + end);
		}
		return new Template(nodes);
	}

	/**
	 * Parse nodes from start until the end of the text, or the closing tag of the section.
	 *
	 * @return The position after the closing tag, or the text length
	 */
	private static int parse(String text, int start, String section, List<Node> nodes, Lookup<TashTemplate> partials) {
		int pos = start;
		while (pos < text.length()) {
			final int open = text.indexOf(OPEN, pos);
			if (open < 0) {
				nodes.add(new Literal(text.substring(pos)));
				pos = text.length();
				break;
			}
			// The search for }} starts after the {{, so an empty tag "{{}}" still closes.
			final int close = text.indexOf(CLOSE, open + OPEN.length());
			if (close < 0) {
				throw new IllegalArgumentException("Unclosed tag at: " + open);
			}
			// A literal node is added only when there is text before the tag.
			if (open > pos) {
				nodes.add(new Literal(text.substring(pos, open)));
			}
			final String tag = text.substring(open + OPEN.length(), close).trim();
			pos = close + CLOSE.length();
			// An empty tag takes kind ' ', falls to the default case and becomes a variable named
			// "".
			final char kind = tag.isEmpty() ? ' ' : tag.charAt(0);
			// The sigil is stripped and the rest trimmed, so "{{ # items }}" gives kind '#' and
			// name "items".
			final String name = tag.length() > 0 && "#^/>!".indexOf(kind) >= 0 ? tag.substring(1).trim() : tag;
			switch (kind) {
			// Comment tags produce no node.
			case '!':
				break;
			case '/':
				// A close tag must name the innermost open section. For example, "{{#a}}{{/b}}"
				// throws here, and so does a close tag at top level, where section is null.
				if (!name.equals(section)) {
					throw new IllegalArgumentException("Unexpected end of section: " + name);
				}
				return pos;
			case '#':
			case '^':
				final List<Node> body = new ArrayList<Node>();
				// The body is parsed recursively, and after is the position just past the matching
				// {{/name}}. Nested sections therefore close innermost first.
				final int after = parse(text, pos, name, body, partials);
				nodes.add(new Section(name, kind == '^', body));
				pos = after;
				break;
			case '>':
				// Only the name is stored; the partial is resolved at render time, so a partial
				// missing then renders nothing.
				nodes.add(new Partial(name, partials));
				break;
			default:
				nodes.add(new Variable(name));
			}
		}
		// The text ended while a section was still open, as in "{{#a}}x".
		if (section != null) {
			throw new IllegalArgumentException("Unclosed section: " + section);
		}
		return pos;
	}

	private interface Node {
		void render(AssociativeArray<String, ?> values, StringBuilder out);
	}

	private static final class Literal implements Node {
		Literal(String text) {
			this.text = text;
		}

		@Override
		public void render(AssociativeArray<String, ?> values, StringBuilder out) {
			out.append(text);
		}

		private final String text;
	}

	private static final class Variable implements Node {
		Variable(String name) {
			this.name = name;
		}

		@Override
		public void render(AssociativeArray<String, ?> values, StringBuilder out) {
			// A null values array or a missing key renders nothing.
			Object value = values == null ? null : values.get(name);
			if (value != null) {
				out.append(value);
			}
		}

		private final String name;
	}

	private static final class Section implements Node {
		Section(String name, boolean inverted, List<Node> body) {
			this.name = name;
			this.inverted = inverted;
			this.body = body;
		}

		@Override
		public void render(AssociativeArray<String, ?> values, StringBuilder out) {
			Object value = values == null ? null : values.get(name);
			// A value is unset when it is null, Boolean.FALSE, or when its text is "" or "false".
			// So the string "false" is unset, while 0 is set.
			boolean set = value != null && !Boolean.FALSE.equals(value) && !"".equals(value.toString())
					&& !"false".equals(value.toString());
			// A normal section shows its body when the value is set, and an inverted one when it
			// is not. The body is rendered once with the same values; lists are not iterated.
			if (set != inverted) {
				for (Node node : body) {
					node.render(values, out);
				}
			}
		}

		private final String name;
		private final boolean inverted;
		private final List<Node> body;
	}

	private static final class Partial implements Node {
		Partial(String name, Lookup<TashTemplate> partials) {
			this.name = name;
			this.partials = partials;
		}

		@Override
		public void render(AssociativeArray<String, ?> values, StringBuilder out) {
			// The partial is rendered with the same values, and its text is appended.
			TashTemplate partial = partials == null ? null : partials.get(name);
			if (partial != null) {
				out.append(partial.render(values));
			}
		}

		private final String name;
		private final Lookup<TashTemplate> partials;
	}

	private static final class Template implements TashTemplate {
		Template(List<Node> nodes) {
			this.nodes = nodes;
		}

		@Override
		public String render(AssociativeArray<String, ?> values) {
			// Each render starts a new builder and does not change the node tree.
			StringBuilder out = new StringBuilder();
			for (Node node : nodes) {
				node.render(values, out);
			}
			return out.toString();
		}

		private final List<Node> nodes;
	}

	private static final String OPEN = "{{";
	private static final String CLOSE = "}}";
}
