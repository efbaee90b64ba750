/*
 * Declares the root of a data type factory extension. An extension creates builders for Extendable
 * objects by class, reports which classes it handles, and reaches its manager, its factory and its
 * DataTypeProvider. ExtensionAccess is the access-side view that looks up or resolves providers by
 * URI and context accesses by ConnectionProviderAccess. It also resolves a DataType for a context
 * and type metadata. Extendable is the closeable base of DataTypeProvider, DataTypeContext and
 * DataTypeConnectionProvider, each with its own access view and Builder. The extension's Builder
 * takes a manager access, a super extension URI and a provider builder.
 */
package oracle.dbtools.raptor.datatypes;

import java.net.URI;

/**
 * DataTypeFactoryExtension:                                        <br><br>
 *   The extension data accessor root                              <br>
 */
public interface DataTypeFactoryExtension
{

    /**
     * The result has the base Extendable.Builder type, whose build() yields only ExtendableAccess;
     * the Builders of DataTypeProvider, DataTypeContext and DataTypeConnectionProvider each narrow
     * build() further.
     */
    public Extendable.Builder                                          builder                                  ( Class <?> type,
                                                                                                                  Object... referent
                                                                                                                );
 
    public boolean                                                     handlesExplicitly                        ( Class <?> type
                                                                                                                );
    public boolean                                                     handles                                  ( Class <?> type
                                                                                                                );
    
    public DataTypeFactoryExtensionManager                             getDataTypeFactoryExtensionManager       (
                                                                                                                );
    
    public DataTypeFactory                                             getDataTypeFactory                       (
                                                                                                                );
    
    public DataTypeProvider                                            getDataTypeProvider                      (
                                                                                                                );
    
    public interface ExtensionAccess
    {
        public DataTypeFactory getDataTypeFactory();
        
        public DataTypeFactoryExtensionManager.ExtensionManagerAccess getExtensionManagerAccess();
        
        public DataTypeFactoryExtension getDataTypeFactoryExtension();
        
        public DataTypeProvider lookupDataTypeProvider( URI dataTypeProviderLocation );
        
        public DataTypeProvider resolveDataTypeProvider( URI dataTypeProviderLocation );
        
        public DataTypeContext.ContextAccess getContextAccess( DataTypeConnectionProvider.ConnectionProviderAccess connectionProviderAccess );
        
        
        public DataTypeContext.ContextAccess peekContextAccess( DataTypeConnectionProvider.ConnectionProviderAccess connectionProviderAccess );
        
        public DataType resolveDataType( DataTypeContext contextAccess, TypeMetadata typeMetadata );
        
    }
    
    /**
     * Because this extends AutoCloseable, every provider, context and connection provider can be
     * used in try-with-resources, and close() may throw Exception, since no subinterface here
     * narrows it.
     */
    public interface Extendable
    extends
        AutoCloseable
    {

        public DataTypeFactoryExtension getDataTypeFactoryExtension();
        
        public DataTypeFactory getDataTypeFactory();
        
        public interface ExtendableAccess
        {
            
            public DataTypeFactory getDataTypeFactory();
            
            public ExtensionAccess  getExtensionAccess();
            
        }
        
        public interface Builder
        {

            public ExtendableAccess build();

            public Builder setExtensionAccess( ExtensionAccess access );
            
            public ExtensionAccess getExtensionAccess();
            
        }
        
    }
    
    /**
     * Names the extension by URI and can name a super extension URI, in the same way that
     * DataTypeProvider.Builder names a super provider URI.
     */
    public interface Builder
    {
        
        public ExtensionAccess build();

        public URI getExensionURI();
        
        public Builder setExtensionManagerAccess( DataTypeFactoryExtensionManager.ExtensionManagerAccess access );
        
        public DataTypeFactoryExtensionManager.ExtensionManagerAccess getExtensionManagerAccess();
        
        public Builder setSuperExtensionURI( URI uri );
        
        public URI getSuperExensionURI();
        
        public Builder setDataTypeProvider( DataTypeProvider.Builder dataTypeProviderBuilder );
        
        public DataTypeProvider.Builder getDataTypeProvider();
        
    }

}
