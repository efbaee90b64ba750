/*
 * A data type for generic JDBC columns. It binds values through GenericJDBCDataBind and reports
 * JSON encoding for the GEOMETRY and JSON type names. It turns internal values into strings:
 * GEOMETRY bytes become GeoJSON, other byte arrays become base64, and LocalDateTime becomes an ISO
 * instant. Any other value uses its toString().
 */
package oracle.dbtools.common.jdbc.datatype;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataTypeMarshallingException;
import oracle.dbtools.raptor.datatypes.EncodeAs;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;
import oracle.dbtools.raptor.datatypes.impl.DataValueInternal;
import oracle.dbtools.raptor.datatypes.util.StringValue;
import oracle.dbtools.util.encoding.BASE64Encoding;
import oracle.dbtools.util.encoding.EncodingException;
import oracle.dbtools.util.encoding.EncodingFactory;
import oracle.dbtools.util.encoding.EncodingType;
import oracle.dbtools.util.encoding.MimeType;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GeometryExceptionWithContext;
import oracle.spatial.util.WKB;

import org.xml.sax.SAXException;

/**
 * Encapsulate the logic for DataType/TypeMetadata metadata interaction
 *
 */
public class JDBCTypeDatum extends DataTypeImpl {

	protected JDBCTypeDatum(DataTypeContext context, TypeMetadata typeMetadata) {
		super(context, typeMetadata);
	}

	@Override
	public <P extends DataBinding> BindingStrategy<?, P> getBind(BindContext context, P param) {
		return new GenericJDBCDataBind<>(context, param);	
	}

	@Override
	public EncodeAs getEncodeAs() {
		// The type name is matched exactly and case-sensitively, so "json" falls through to the
		// inherited encoding.
		if ("GEOMETRY".equals(getDataTypeString()) || "JSON".equals(getDataTypeString())) {
			// the implementation classes for these report as javax.json.JsonValue
			return EncodeAs.JSON;
		}
		return super.getEncodeAs();
	}

	// custom string value operations for special types
	protected StringValue customStringValue(
			DataTypeConnectionProvider connectionProvider,
			DataValueInternal value,
			StringType stringType,
			int maxStringSize) { 
		Object internalValue = value.getInternalValue();
		if (internalValue instanceof byte []) {
			// GEOMETRY values become GeoJSON, other binary values base64
			if ("GEOMETRY".equals(getDataTypeString())) {
				return geoJson((byte []) internalValue);
			}
			return base64((byte []) internalValue);
		} else if (internalValue instanceof LocalDateTime) {
			return localDateTime((LocalDateTime) internalValue);
		}

		return new StringValue(internalValue.toString());
	}

	/**
	 * The local value is read in the JVM default zone and then written as a UTC instant. For
	 * example, 10:00 in a zone two hours ahead of UTC comes out as 08:00 with a trailing Z.
	 */
	private StringValue localDateTime(LocalDateTime ldt) {
		ZonedDateTime zonedDateTime = ldt.atZone(ZoneId.systemDefault());

		// Local date time using ISO instant type format 
		return new StringValue(zonedDateTime.format(DateTimeFormatter.ISO_INSTANT));
	}
	
	private StringValue base64(
			byte[] valueAsByteArray
			) {
			// The encoder from the factory is cast to BASE64Encoding, with text as the MIME type.
			BASE64Encoding  b64Enc = (BASE64Encoding) EncodingFactory.getEncoder(EncodingType.ENCODING_BASE64, MimeType.MIME_TEXT);

	        try {
			    return new StringValue(b64Enc.encodeToString(valueAsByteArray));
			} catch (EncodingException e) {
				// Encoding failures are rethrown as DataTypeMarshallingException with the default
				// string type.
				throw new DataTypeMarshallingException(null /* default string type */, this, e);
			} catch (IOException e) {
				// When an IOException wraps a SAXException, the inner exception is passed on
				// instead.
				throw new DataTypeMarshallingException(null /* default string type */, this, (e.getCause() instanceof SAXException)?e.getCause():e );
			}
	}

	private StringValue geoJson(
			byte[] geometryAsBytes
			) {
			// At least one byte must follow the 4-byte prefix, so a 4-byte or shorter input yields
			// an empty JSON object.
			if (geometryAsBytes.length < 5) {
				return new StringValue("{}");
			}
			// skip the 4-byte prefix ahead of the WKB data
			byte [] wkb = new byte[geometryAsBytes.length-4];
			// Copies from offset 4 to the end, so a 25-byte input gives 21 bytes of WKB.
			System.arraycopy(geometryAsBytes, 4, wkb, 0, wkb.length);
        	WKB wkbObject = new WKB();
        	try {
				JGeometry geo = wkbObject.toJGeometry(wkb);
				return new StringValue(geo.toGeoJson());
			} catch (GeometryExceptionWithContext e) {
				// Bytes that cannot be parsed as WKB become a DataTypeMarshallingException.
				throw new DataTypeMarshallingException(null /* default string type */, this, e);
			}
	}
}
