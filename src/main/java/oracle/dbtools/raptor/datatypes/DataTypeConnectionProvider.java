/*
 * Declares how a data type extension reaches two connections of one JDBC Connection subtype C: the
 * data type connection and the NLS connection. Each connection is exposed through a
 * DataTypeConnectionWrapper. Deprecated methods also return, peek at, validate, lock and unlock
 * the raw C directly. ConnectionProviderAccess is the access-side view that reaches the factory,
 * the extension access, the provider itself and the DataTypeContext access. Builder gathers an
 * extension access, a connection reference, an NLS wrapper and a supported flag, and build()
 * returns a ConnectionProviderAccess.
 */
package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

/**
 * DataTypeConnectionProvider:
 *   Provides the data type connection and the NLS connection of type C
 *   used by an extension.
 *
 * @see DataTypeProvider
 * @see DataTypeFactoryExtension
 */
public interface DataTypeConnectionProvider <
                                               C extends       Connection
                                            >
extends
              DataTypeFactoryExtension.Extendable
{
    
    /**
     * property name &quot;<code>CONNECTION</code>&quot;
     */
    public static final String CONNECTION = "connection";

    @Override
    public DataTypeFactoryExtension getDataTypeFactoryExtension ();
    
    /**
     * Links the provider to its DataTypeContext, while
     * DataTypeContext.getDataTypeConnectionProvider links the other way, so either side can reach
     * the other.
     */
    public DataTypeContext getDataTypeContext ();
    
    /**
     * This is the non-deprecated way to reach the data type connection in this interface; the
     * deprecated get, peek, getValid, lock and unlock methods below work on the raw C instead.
     */
    public DataTypeConnectionWrapper <C> getDataTypeConnectionWrapper ();

    /**
     * Of the deprecated raw accessors, only peek is declared without DataTypeConnectionException,
     * so callers need no checked-exception handling for it; get, getValid, both lock variants and
     * unlock all throw it.
     */
    @Deprecated
    public C                       getDataTypeConnection             (                                                ) 
                                                                   throws DataTypeConnectionException;
    
    @Deprecated
    public C                       peekDataTypeConnection            (                                                );
    
    @Deprecated
    public C                       getValidDataTypeConnection        (                                                ) 
                                                                   throws DataTypeConnectionException ;
    
    @Deprecated
    public C                       lockDataTypeConnection            (                                                ) 
                                                                   throws DataTypeConnectionException ;
    
    /**
     * The boolean force argument is the only difference from the no-argument lock; this interface
     * does not define its effect.
     */
    @Deprecated
    public C                       lockDataTypeConnection            (                                  boolean force) 
                                                                   throws DataTypeConnectionException ;
    
    @Deprecated
    public void                    unlockDataTypeConnection          (                                                ) 
                                                                   throws DataTypeConnectionException ;

    /**
     * The NLS connection mirrors the data type connection: one wrapper accessor plus six
     * deprecated raw methods (get, peek, getValid, two locks, unlock), again with peek the only
     * one free of the checked exception.
     */
    public DataTypeConnectionWrapper <C> getNLSConnectionWrapper ();

    @Deprecated
    public C                       getNLSConnection                  (                                                )
                                                                   throws DataTypeConnectionException ;
    
    @Deprecated
    public C                       peekNLSConnection                 (                                                );

    @Deprecated
    public C                       getValidNLSConnection             (                                                ) 
                                                                   throws DataTypeConnectionException ;

    @Deprecated
    public C                       lockNLSConnection                 (                                                ) 
                                                                   throws DataTypeConnectionException ;

    @Deprecated
    public C                       lockNLSConnection                 (                                  boolean force )
                                                                   throws DataTypeConnectionException ;

    @Deprecated
     public void                   unlockNLSConnection               (                                                ) 
                                                                   throws DataTypeConnectionException ;
        
    /**
     * @return the connection class of type C
     */
    public Class <C>               getDataTypeConnnectionClass       (                                                );
    
    /**
     * This flag appears elsewhere only as Builder.setSupported and Builder.isSupported.
     */
    public boolean                 isSupported                       (                                                );
    
    /**
     * The access-side view of a provider. Besides the factory and the extension access inherited
     * from ExtendableAccess, it reaches the provider itself and a DataTypeContext.ContextAccess,
     * and it also extends PropertyChanger.
     */
    public interface ConnectionProviderAccess <
                                                   C extends       Connection
                                              >
    extends
               DataTypeFactoryExtension.Extendable.ExtendableAccess,
    PropertyChanger
    {
        @Override
        public      DataTypeFactory                                getDataTypeFactory                (                                      );

        @Override
        public      DataTypeFactoryExtension.ExtensionAccess       getExtensionAccess                (                                      );
        
        public      DataTypeConnectionProvider <C>                 getDataTypeConnectionProvider     (                                      );
        
        /**
         * getContextAccess and peekContextAccess have the same signature and return type; this
         * interface does not say how they differ.
         */
        public      DataTypeContext.ContextAccess                  getContextAccess                  (                                      );
        
        public      DataTypeContext.ContextAccess                  peekContextAccess                 (                                      );
        
    }
    
    /**
     * Collects the parts of a connection provider; the setters return Builder so calls can be
     * chained, ending in build().
     */
    public interface Builder
                      <
                         C extends       Connection
                      >
    extends
                     DataTypeFactoryExtension.Extendable.Builder
    {
        
        /**
         * A covariant override that narrows the ExtendableAccess returned by
         * Extendable.Builder.build to ConnectionProviderAccess<C>.
         */
        @Override
        public ConnectionProviderAccess <C>                        build                             (                                      );

        /**
         * Returns Class<C>, the same type that getDataTypeConnnectionClass returns on the built
         * provider.
         */
        public Class                   <C>                        getConnectionClass                (                                      );

        /**
         * The setters return the raw Builder type, so after the first chained call the C parameter
         * is no longer tracked by the compiler.
         */
        @Override
        public Builder                      setExtensionAccess   ( DataTypeFactoryExtension.ExtensionAccess access );
        
        /**
         * The data type connection comes in as a DataTypeConnectionReference, while the NLS
         * connection comes in as a DataTypeConnectionWrapper; each setter has a matching getter.
         */
        public Builder                      setDataTypeConnectionReference
                                                                 ( DataTypeConnectionReference <C> dataTypeConnectionReference
                                                                 );
        
        public DataTypeConnectionReference <C>                     getDataTypeConnectionReference    (                                      );
        
        public Builder                      setNLSConnectionWrapper    
                                            ( DataTypeConnectionWrapper <C> dataTypeConnectionWrapper);
        
        public DataTypeConnectionWrapper   <C>                     getNLSConnectionWrapper           (                                      );
        
        public Builder                      setSupported         (                               boolean supported );
        
        public boolean                                             isSupported                      (                                         );
        
    }

}
