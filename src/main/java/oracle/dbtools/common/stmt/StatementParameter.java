/*
 * Holds one statement parameter, namely its name, its access, and either a data type or a pair of
 * logical and physical classes, and exposes it both as a Statement.Parameter and as a
 * DataParameter. Values are set on the mutable Builder and copied into the immutable parameter by
 * build(). builder(Statement.Parameter) copies every value of another parameter, so a caller can
 * change one of them and build a new parameter.
 */
package oracle.dbtools.common.stmt;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * The {@link Statement.Parameter} that statements hold; in a call, the routine's argument of its
 * name.
 */
public final class StatementParameter implements Statement.Parameter, DataParameter {

	/**
	 * Starts with access IN and every other value null; each setter returns the builder, and the
	 * values last set are the ones build() copies.
	 */
	public static final class Builder {
		public Builder access(ParameterAccess access) {
			this.access = access;
			return this;
		}

		public StatementParameter build() {
			return new StatementParameter(this);
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder type(Class<?> type) {
			// One class sets both types, for when callers and the driver see the values as the
			// same class.
			return type(type, type);
		}

		public Builder type(Class<?> logicalType, Class<?> physicalType) {
			this.logicalType = logicalType;
			this.physicalType = physicalType;
			return this;
		}

		public Builder type(DataType datatype) {
			this.datatype = datatype;
			return this;
		}

		private ParameterAccess access = ParameterAccess.IN;
		private DataType datatype;
		private Class<?> logicalType;
		private String name;
		private Class<?> physicalType;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @return a builder holding the values of the parameter
	 */
	public static Builder builder(Statement.Parameter parameter) {
		// The class pair and the data type are separate fields, so both calls keep their values.
		return builder().name(parameter.name()).access(parameter.access())
				.type(parameter.logicalType(), parameter.physicalType()).type(parameter.datatype());
	}

	private StatementParameter(Builder b) {
		this.name = b.name;
		// A null access set on the builder still gives IN.
		this.access = b.access == null ? ParameterAccess.IN : b.access;
		this.datatype = b.datatype;
		this.logicalType = b.logicalType;
		this.physicalType = b.physicalType;
	}

	@Override
	public ParameterAccess access() {
		return access;
	}

	@Override
	public DataType datatype() {
		return datatype;
	}

	@Override
	public DataType getDataType() {
		return datatype;
	}

	@Override
	public BindingMode getMode() {
		// INOUT is the one access whose name differs from its binding mode; IN and OUT map to the
		// BindingMode constants of the same name.
		return access == ParameterAccess.INOUT ? BindingMode.IN_OUT : BindingMode.valueOf(access.name());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean inbound() {
		return access.inbound();
	}

	@Override
	public Class<?> logicalType() {
		return logicalType;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public boolean outbound() {
		return access.outbound();
	}

	@Override
	public Class<?> physicalType() {
		return physicalType;
	}

	@Override
	public String toString() {
		// Shows the data type when there is one, else the simple name of the logical class, for
		// example "ID IN Integer"; with neither it ends in "null".
		return name + " " + access + " "
				+ (datatype != null ? datatype : logicalType == null ? null : logicalType.getSimpleName());
	}

	private final ParameterAccess access;
	private final DataType datatype;
	private final Class<?> logicalType;
	private final String name;
	private final Class<?> physicalType;
}
