/*
 * Holds a bind context's statement class and connection provider as they are given. It also holds
 * a list of bind tokens, which starts empty and which setBindTokens replaces as a whole.
 */
package oracle.dbtools.raptor.datatypes.impl;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;

/**
 * A {@link BindContext} holding what it is given.
 */
public class BindContextImpl<S extends Statement> implements BindContext<S> {

	public BindContextImpl(Class<? extends S> stmtClass, DataTypeConnectionProvider<?> provider) {
		this.stmtClass = stmtClass;
		this.provider = provider;
	}

	@Override
	public Class<? extends S> getStatementClass() {
		return stmtClass;
	}

	@Override
	public DataTypeConnectionProvider<?> getDataTypeConnectionProvider() {
		return provider;
	}

	@Override
	public List<String> getBindTokens() {
		return bindTokens;
	}

	@Override
	public void setBindTokens(List<String> bindTokens) {
		// Copies the list and wraps it read-only, so later changes to the caller's list do not
		// reach the context and no caller of getBindTokens can change it. A null list throws
		// NullPointerException.
		this.bindTokens = Collections.unmodifiableList(new ArrayList<>(bindTokens));
	}

	private List<String> bindTokens = Collections.emptyList();
	private final DataTypeConnectionProvider<?> provider;
	private final Class<? extends S> stmtClass;
}
