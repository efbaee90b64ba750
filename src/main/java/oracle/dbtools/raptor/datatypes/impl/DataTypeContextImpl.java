/*
 * Caches data types by their metadata for one context. A miss is resolved through the extension
 * access given to the builder, and the type returned is stored. A context is made only through
 * builder(...) and then the builder's build(), which hands back an Access; the context itself is
 * reached from that Access. Both the Access and close() empty the cache, so after either call the
 * types are resolved again. When no extension access is set, the factory falls back to the shared
 * DataTypeFactory instance.
 */
package oracle.dbtools.raptor.datatypes.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * A {@link DataTypeContext}: keeps the data types worked out for type metadata; a type not yet
 * known is resolved through the extension, when there is one.
 */
public class DataTypeContextImpl implements DataTypeContext {

	/**
	 * @param access the extension the context belongs to; null for none
	 */
	public static DataTypeContext.Builder builder(DataTypeFactoryExtension.ExtensionAccess access) {
		// A null access gives a context that finds only the types mapped into it by mapDataType.
		return new Builder().setExtensionAccess(access);
	}

	/**
	 * Copies the builder's fields once, so setting them on the builder afterwards does not change
	 * this context.
	 */
	private DataTypeContextImpl(Builder builder) {
		this.extensionAccess = builder.extensionAccess;
		this.connectionProviderAccess = builder.connectionProviderAccess;
	}

	@Override
	public DataTypeFactoryExtension getDataTypeFactoryExtension() {
		return extensionAccess == null ? null : extensionAccess.getDataTypeFactoryExtension();
	}

	@Override
	public DataTypeFactory getDataTypeFactory() {
		return extensionAccess == null ? DataTypeFactory.getInstance() : extensionAccess.getDataTypeFactory();
	}

	@Override
	public DataTypeConnectionProvider getDataTypeConnectionProvider() {
		return connectionProviderAccess == null ? null : connectionProviderAccess.getDataTypeConnectionProvider();
	}

	@Override
	public DataType getDataType(TypeMetadata dataTypeMetadata) {
		// Tries the cache first and the extension second. A null from the extension is not cached,
		// so the extension is asked again for the same metadata on the next call.
		DataType dataType = lookupDataType(dataTypeMetadata);
		if (dataType == null && extensionAccess != null) {
			dataType = extensionAccess.resolveDataType(this, dataTypeMetadata);
			if (dataType != null) {
				mapDataType(dataTypeMetadata, dataType);
			}
		}
		return dataType;
	}

	@Override
	public DataType lookupDataType(TypeMetadata dataTypeMetadata) {
		// TypeMetadata equality goes by its attribute map, so metadata built separately with equal
		// attributes finds the same entry. A null metadata throws NullPointerException from the
		// ConcurrentHashMap.
		return dataTypes.get(dataTypeMetadata);
	}

	@Override
	public void mapDataType(TypeMetadata dataTypeMetadata, DataType dataType) {
		// Replaces any type already mapped for the metadata. The ConcurrentHashMap rejects a null
		// key or value.
		dataTypes.put(dataTypeMetadata, dataType);
	}

	@Override
	public void close() {
		dataTypes.clear();
	}

	private final DataTypeConnectionProvider.ConnectionProviderAccess connectionProviderAccess;
	private final Map<TypeMetadata, DataType> dataTypes = new ConcurrentHashMap<>();
	private final DataTypeFactoryExtension.ExtensionAccess extensionAccess;

	private static final class Builder implements DataTypeContext.Builder {

		@Override
		public DataTypeContext.ContextAccess build() {
			// Each build makes a new, separate context with its own empty cache.
			final DataTypeContextImpl context = new DataTypeContextImpl(this);
			return new Access(context);
		}

		@Override
		public Builder setExtensionAccess(DataTypeFactoryExtension.ExtensionAccess access) {
			this.extensionAccess = access;
			return this;
		}

		@Override
		public DataTypeFactoryExtension.ExtensionAccess getExtensionAccess() {
			return extensionAccess;
		}

		@Override
		public Builder setConnectionProviderAccess(
				DataTypeConnectionProvider.ConnectionProviderAccess connectionProviderAccess) {
			this.connectionProviderAccess = connectionProviderAccess;
			return this;
		}

		@Override
		public DataTypeConnectionProvider.ConnectionProviderAccess getConnectionProviderAccess() {
			return connectionProviderAccess;
		}

		private DataTypeConnectionProvider.ConnectionProviderAccess connectionProviderAccess;
		private DataTypeFactoryExtension.ExtensionAccess extensionAccess;
	}

	private static final class Access implements DataTypeContext.ContextAccess {

		Access(DataTypeContextImpl context) {
			this.context = context;
		}

		@Override
		public DataTypeFactory getDataTypeFactory() {
			return context.getDataTypeFactory();
		}

		@Override
		public DataTypeFactoryExtension.ExtensionAccess getExtensionAccess() {
			return context.extensionAccess;
		}

		@Override
		public DataTypeContext getDataTypeContext() {
			return context;
		}

		@Override
		public void cleanupDataTypeCache() {
			context.dataTypes.clear();
		}

		private final DataTypeContextImpl context;
	}
}
