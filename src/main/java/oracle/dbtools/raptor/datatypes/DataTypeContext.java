/*
 * Declares a data type context bound to a DataTypeConnectionProvider that turns TypeMetadata into
 * DataType objects and lets callers register their own TypeMetadata-to-DataType mappings.
 * ContextAccess is the access-side view that reaches the factory, the extension access and the
 * context itself, and it offers cleanupDataTypeCache. Builder takes an extension access and a
 * connection provider's access view, and build() returns a ContextAccess.
 */
package oracle.dbtools.raptor.datatypes;

public interface DataTypeContext
extends
          DataTypeFactoryExtension.Extendable
{

    /**
     * property name "CONNECTION_PROVIDER"
     */
    public static final String CONNECTION_PROVIDER = "connection_provider";
    
    @Override
    public DataTypeFactoryExtension getDataTypeFactoryExtension();
    
    /**
     * Returns the raw DataTypeConnectionProvider type, so the connection type parameter C is not
     * known at this point.
     */
    public DataTypeConnectionProvider getDataTypeConnectionProvider();

    /**
     * Get the data type for the given type metadata.
     */
    public DataType getDataType( TypeMetadata dataTypeMetadata );
    
    /**
     * Lookup a mapped data type for the given type metadata.
     */
    public DataType lookupDataType( TypeMetadata dataTypeMetadata );
    
    /**
     * Registers a pairing of metadata and data type, the kind of mapping that lookupDataType is
     * documented to find.
     */
    public void mapDataType( TypeMetadata dataTypeMetadata, DataType dataType );
    
    public interface ContextAccess
    extends
               DataTypeFactoryExtension.Extendable.ExtendableAccess,
    PropertyChanger
    {

        @Override
        public DataTypeFactory                              getDataTypeFactory               (                         );

        @Override
        public DataTypeFactoryExtension.ExtensionAccess     getExtensionAccess               (                         );
        
        public DataTypeContext                              getDataTypeContext               (                         );
        
        public void                                         cleanupDataTypeCache             (                         );
        
    }
    
    /**
     * Unlike DataTypeConnectionProvider.Builder, which takes connection pieces, this builder takes
     * the provider's ConnectionProviderAccess rather than the provider itself.
     */
    public interface Builder
    extends
                     DataTypeFactoryExtension.Extendable.Builder
    {
        
        @Override
        public ContextAccess                                build                            (                                      );
        
        /**
         * Narrows the return type to this Builder, so a chain can go on to
         * setConnectionProviderAccess without a cast.
         */
        @Override
        public Builder                                      setExtensionAccess               ( DataTypeFactoryExtension.ExtensionAccess access
                                                                                             );
        
        public Builder                                      setConnectionProviderAccess      ( DataTypeConnectionProvider.ConnectionProviderAccess
                                                                                               connectionProviderAccess
                                                                                             );
        
        public DataTypeConnectionProvider.ConnectionProviderAccess
                                                            getConnectionProviderAccess      (                                      );

    }

}
