/*
 * Binds a Statement's named parameters to positional indexes of a prepared statement, walking the
 * names found in the statement text in order and numbering them from 1. bind handles each supplied
 * map and records it; beforeExecute then binds null to every inbound parameter that no recorded
 * map supplied. Subclasses do the actual binding, with a BindContext when the parameter has a
 * DataType and without one otherwise.
 */
package oracle.dbtools.common.stmt;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.jdbc.OraclePreparedStatement;

/**
 * A {@link Bindable} that receives parameters, allowing named binding of
 * parameters.
 */
public abstract class StatementBinder implements Bindable {
    protected StatementBinder( Statement stmt ) {
        this.stmt = stmt;
        // Parses the text once; bind and beforeExecute both iterate this template, so they give
        // the same index to the same name.
        template = new NamedBinds( stmt.text() );
    }


    /**
     * {@inheritDoc} 
     * The supplied parameters are processed against the Statement's declared
     * {@link Statement.Parameter}s.
     * 
     */
    @Override
    public Bindable bind( final Map<String, ?> params ) throws SQLException {

        // parameters are bound by position, in the order they appear in the statement text
        List<String> bindTokens = new ArrayList<String>();
        // Every name in the text takes the next index even when it is skipped, keeping indexes
        // aligned with positions: for names a, b, c with only c supplied, c is bound at index 3.
        int bindIndex = 1;
        for ( String parameterName : template.parameters() ) {

            // In StatementImpl this throws IllegalArgumentException for a name the statement does
            // not declare, so the text and the declarations must agree.
            Statement.Parameter p = stmt.parameter( parameterName );
            String bindToken = ":" + bindIndex;
            bindTokens.add( bindToken );
            // Outbound parameters are always bound, with a null value when absent from params;
            // inbound ones only when their name is a key of params.
            if ( p.outbound() || ( p.inbound() && params.containsKey( p.name() ) ) ) {
                Object value = params.get( p.name() );
                DataType dt = p.datatype();
                if ( dt == null ) {
                    bind( bindIndex, p, value );
                } else {
                    // The context receives the tokens ":1" through the current index, so it sees
                    // every placeholder up to this parameter.
                    bindContext().setBindTokens( bindTokens );
                    bind( bindContext(), bindIndex, p, value );
                }
            }
            bindIndex++;

        }

        // Recorded so beforeExecute and get can tell which names were supplied.
        bound.add( params  );
        return this;
    }

    protected abstract BindContext bindContext();
    
    /**
     * Overridable; defaults to the Oracle JDBC prepared statement type.
     */
    protected Class<? extends PreparedStatement> preparedStatementClass(){
        return OraclePreparedStatement.class;
    }
    
    @Override
    public String toString() {
        return "[" + stmt.toString() + "," + bound + "]";
    }

    protected Object get( String parameterName ) {
        return bound.get( parameterName );
    }

    protected abstract void bind( int bindIndex, Statement.Parameter parameter, Object o ) throws SQLException;

    protected abstract void bind( BindContext bindContext, int bindIndex, Statement.Parameter parameter, Object o )
            throws SQLException;

    protected void beforeExecute() throws SQLException {

        List<String> bindTokens = new ArrayList<String>();
        Map<String,Object> bound = this.bound.build();      
        int bindIndex = 1;
        for ( String parameterName : template.parameters() ) {

            Statement.Parameter p = stmt.parameter( parameterName );
            String bindToken = ":" + bindIndex;
            bindTokens.add( bindToken );
            // Fills only inbound parameters left out of every earlier bind call, using null as the
            // value.
            if ( p.inbound() && !( bound.containsKey( p.name() ) ) ) {
                DataType dt = p.datatype();
                if ( dt == null ) {
                    bind( bindIndex, p, null );
                } else {
                    bindContext().setBindTokens( bindTokens );
                    bind( bindContext(), bindIndex, p, null );
                }
            }
            bindIndex++;
        }    

    }

    private final ImmutableMap.Builder<String,Object > bound = Immutables.maps().builder();
    protected final Statement stmt;
    protected final NamedBinds template;

}
