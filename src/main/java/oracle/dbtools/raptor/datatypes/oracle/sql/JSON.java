/*
 * Converts values of the database JSON type between the forms the tool handles: OracleJsonValue
 * trees, binary OracleJsonDatum images, JSON text from strings, readers and streams, and raw bytes
 * or buffers that may hold either text or the binary format. The private asOracleJsonValueX method
 * does the parsing, and each other conversion goes through it. isOson tells binary input from text
 * by looking at its leading bytes. For binding, the class picks a callable or prepared JSON
 * strategy, and its nested renderer produces display text for the same two JSON classes.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataTypeIllegalArgumentException;
import oracle.dbtools.raptor.datatypes.EncodeAs;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.impl.DataValueInternal;
import oracle.dbtools.raptor.datatypes.strategies.callablestatement.CallableBindingJSON;
import oracle.dbtools.raptor.datatypes.strategies.preparedstatement.PrepareBindingJSON;
import oracle.dbtools.raptor.datatypes.util.StringValue;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.jdbc.driver.json.binary.OsonConstants;
import oracle.sql.json.OracleJsonDatum;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonGenerator;
import oracle.sql.json.OracleJsonParser;
import oracle.sql.json.OracleJsonValue;

public
class JSON
  extends Datum
{
  protected
  JSON(DataTypeContext context, TypeMetadata typeMetadata)
  {
    super(context, typeMetadata);
  }

  /**
   * Both JSON classes are rendered through the JSON value's toString, so a datum is parsed first;
   * other internal values fall back to the parent's rendering.
   */
  @Override
  protected
  StringValue customStringValue(DataTypeConnectionProvider connectionProvider, DataValueInternal value, StringType stringType, int maxLen)
  {
    Object internalValue = value.getInternalValue();
    if (internalValue instanceof OracleJsonDatum)       return new StringValue(asOracleJsonValue(internalValue).toString(), maxLen);
    if (internalValue instanceof OracleJsonValue)       return new StringValue(internalValue.toString(), maxLen);

    return super.customStringValue(connectionProvider, value, stringType, maxLen);
  }

  /**
   * DATUM yields the binary datum and DEFAULT the parsed value tree; any other value type is left
   * to the parent class.
   */
  @Override
  protected
  Object customTypedValue(DataTypeConnectionProvider connectionProvider, DataValueInternal value, ValueType valueType, Object target)
  {
    Object internalValue = value.getInternalValue();

    try {
      switch (valueType) {
        case DATUM:   return asOracleJsonDatum(internalValue);

        case DEFAULT: return asOracleJsonValue(internalValue);

        default:      return super.customTypedValue(connectionProvider, value, valueType, target);
      }

    } catch (IllegalArgumentException e) {
      // Conversion failures are rethrown with this type and the offending value attached.
      throw new DataTypeIllegalArgumentException(this, internalValue, e);
    }
  }

  @Override
  protected
  Class customTypedClass(DataTypeConnectionProvider connectionProvider, ValueType valueType)
  {
    switch (valueType) {
      case DATUM:   return OracleJsonDatum.class;
      case DEFAULT: return OracleJsonValue.class;

      default:      return super.customTypedClass(connectionProvider, valueType);
    }
  }

  /**
   * Every incoming value is stored internally as an OracleJsonValue, so a Java null becomes a JSON
   * null here. A type the parser cannot handle causes an exception.
   */
  @Override
  protected
  Object customInternalValue(DataTypeConnectionProvider connectionProvider, Object value)
  {
    return asOracleJsonValue(value);
  }

  @Override
  public
  <P extends DataBinding> BindingStrategy getBind(BindContext context, P param)
  {
    // Statement classes assignable to CallableStatement get the callable strategy; all others get
    // the prepared-statement strategy.
    if (CallableStatement.class.isAssignableFrom(context.getEffectiveStatementClass())) return new CallableBindingJSON(context, param);
    else                                                  return new PrepareBindingJSON(context, param);
  }

  @Override
  public
  StructureType getStructureType()
  {
    return StructureType.OPAQUE;
  }

  @Override
  public
  EncodeAs getEncodeAs()
  {
    return EncodeAs.JSON;
  }

  private
  OracleJsonDatum asOracleJsonDatum(Object  value)
  {
    try {
      return asOracleJsonDatumX(value);

    } catch(Exception e) {
      throw new DataTypeIllegalArgumentException(this, value, e);
    }
  }

  private
  OracleJsonValue asOracleJsonValue(Object  value)
  {
    try {
      OracleJsonValue jsonValue = asOracleJsonValueX(value);

      // A null result means asOracleJsonValueX did not recognise the value's type.
      if (jsonValue ==  null)   throw new DataTypeIllegalArgumentException(this, value);

      return jsonValue;

    } catch(Exception e) {
      throw new DataTypeIllegalArgumentException(this, value, e);
    }
  }

  /**
   * Attempt to convert the given value to an OracleJsonDatum.
   *
   * @param    value          OracleJsonDatum, OracleJsonValue, or valid JSON String representation (or byte array from which it is constructed)
   *                          or null.
   *
   * @return   OracleJsonDatum representing the given value (null values are represented by JSON 'null' i.e. not java 'null').
   */
  private static
  OracleJsonDatum asOracleJsonDatumX(Object  value)
  {
    // A datum is returned as is. Any other input is parsed to a value tree first and then written
    // out again through the binary generator.
    if (value instanceof OracleJsonDatum)      return  (OracleJsonDatum) value;

    OracleJsonFactory factory   = new OracleJsonFactory();
    OracleJsonValue   jsonValue = asOracleJsonValueX(value);
    ByteArrayOutputStream os  = new ByteArrayOutputStream();

    try (OracleJsonGenerator generator = factory.createJsonBinaryGenerator(os)) {
      generator.write(jsonValue);
      // Closing the generator before toByteArray makes sure the whole encoding has reached the
      // byte stream.
      generator.close();

      return new OracleJsonDatum(os.toByteArray());
    }
  }

  /**
   * Attempt to convert the given value to an OracleJsonValue.
   *
   * @param    value          OracleJsonDatum, OracleJsonValue, or valid JSON String representation (or byte array from which it is constructed)
   *                          or null.
   *
   * @return   OracleJsonValue representing the given value (null values are represented by JSON 'null' i.e. not java 'null'),
   *           or null if the value is of an unsupported type.
   */
  private static
  OracleJsonValue asOracleJsonValueX(Object  value)
  {
    if (value instanceof OracleJsonValue)   return (OracleJsonValue)value;

    if (value instanceof OracleJsonDatum)   return asOracleJsonValueX(((OracleJsonDatum)value).shareBytes());

    if (value instanceof CharSequence) {
      try (StringReader reader = new StringReader(value.toString())) {
        return asOracleJsonValueX(reader);
      }
    }

    OracleJsonFactory factory = new OracleJsonFactory();

    // A Java null becomes the JSON null literal rather than a Java null.
    if (value == null)                      return factory.createNull();

    if (value instanceof byte[]) {
      byte[] bytes  = (byte[])value;

      try (OracleJsonParser parser = isOson(bytes) ? factory.createJsonBinaryParser(ByteBuffer.wrap(bytes)) :
                                                     factory.createJsonTextParser(new ByteArrayInputStream(bytes))) {
        // next() moves the parser to the first event, and getValue then builds the complete value
        // that starts there.
        parser.next();

        return parser.getValue();
      }
    }

    if (value instanceof ByteBuffer) {
      ByteBuffer buf = (ByteBuffer)value;

      try (OracleJsonParser parser = isOson(buf) ? factory.createJsonBinaryParser(buf) :
                                                   factory.createJsonTextParser(asByteArrayInputStream(buf))) {
        parser.next();

        return parser.getValue();
      }
    }

    if (value instanceof Reader) {
      try (OracleJsonParser parser = factory.createJsonTextParser((Reader) value)) {

        parser.next();

        return parser.getValue();
      }
    }

    if (value instanceof InputStream) {
      // The stream is wrapped so that isOson can mark it, peek at it and reset it before the
      // parser reads from the start.
      BufferedInputStream is  = new BufferedInputStream((InputStream)value);

      try (OracleJsonParser parser = isOson(is) ? factory.createJsonBinaryParser(is) :
                                                  factory.createJsonTextParser(is)) {
        parser.next();

        return parser.getValue();
      }
    }

    return null;
  }

  private static
  ByteArrayInputStream asByteArrayInputStream(ByteBuffer buf)
  {
    // Only the bytes from position to limit are copied, and the buffer's position ends at its
    // limit.
    byte[] bytes = new byte[buf.remaining()];

    buf.get(bytes);

    return new ByteArrayInputStream(bytes);
  }

  private static
  boolean isOson(BufferedInputStream is)
  {
    // One byte more than the magic sequence is peeked. The mark/reset pair puts the stream back so
    // those bytes are read again by the parser.
    final int readLimit = OsonConstants.MAGIC_BYTES.length + 1;

    is.mark(readLimit);

    try {
      byte bytes[] = new byte[readLimit];

      // read may return fewer bytes, or -1 at end of stream. Either case fails the length check in
      // isOson(byte[], int) and counts as text.
      int length = is.read(bytes);

      return isOson(bytes, length);

    } catch(IOException e) {
      return false;

    } finally {
      try {
        is.reset();

      } catch(IOException e) {}
    }
  }

  private static
  boolean isOson(ByteBuffer buf)
  {
    final int readLimit   = OsonConstants.MAGIC_BYTES.length + 1;

    buf.mark();

    try {
      byte bytes[] = new byte[readLimit];

      // If fewer than readLimit bytes remain, get throws BufferUnderflowException and the input
      // counts as text. The reset in the finally block restores the marked position in both cases.
      buf.get(bytes);

      return isOson(bytes, readLimit);

    } catch(BufferUnderflowException e) {
      return false;

    } finally {
      buf.reset();
    }
  }

  private static
  boolean isOson(byte[] bytes)
  {
    return isOson(bytes, bytes.length);
  }

  private static
  boolean isOson(byte[] bytes, int length)
  {
    // The input needs at least the magic bytes plus one more byte. For a magic sequence of length
    // 4, a length of 4 gives false and a length of 5 goes on to the byte comparison.
    if (length > bytes.length || length < OsonConstants.MAGIC_BYTES.length + 1)   return false;

    for(int i = 0; i < OsonConstants.MAGIC_BYTES.length; i++) {
      if (bytes[i] != OsonConstants.MAGIC_BYTES[i])   return false;
    }

    return true;
  }

  public static
  class      StringValueRenderer
    implements oracle.dbtools.raptor.utils.StringValueRenderer
  {
    @Override
    public
    String stringValue(Object obj, Connection conn, int maxLen, boolean logOnly, int displayValue, FormatType formatType)
        throws SQLException, IOException
    {
      // Returns null for objects of any other class, so other renderers can handle them.
      if (obj instanceof OracleJsonDatum || obj instanceof OracleJsonValue) {
        try {
          String str = asOracleJsonValueX(obj).toString();

          // Truncate to maxLen if requested
          if ((str != null) && (maxLen > -1) && (maxLen < str.length())) {
            // For example, maxLen 5 turns {"a":1} into {"a":, while maxLen -1 leaves the string
            // whole.
            str = str.substring(0, maxLen);
          }

          return str;

        } catch (Exception e) {
          // In log-only mode the failure is logged with its first stack frame and the method
          // returns null. Otherwise SQL and IO exceptions are rethrown as they are, and anything
          // else is wrapped in an IOException.
          if (logOnly) Logger.getLogger(JSON.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          else {
            if (e instanceof SQLException)   throw (SQLException)e;
            if (e instanceof IOException)    throw (IOException)e;

            throw new IOException(e);
          }
        }
      }

      return null;
    }
  }
}
