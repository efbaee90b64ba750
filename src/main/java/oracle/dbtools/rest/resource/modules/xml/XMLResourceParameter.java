/*
 * Holds one handler parameter as an immutable value made through a fluent Builder. The private
 * constructor reads the builder's fields and fills each one left null with a default, so a
 * parameter built with only a name still answers every accessor with a value. Because the results
 * go into final fields, changing the builder after build does not alter parameters already made.
 */
package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * A parameter of a handler: its bind variable name, the name it goes by in the request
 * (aliasing), where it comes from (kind), its direction and its type.
 */
public final class XMLResourceParameter implements ResourceParameter {

	private XMLResourceParameter(Builder b) {
		this.name = b.name;
		// With no alias the request name is the bind name, so a parameter built with name "id"
		// alone is looked up as "id"; the name itself has no default and may stay null.
		this.aliasing = b.aliasing == null ? b.name : b.aliasing;
		// Unset source, direction and type fall back to URI, IN and "STRING".
		this.kind = b.kind == null ? ResourceGeneratorParameter.Kind.URI : b.kind;
		this.access = b.access == null ? ParameterAccess.IN : b.access;
		this.type = b.type == null ? "STRING" : b.type;
		// TypeSystem.MODULE is the default type system when the builder gives none.
		this.typeSystem = b.typeSystem == null ? TypeSystem.MODULE : b.typeSystem;
	}

	public String name() {
		return name;
	}

	public String aliasing() {
		return aliasing;
	}

	public ResourceGeneratorParameter.Kind kind() {
		return kind;
	}

	public ParameterAccess access() {
		return access;
	}

	public String type() {
		return type;
	}

	public TypeSystem typeSystem() {
		return typeSystem;
	}

	public static final class Builder {
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder aliasing(String aliasing) {
			this.aliasing = aliasing;
			return this;
		}

		public Builder kind(ResourceGeneratorParameter.Kind kind) {
			this.kind = kind;
			return this;
		}

		public Builder access(ParameterAccess access) {
			this.access = access;
			return this;
		}

		public Builder type(String type) {
			this.type = type;
			return this;
		}

		public Builder typeSystem(TypeSystem typeSystem) {
			this.typeSystem = typeSystem;
			return this;
		}

		/**
		 * Each call makes a new parameter from the builder's current values, so one builder can
		 * produce several parameters that differ only in what was set between calls.
		 */
		public XMLResourceParameter build() {
			return new XMLResourceParameter(this);
		}

		private ParameterAccess access;
		private String aliasing;
		private ResourceGeneratorParameter.Kind kind;
		private String name;
		private String type;
		private TypeSystem typeSystem;
	}

	private final ParameterAccess access;
	private final String aliasing;
	private final ResourceGeneratorParameter.Kind kind;
	private final String name;
	private final String type;
	private final TypeSystem typeSystem;
}
