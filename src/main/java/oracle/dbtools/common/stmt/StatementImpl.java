/*
 * Holds a statement text with its declared parameters and generated column names, and builds such
 * statements through a mutable Builder. Parameters are keyed by ParameterKey, which makes unquoted
 * names case-insensitive and quoted names exact, so parameter, usesParameter and toString all
 * share that matching rule. Builder collects text pieces and parameters, normalizing each named
 * parameter to a StatementParameter; at build time, unless the type is JDBC, it parses the text
 * for named binds, adds an IN parameter of UnknownParameterType for each referenced name lacking a
 * declaration and drops declared names the text never references. modify starts a new Builder from
 * an existing statement.
 */
package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.datatypes.DataType;

class StatementImpl implements Statement {
    
    private final Iterable<String> generatedColumns;
    private final Log log;
    private final Map<ParameterKey,Parameter> parameters;
    private final String text;
    private final Statement.Type type;
    
    StatementImpl( Log log, Statement.Type type, String text, Iterable<String> generatedColumns, Map<ParameterKey,Parameter> parameters ) {
        this.log = log;
        this.type = type;
        this.text = text;
        this.generatedColumns = generatedColumns;
        this.parameters = parameters;
    }

    @Override
    public Iterable<String> generatedColumns() {
        return generatedColumns;
    }

    public boolean isEmpty() {
        // True when the text is empty or holds only whitespace.
        return text.toString().trim().length() == 0;
    }

    @Override
    public Iterator<String> iterator() {
        return Iterators.transform( parameters.keySet().iterator(), new Transform<ParameterKey,String>() {
            public String apply( ParameterKey key ) {
                // Quoted names are given back with their quotes so ParameterKey.of reparses them
                // to the same key; unquoted ones come back in the case first given, so foo
                // declared as foo yields foo, not FOO.
                return key.quoted ? "\"" + key.original + "\"" : key.original;
            }
        } );
    }

    @Override
    public Builder modify() {
        // The new builder starts with this text, parameters and generated columns; the parameter
        // map is added as is, without normalizing each entry.
        StatementImpl.Builder modified = new Builder( log, type ).append( text ).parameters( parameters )
                .generatedColumns( generatedColumns );
        return modified;
    }

    @Override
    public Iterable<Parameter> outbound() {
        return Iterables.<Parameter>select( parameters.values(), new Selector<Parameter>() {
            public Boolean apply( Parameter x ) {
                return x.outbound();
            }
        } );
    }

    @Override
    public Parameter parameter( String name ) {
        // Throws for unknown names; usesParameter is the check that does not throw.
        Parameter p = _parameter( name );
        if ( p == null )
            throw new IllegalArgumentException( "no parameter named: " + name );
        return p;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return "[" + type + ", " + Statement.encode( this) + ", " + Iterators.join( Iterators.transform( iterator(), new Transform<String,Parameter>() {
            public Parameter apply( String x ) {
                return _parameter( x );
            }
        } ), ", " ) + "]";
    }

    @Override
    public Type type() {
        return type;
    }

    @Override
    public boolean usesParameter( String... names ) {
        // Every name must be present; with no names at all, allMatch gives true.
        boolean uses = Arrays.stream( names ).allMatch( this::usesParameter );
        return uses;
    }

    @Override
    public boolean usesParameter( String name ) {
        Parameter p = _parameter( name );
        return p != null;
    }

    private Statement.Parameter _parameter( String name ) {
        // Lookups go through ParameterKey, so foo, FOO and "FOO" find the same entry while "foo"
        // does not.
        ParameterKey lookup = ParameterKey.of( name );
        return parameters.get( lookup );
    }

    static Statement.Builder builder( Log log, Statement.Type type ) {
        return new StatementImpl.Builder( log, type );
    }

    static class Builder implements Statement.Builder {

        Builder( Log log, Type type ) {
            this.log = log;
            this.type = type;
        }

        @Override
        public Builder append( char c ) {
            text.append( c );
            return this;
        }

        @Override
        public Builder append( CharSequence text ) {
            // A null text is ignored rather than appending the word null.
            if ( text != null )
                this.text.append( text );
            return this;
        }

        @Override
        public Builder append( CharSequence text, int start, int end ) {
            // Unlike append(CharSequence), a null text here fails on subSequence.
            return append( text.subSequence( start, end ) );
        }

        @Override
        public Statement build() {
            String text = this.text.toString();
            // This is the same builder as this.parameters, so the additions and removals below
            // change the builder's own state, not a copy.
            ImmutableMap.Builder<ParameterKey,Parameter> parameters = this.parameters;
            if ( type() != Statement.Type.JDBC ) {
                // declare the referenced but undeclared parameters, drop the unreferenced ones
                undeclaredAndUnusedParameters( log, text, parameters );
            }
            return new StatementImpl( log, type, text, generatedColumns, parameters.build() );
        }

        @Override
        public Builder content( CharSequence text ) {
            // Replaces the whole text, unlike append and prepend.
            this.text.replace( 0, this.text.length(), text.toString() );
            return this;
        }

        @Override
        public Builder generatedColumns( Iterable<String> columns ) {
            // Columns accumulate across calls.
            Iterables.add( generatedColumns, columns );
            return this;
        }

        @Override
        public Builder generatedColumns( String... columns ) {
            return generatedColumns( Iterables.iterable( columns ) );
        }

        @Override
        public Builder parameter( String name ) {
            // Defaults to String type and IN access, then follows the overload chain down to
            // parameter(ParameterKey, Parameter).
            return parameter( name, String.class );
        }

        @Override
        public Builder parameter( String name, Class<?> type ) {
            return parameter( name, type, ParameterAccess.IN );
        }

        @Override
        public Builder parameter( String name, Class<?> logicaltype, Class<?> physicaltype ) {
            return parameter( name, logicaltype, physicaltype, ParameterAccess.IN );
        }

        @Override
        public Builder parameter( String name, Class<?> logicaltype, Class<?> physicaltype, ParameterAccess access ) {
            Parameter parameter = StatementParameter.builder().name( name ).type( logicaltype, physicaltype ).access( access ).build();
            return parameter( name, parameter );
        }
        
        @Override
        public Builder parameter( String name, Class<?> type, ParameterAccess access ) {
            Parameter parameter = StatementParameter.builder().name( name ).type( type ).access( access ).build();
            return parameter( name, parameter );
        }
        @Override
        public Builder parameter( String name, DataType datatype ) {
            return parameter( name, datatype, ParameterAccess.IN );
        }

        @Override
        public Builder parameter( String name, DataType datatype, ParameterAccess access ) {
            Parameter parameter = StatementParameter.builder().name( name ).type( datatype ).access( access ).build();
            return parameter( name, parameter );
        }

        @Override
        public Builder parameter( String name, Parameter parameter ) {
            ParameterKey key = ParameterKey.of( name );
            return parameter( key, parameter );
        }

        private Builder undeclared( ParameterKey key ) {
            // Named by the key's original form, which for a quoted name lacks its quotes.
            Parameter undeclared = StatementParameter.builder().name( key.original ).type( UnknownParameterType.class ).access( ParameterAccess.IN ).build();
            return parameter( key, undeclared );
        }

        private Builder parameter(ParameterKey key, Parameter parameter ) {
            // Each parameter added by name is stored as a StatementParameter; parameters(Map) adds
            // its entries without this step.
            Parameter normalized = normalize( parameter );
            parameters.add( key, normalized );
            return this;
        }

        @Override
        public Builder parameters( Iterable<? extends Parameter> parameters ) {
            for ( Parameter parameter : parameters ) {
                parameter( parameter.name(), parameter );
            }
            return this;
        }
        
        public Builder parameters( Map<ParameterKey,Parameter> parameters ) {
            this.parameters.add( parameters );
            return this;
        }

        @Override
        public Builder prepend( CharSequence text ) {
            if ( !NullOrEmpty.nullOrEmpty( text ) ) {
                this.text.insert( 0, text );
            }
            return this;
        }

        @Override
        public String toString() {
            return text.toString();
        }

        @Override
        public Type type() {
            return type;
        }

        private StatementParameter normalize( Parameter parameter ) {
            if ( parameter instanceof StatementParameter ) {
                return (StatementParameter)parameter;
            }
            return StatementParameter.builder( parameter ).build();
        }

        private void undeclaredAndUnusedParameters( Log log, String text, ImmutableMap.Builder<ParameterKey, Parameter> parameters ) {

            // The snapshot is taken before any change, so a name referenced twice without a
            // declaration passes through undeclared each time.
            Map<ParameterKey, Parameter> state = parameters.build();
            Set<ParameterKey> unused = new HashSet<>( state.keySet() );
            NamedBinds t = new NamedBinds( text );
            // For text referencing a and b with declarations for A and c, A matches a
            // case-insensitively, b is added as undeclared and c is removed.
            for ( String p : t.parameters() ) {
                ParameterKey key = ParameterKey.of( p );
                if ( state.containsKey( key ) ) {
                    unused.remove( key );
                } else {
                    undeclared( key );
                }
            }
            // The guard avoids building the message, which includes this builder's text, unless
            // FINE is enabled.
            if ( !unused.isEmpty() && log.isLoggable( Level.FINE ) ) {
                log.fine( this + " declares the following explicit parameters, but does not reference them: " + Iterables.join( unused, ", " ) );
            }
            for ( ParameterKey u : unused ) {
                parameters.remove( u );
            }

        }

        static String undoublequote( String identifier ) {
            // Strings of two characters or fewer come back unchanged, so a bare pair of quotes is
            // kept; a longer quoted "ab" becomes ab.
            if ( identifier == null || identifier.length() <= 2 ) {
                return identifier;
            }
            if ( identifier.startsWith( "\"" ) && identifier.endsWith( "\"" ) ) {
                return identifier.substring( 1, identifier.length() - 1 );
            }
            return identifier;
        }

        private final List<String> generatedColumns = new ArrayList<>();
        private final Log log;
        private final ImmutableMap.Builder<ParameterKey,Parameter> parameters = Immutables.maps().builder();
        private final StringBuilder text = new StringBuilder();
        private final Statement.Type type;
    }

    // offer a normalized, safe access to named parameters
    static class ParameterKey {

        @Override
        public boolean equals( Object obj ) {
            if ( this == obj )
                return true;
            if ( obj == null )
                return false;
            if ( getClass() != obj.getClass() )
                return false;
            ParameterKey other = (ParameterKey)obj;
            // Quoted keys compare by their unquoted text, unquoted ones by the upper-cased name:
            // "FOO" quoted equals foo unquoted, while "foo" quoted equals neither.
            return Objects.equals( quoted ? original : match, other.quoted ? other.original : other.match );
        }

        @Override
        public int hashCode() {
            // Hashes the same value equals compares, keeping the two consistent.
            return Objects.hash( quoted ? original : match );
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append( "ParameterKey [match=" );
            builder.append( match );
            builder.append( ", original=" );
            builder.append( original );
            builder.append( ", quoted=" );
            builder.append( quoted );
            builder.append( "]" );
            return builder.toString();
        }

        static ParameterKey of( String name ) {
            Objects.requireNonNull( name );
            // A name counts as quoted only if it both starts and ends with a double quote.
            boolean quoted = name.startsWith( "\"" ) && name.endsWith( "\"" );
            return of( quoted, name );
        }

        private static ParameterKey of( boolean quoted, String name ) {
            String original = quoted ? name.substring( 1, name.length() - 1 ) : name;
            // convert to upper case when it is not quoted
            String match = quoted ? original : name.toUpperCase();
            return new ParameterKey( quoted, original, match );
        }

        private ParameterKey( boolean quoted, String original, String match ) {
            this.quoted = quoted;
            this.original = original;
            this.match = match;
        }

        /**
         * match is the comparison value for unquoted names; original keeps the name as given,
         * without quotes.
         */
        private final String match;
        private transient final String original;
        private final boolean quoted;
    }

}
