/*
 * Holds an XML value as a LongVarchar, keeping either an Oracle XMLType or character content taken
 * from a string, a file or a reader. constructFrom picks a constructor by the runtime class of its
 * argument. Reader input is written through an XMLDatumBuilder, whose build() returns the XMLDatum
 * it wrote into, and the Reader constructors then copy that result. getLength and getReader read a
 * held XMLType directly and otherwise defer to LongVarchar. When a DATUM is requested for
 * character content, customTypedValue creates a new XMLType on the provider's valid data type
 * connection.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.Datum;
import oracle.xdb.XMLType;

public class XMLDatum
extends
          LongVarchar
{
    
    /**
     * XMLDatumBuilder:
     *   Writes content into the enclosing XMLDatum; <b><i>build()</i></b> returns it.
     */
    public class XMLDatumBuilder
    extends
                  LongVarcharBuilder
    {
        
        protected XMLDatumBuilder( int cutOverLen )
        {
            super( cutOverLen );
        }
        
        @Override
        public XMLDatumBuilder write( Reader other )
        throws
               IOException
        {
            
            // Narrows the return type, so write(...).build() yields an XMLDatum without a cast by
            // the caller.
            return ( XMLDatumBuilder ) super.write( other );
            
        }
        
        
        @Override
        public XMLDatum build()
        throws
               IOException
        {
            // The value returned by super.build() is dropped; because XMLDatumBuilder is an inner
            // class, the result is the XMLDatum instance that created this builder.
            super.build();
            
            return XMLDatum.this;
            
        }
        
    }
    
    public XMLDatum() {}
    
    protected XMLDatum( XMLDatum source )
    {
        
        super( source );
        
    }
    
    protected XMLDatum( Object object )
    {
        super ( object );
    }
    
    public XMLDatum( XMLType value )
    throws
           SQLException
    {

        super( value );
        
    }
    
    public XMLDatum( CharSequence value )
    {
        super( value );
    }
    
    public XMLDatum( File value )
    {
        super( value );
    }

    public XMLDatum( Reader value )
    throws
           IOException
    {
        // getBuilder is static, which is what allows it to be called inside this(...); the
        // temporary XMLDatum it builds is then copied through the protected copy constructor.
        this( getBuilder().write( value ).build() );
    }
    
    public XMLDatum( Reader value, int cutOverLen )
    throws
           IOException
    {
        this( getBuilder( cutOverLen ).write( value ).build() );
    }
    
    public static XMLDatum constructFrom( Object value )
    throws
           IOException,
           SQLException
    {
        
        XMLDatum    result;
        
        // XMLType is tested before the general Datum branch, so an XMLType keeps its own
        // constructor instead of being flattened through stringValue(); a char[] is turned into a
        // String because arrays are not CharSequence.
        if      ( value instanceof XMLType )
        {
            result      = new XMLDatum( ( XMLType ) value );
        }
        else if ( value instanceof char[] )
        {
            result      = new XMLDatum( String.valueOf( ( char [] ) value ) );
        }
        else if ( value instanceof CharSequence )
        {
            result      = new XMLDatum( ( CharSequence ) value );
        }
        else if ( value instanceof File )
        {
            result      = new XMLDatum( ( File ) value );
        }
        else if ( value instanceof Reader )
        {
            result      = new XMLDatum( ( Reader ) value );
        }
        else if ( value instanceof Datum )
        {
            Datum       datumValue      = ( Datum  )  value;
            // Any other Datum is stored as its string value, so its SQL type is not carried over.
            result                      = new XMLDatum( datumValue.stringValue() );
        }
        else
        {
            // A null argument also lands here, because instanceof is false for null, and it gets
            // an IllegalArgumentException with no message.
            throw new IllegalArgumentException();
        }
        
        return result;
        
    }
    
    @Override
    public long getLength()
    throws
           SQLException
    {
        
        // When an XMLType is held, the length comes from XMLType.getLength rather than from
        // LongVarchar.
        if      ( getValue() instanceof XMLType )
        {
            XMLType                         xmlType                 =  ( XMLType ) getValue();
            return xmlType.getLength();
        }
        else
        {
            return super.getLength();
        }
        
    }
    
    @Override
    public boolean equals( Object obj )
    {
        
        // The same-reference check comes first; after that only another XMLDatum can compare
        // equal, so a plain LongVarchar with the same content is unequal from this side.
        boolean                             isEqual                 = this == obj;
        
        if ( !isEqual )
        {
            if ( obj instanceof XMLDatum )
            {
                isEqual                     = super.equals( obj );
            }
        }
        
        return isEqual;
        
    }
    
    @Override
    public Reader getReader()
    throws
           IOException,
           SQLException
    {
        
        if      ( getValue() instanceof XMLType )
        {
            XMLType                         xmlType                 = ( XMLType ) getValue();
            try
            {
                // The XMLType stream is read as UTF-8, and XMLStreamException is wrapped so that
                // callers only see IOException or SQLException.
                return DataTypesUtil.getXMLAsReader( xmlType.getInputStream(), "UTF-8" );
            }
            catch ( XMLStreamException exception )
            {
                throw new IOException( exception );
            }
        }
        else
        {
            return super.getReader();
        }
        
    }

    @Override
    protected Object customTypedValue( DataTypeConnectionProvider connectionProvider, ValueType valueType, Object existingTypedValue )
    throws
           IOException,
           SQLException
    {
        
        Object                              valueValue  = getValue();
        
        switch ( valueType )
        {
            
            case DATUM :
                // A held XMLType is returned as it is, with no connection needed;
                // existingTypedValue is not consulted for DATUM.
                if      ( valueValue instanceof XMLType )
                {
                    // use existing if present and requested
                    return valueValue;
                }
                else
                {
                    try
                    {
                        // wrap value as Datum
                        XMLType tempXMLType = XMLType.createXML( connectionProvider.getValidDataTypeConnection(),  DataTypesUtil.getXMLAsBytes( getReader() ) );

                        return tempXMLType;
                        
                    }
                    catch ( DataTypeConnectionException | XMLStreamException exception )
                    {
                        throw new IOException( exception );
                    }
                }
                // Every ValueType other than DATUM is handled by LongVarchar.
                default :
                    return super.customTypedValue( connectionProvider, valueType, existingTypedValue );
                
        }
        
    }
    
    public static XMLDatumBuilder getBuilder()
    {
        // Uses 32768 as the default cut-over length handed to the builder.
        return getBuilder( 32768 );
    }
    
    private XMLDatumBuilder getBuilder0( int cutOverLen )
    {
        return new XMLDatumBuilder( cutOverLen );
    }
    
    public static XMLDatumBuilder getBuilder( int cutOverLen )
    {
        // Creates a new XMLDatum for each builder, so every builder writes into and returns its
        // own instance.
        return new XMLDatum().getBuilder0( cutOverLen );
    }

    /**
     * close and free are static pass-throughs to XMLType.close and XMLType.free, and both can
     * throw SQLException.
     */
    protected static void close( XMLType xmlType )
    throws
           SQLException
    {
        xmlType.close();
    }

    protected static void free( XMLType xmlType )
    throws
           SQLException
    {
        xmlType.free();
    }

}
