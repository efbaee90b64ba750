/*
 * Declares a data type provider, identified by a URI, that turns TypeMetadata into DataType
 * objects within a DataTypeContext. It describes its supported types both as String names and as
 * Integer SQL type codes. TypeMetadata can be fetched by either kind of key, and
 * getSupportedTypeMetadata returns a String-keyed map. DataTypeProviderAccess is the access-side
 * view that reaches the provider, the factory and the extension access. Builder takes an extension
 * access and a super provider URI before build() returns that access.
 */
package oracle.dbtools.raptor.datatypes;

import java.net.URI;
import java.util.Map;
import java.util.Set;

/**
 * DataTypeProvider:                                                                    <br><br>
 *   The extension provider accessor, identified by its URI.                           <br>
 */
public interface DataTypeProvider
extends
          DataTypeFactoryExtension.Extendable
{

    /**
     * Has the same parameters as ExtensionAccess.resolveDataType: a DataTypeContext plus the
     * TypeMetadata to resolve.
     */
    public DataType getDataType( DataTypeContext contextAccess, TypeMetadata typeMetadata );
     
    public Set <String>                 getSupportedTypes                    (
                                                                             );
    
    public Set <Integer>                getSupportedSQLTypes                 (
                                                                             );
    
    public Map <String, TypeMetadata>   getSupportedTypeMetadata             (
                                                                             );
    
    /**
     * There are two overloads, one taking a String such as those from getSupportedTypes and one
     * taking an Integer such as those from getSupportedSQLTypes; an int argument is boxed to
     * Integer, so it selects the second overload.
     */
    public TypeMetadata                 getTypeMetadata                      (
                                                                                 String      supportedType
                                                                             );
    
    public TypeMetadata                 getTypeMetadata                      (
                                                                                 Integer     supportedSQLType
                                                                             );
    
    public                        URI            getDataTypeProviderURI      ( 
                                                                             );
    
    public interface                  DataTypeProviderAccess
    extends
                                    DataTypeFactoryExtension.Extendable.ExtendableAccess
    {
        
        public DataTypeProvider getDataTypeProvider();
        
        @Override
        public DataTypeFactoryExtension.ExtensionAccess getExtensionAccess();
        
        @Override
        public DataTypeFactory getDataTypeFactory();
        
    }
    
    public interface                Builder
    extends
                                  DataTypeFactoryExtension.Extendable.Builder
    {
        
        @Override
        public DataTypeProviderAccess build();
        
        @Override
        public Builder setExtensionAccess( DataTypeFactoryExtension.ExtensionAccess access );
        
        public Builder setSuperDataTypeProviderURI( URI uri );
        
        public URI getSuperDataTypeProviderURI();
        
        public URI getDataTypeProviderURI();
        
    }
    
}
