package oracle.dbtools.raptor.datatypes;

/**
 * The parts of the PL/SQL block that {@link PLSQLBoundBlockBuilder} writes around a call, in the
 * order they stand in it.
 */
public enum PLSQLBlockComponent {
	/** helper functions of the declarations */
	StdProcDecls,
	/** variables of the declarations */
	DataDecls,
	/** statements before the call */
	PreCallBlocks,
	/** text before the routine's name, e.g. the assignment of a function's result */
	PreCallWrapper,
	/** the call's arguments, {@code name=>value} */
	ParamBinding,
	/** text after the call's arguments, closing what PreCallWrapper opened */
	PostCallWrapper,
	/** statements after the call */
	PostCallBlocks
}
