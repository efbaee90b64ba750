/*
 * A parameter of a resource's SQL whose defaults are filled in when built: the request name falls
 * back to the bind name, the kind to URI and the direction to IN. add declares it on a statement
 * by its database data type when one was given, else by its Java class, else as String. bind
 * stores a value under the bind name.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A parameter declared by a handler: its bind name, the name it goes by in the request, its kind,
 * direction and type (a Java class, or a data type of the database).
 */
public final class ResourceGeneratorParameterImpl implements ResourceGeneratorParameter {

	private ResourceGeneratorParameterImpl(Builder b) {
		this.name = b.name;
		// For example, builder().name("id").build() gives aliasing "id", kind URI and access IN.
		this.aliasing = b.aliasing == null ? b.name : b.aliasing;
		this.kind = b.kind == null ? Kind.URI : b.kind;
		this.access = b.access == null ? ParameterAccess.IN : b.access;
		this.type = b.type;
		this.dataType = b.dataType;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String aliasing() {
		return aliasing;
	}

	@Override
	public Kind kind() {
		return kind;
	}

	@Override
	public ParameterAccess access() {
		return access;
	}

	@Override
	public Statement.Builder add(Statement.Builder stmt) {
		// When both a data type and a Java class were set, the data type wins.
		return dataType != null ? stmt.parameter(name, dataType, access)
				: stmt.parameter(name, type == null ? String.class : type, access);
	}

	@Override
	public void bind(Map<String, Object> params, Object value) {
		// Keyed by name, not aliasing; a second value for the same name replaces the first.
		params.put(name, value);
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

		public Builder kind(Kind kind) {
			this.kind = kind;
			return this;
		}

		public Builder access(ParameterAccess access) {
			this.access = access;
			return this;
		}

		public Builder type(Class<?> type) {
			this.type = type;
			return this;
		}

		public Builder type(DataType dataType) {
			this.dataType = dataType;
			return this;
		}

		public ResourceGeneratorParameter build() {
			return new ResourceGeneratorParameterImpl(this);
		}

		private ParameterAccess access;
		private String aliasing;
		private DataType dataType;
		private Kind kind;
		private String name;
		private Class<?> type;
	}

	private final ParameterAccess access;
	private final String aliasing;
	private final DataType dataType;
	private final Kind kind;
	private final String name;
	private final Class<?> type;
}
