/*
 * Checks how the BOOLEAN data type binds arguments of a stored procedure called through JDBC,
 * where the generated PL/SQL block converts BOOLEAN values to and from numbers. The procedure test
 * creates user U and procedure flip, then call makes a binding per argument from its data type,
 * lets every binding add to one shared block builder, gives the context the builder's tokens,
 * binds the IN values, registers the OUT ones, runs the block and reads the OUT values back.
 * takesBooleansNumbersAndTheirText checks the value conversions alone, with no database.
 */
package oracle.dbtools.raptor.datatypes.strategies.callablestatement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.StatementParameter;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeIllegalArgumentException;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.impl.BindContextImpl;
import oracle.dbtools.raptor.datatypes.oracle.plsql.BOOLEAN;
import oracle.dbtools.raptor.datatypes.oracle.sql.NUMBER;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleDriver;

/**
 * BOOLEAN arguments of a stored procedure on the database stand-in, bound as the framework binds a
 * call: each argument's binding from its data type, the PL/SQL block written by the bindings, the
 * values bound at their tokens' positions and the OUT values read back.
 */
class CallableBindingBOOLEANTest {

	/**
	 * Both data types are built from metadata alone and shared by the two tests and every call.
	 */
	private static final BOOLEAN BOOL = new BOOLEAN(null, metadata("BOOLEAN", Types.BOOLEAN));
	private static final NUMBER NUM = new NUMBER(null, metadata("NUMBER", Types.NUMERIC));

	@Test
	void bindsBooleanArgumentsOfAProcedure(@TempDir Path folder) throws Exception {
		// The driver keeps its database files in the folder this property names; the old value is
		// kept so finally can restore or clear it.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		String url = "jdbc:oracle:thin:@localhost:1521/booleans";
		try (Connection sys = DriverManager.getConnection(url, "SYS", "sys")) {
			try (Statement stmt = sys.createStatement()) {
				// SYS creates user U and its schema so the procedure is created and called as U.
				stmt.execute("CREATE USER U PASSWORD 'p'");
				stmt.execute("CREATE SCHEMA U AUTHORIZATION U");
			}
			try (Connection conn = DriverManager.getConnection(url, "U", "p")) {
				try (Statement stmt = conn.createStatement()) {
					// flip sets p_out to true only when p_in is false and p_n is positive, and
					// sets p_io to p_io and p_in.
					stmt.execute("create or replace procedure flip(p_n IN NUMBER, p_in IN BOOLEAN, p_io IN OUT BOOLEAN,"
							+ " p_out OUT BOOLEAN) is begin p_out := not p_in and p_n > 0; p_io := p_io and p_in; end;");
				}
				// The order matters: call pairs each parameter with the value at the same index,
				// and returns OUT values in this order.
				List<StatementParameter> params = List.of(param("p_n", ParameterAccess.IN, NUM),
						param("p_in", ParameterAccess.IN, BOOL), param("p_io", ParameterAccess.INOUT, BOOL),
						param("p_out", ParameterAccess.OUT, BOOL));
				StringBuilder block = new StringBuilder();
				// With p_n 1, p_in true and p_io true, p_io becomes true and true, which is true,
				// and p_out becomes not true and 1 > 0, which is false; p_io comes first because
				// it precedes p_out in params.
				assertEquals(Arrays.asList(true, false), call(conn, params, block, 1, true, true));
				// The block declares both helper functions and a local variable for each argument
				// written back, converts the IN OUT value in through int2bool from :in_p_io,
				// passes p_in through int2bool inline and the NUMBER p_n unchanged, then returns
				// each written-back value through bool2int to :p_io and :p_out.
				assertEquals("DECLARE\n" + INT2BOOL + "\n" + BOOL2INT + "\np_io BOOLEAN;\np_out BOOLEAN;\nBEGIN\n"
						+ "p_io := int2bool(:in_p_io);\n"
						+ "flip(p_n=>:p_n, p_in=>int2bool(:p_in), p_io=>p_io, p_out=>p_out);\n"
						+ ":p_io := bool2int(p_io);\n:p_out := bool2int(p_out);\nEND;", block.toString());
				// The text false and the number 7 are accepted: p_io becomes true (from 7) and
				// false, which is false, and p_out becomes not false and 1 > 0, which is true.
				assertEquals(Arrays.asList(false, true), call(conn, params, block, 1, "false", 7));
				// With p_in and p_io null, not null and 1 > 0 is null and null and null is null;
				// bool2int keeps null, so both values read back as null.
				assertEquals(Arrays.asList(null, null), call(conn, params, block, 1, null, null));
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	@Test
	void takesBooleansNumbersAndTheirText() {
		// A negative number converts to true.
		assertEquals(true, BOOL.getDataValue(-2).getTypedValue(ValueType.DEFAULT));
		// The text FALSE in capitals is accepted and binds as the JDBC value 0.
		assertEquals(0, BOOL.getDataValue("FALSE").getBindingDataValue().getTypedValue(ValueType.JDBC));
		// The text yes is refused with DataTypeIllegalArgumentException.
		assertThrows(DataTypeIllegalArgumentException.class, () -> BOOL.getDataValue("yes"));
	}

	/**
	 * Calls flip with the values of its IN and IN OUT arguments (those of OUT arguments are not bound);
	 * gives what its OUT arguments read back.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<Object> call(Connection conn, List<StatementParameter> params, StringBuilder block,
			Object... values) throws Exception {
		// Context, builder and bindings are all new on each call, so block always holds the text
		// of the latest call.
		BindContext<OracleCallableStatement> context = new BindContextImpl<>(OracleCallableStatement.class, null);
		PLSQLBoundBlockBuilder builder = new PLSQLBoundBlockBuilder("flip");
		List<CallableBindingBase> bindings = new ArrayList<>();
		for (StatementParameter p : params) {
			// Each data type makes its own binding for its parameter; the cast relies on all of
			// them here being CallableBindingBase.
			CallableBindingBase binding = (CallableBindingBase) p.getDataType().getBind(context, p);
			// Sets the name the binding's token takes in the block, :p_n and so on; the expected
			// block shows the IN OUT value going in under :in_p_io and coming out under :p_io.
			binding.setByNameBindToken(":" + p.getName());
			// Each binding adds its part of the declarations, conversions and call arguments to
			// the shared builder, so the block is complete only after the loop.
			binding.customBuilder(builder);
			bindings.add(binding);
		}
		// Tokens are taken only after every binding has written to the builder, so the context
		// gets the positions of the finished block.
		context.setBindTokens(builder.getBindTokens());
		block.setLength(0);
		block.append(builder);
		List<Object> out = new ArrayList<>();
		// The block text is prepared as a callable statement and unwrapped to the driver interface
		// the bindings bind into.
		try (OracleCallableStatement cs = conn.prepareCall(builder.toString()).unwrap(OracleCallableStatement.class)) {
			for (int i = 0; i < bindings.size(); i++) {
				// IN and IN OUT arguments are bound with a data value made from the raw value; OUT
				// ones are bound without a value, so their entries in values are never read.
				if (params.get(i).inbound()) {
					bindings.get(i).bind(cs, params.get(i).getDataType().getDataValue(values[i]));
				} else {
					bindings.get(i).bind(cs);
				}
			}
			cs.execute();
			for (int i = 0; i < bindings.size(); i++) {
				if (params.get(i).outbound()) {
					// Only OUT and IN OUT bindings give a value back, converted to its default
					// Java type.
					out.add(bindings.get(i).getOutput().getTypedValue(ValueType.DEFAULT));
				}
			}
		}
		return out;
	}

	private static StatementParameter param(String name, ParameterAccess access, DataType type) {
		return StatementParameter.builder().name(name).access(access).type(type).build();
	}

	private static TypeMetadata metadata(String name, int code) {
		return DataTypeFactory.getInstance().getTypeMetadata(
				Map.of(TypeMetadata.Attribute.DATA_TYPE, name, TypeMetadata.Attribute.TYPE_CODE, code));
	}

	/**
	 * The builder's helper declarations, compared character for character, with no space before
	 * RETURN or THEN.
	 */
	private static final String BOOL2INT = "FUNCTION bool2int(b BOOLEAN)RETURN NUMBER AS BEGIN IF (b IS NULL)THEN RETURN NULL;ELSE CASE b WHEN true THEN RETURN 1;ELSE RETURN 0;END CASE;END IF;END bool2int;";
	private static final String INT2BOOL = "FUNCTION int2bool(i NUMBER)RETURN BOOLEAN AS BEGIN IF (i IS NULL)THEN RETURN NULL;ELSE RETURN (i <> 0);END IF;END int2bool;";
}
