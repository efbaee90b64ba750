/*
 * Closes objects of many kinds without throwing. close(Object) first flushes any Flushable, then
 * closes a Closeable directly; any other object is offered to each registered Closer in turn until
 * one reports that it handled it, with AutoCloseable.close as the fallback. Failures are
 * swallowed, and SQL closers log them at finest level. Stream and reader wrappers close extra
 * dependents when they are closed, or ignore close so the caller keeps ownership of the stream.
 */
package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.ucp.Connections;
import oracle.jdbc.OracleBfile;
import oracle.ucp.jdbc.LabelableConnection;

public abstract class Closeables {
    
    /**
     * Returns true when it handled the instance, and false so that the next closer in THE_CLOSERS
     * is tried.
     */
    public static interface Closer {
        
        public boolean close(Object instance) throws IOException;
        
    }
    
    public static class AlsoClose extends FilterInputStream {
        
        @Override
        public void close() throws IOException {
            // Closes only the dependents; the wrapped stream is closed only if it is also passed
            // among them.
            Closeables.close(dependents);
        }
        
        protected AlsoClose(InputStream in, Object... dependents) {
            super(in);
            this.dependents = dependents;
        }
        
        private final Object[] dependents;
    }
    
    public static class AlsoCloseReader extends FilterReader {
        
        @Override
        public void close() {
            // Closeables.close swallows failures, so this close declares no IOException.
            Closeables.close(dependents);
        }
        
        protected AlsoCloseReader(Reader in, Object... dependents) {
            super(in);
            this.dependents = dependents;
        }
        
        private final Object[] dependents;
        
    }
    
    public static abstract class BaseCloser<T> implements Closer {
        
        @Override
        public boolean close(Object instance) throws IOException {
            // A null or non-matching instance returns false, leaving it to later closers.
            if (instance == null || !canClose(instance)) {
                return false;
            }
            closeType(type.cast(instance));
            return true;
        }
        
        @Override
        public String toString() {
            return "BaseCloser [type=" + type + "]";
        }
        
        protected boolean canClose(Object instance) {
            // Accepts subclasses and implementations of the expected type, not only the exact
            // class.
            return type.isAssignableFrom(instance.getClass());
        }
        
        protected abstract void closeType(T closeable) throws IOException;
        
        protected BaseCloser(Class<T> expectedType) {
            this.type = expectedType;
        }
        
        private final Class<T> type;
        
    }
    
    // Iterators of the JDK collections hold no resources and count as closed.
    private static final class CollectionIteratorCloser extends BaseCloser<Iterator> {
        
        @Override
        protected boolean canClose(Object instance) {
            boolean isIterator = super.canClose(instance);
            // Limits the match to classes under java.util, including nested iterator classes such
            // as those named java.util.ArrayList$Itr; other iterators fall through to later
            // closers.
            return isIterator && instance.getClass().getName().startsWith("java.util.");
        }
        
        @Override
        protected void closeType(Iterator closeable) throws IOException {
        }
        
        private CollectionIteratorCloser() {
            super(Iterator.class);
        }
        
    }
    
    // The shared empty collections need no closing.
    private static final class EmptyCollectionCloser implements Closer {
        
        @Override
        public boolean close(Object instance) throws IOException {
            // Compares by identity with the three shared empty instances, so another empty
            // collection is not matched.
            return instance == java.util.Collections.EMPTY_LIST || instance == java.util.Collections.EMPTY_SET || instance == java.util.Collections.EMPTY_MAP;
        }
        
    }
    
    private static final class IgnoreCloseStream extends FilterInputStream {
        
        /**
         * Deliberately does nothing, leaving the wrapped stream open for its owner.
         */
        @Override
        public void close() throws IOException {
        }
        
        @Override
        public String toString() {
            return in.toString();
        }
        
        private IgnoreCloseStream(InputStream in) {
            super(in);
        }
        
    }
    
    private abstract static class SQLCloser<T> extends BaseCloser<T> {
        
        @Override
        protected final void closeType(T closeable) throws IOException {
            // Any Throwable is logged and swallowed, so BaseCloser still reports the instance as
            // handled.
            try {
                closeSQLType(closeable);
            }
            catch (Throwable e) {
                LOG.finest(e);
            }
        }
        
        protected abstract void closeSQLType(T closeable) throws SQLException;
        
        protected SQLCloser(Class<T> expectedType) {
            super(expectedType);
        }
        
        protected static final Log LOG = Log.get(SQLCloser.class);
        
    }
    
    private static final class ZipCloser extends BaseCloser<ZipFile> {
        
        @Override
        protected void closeType(ZipFile closeable) throws IOException {
            closeable.close();
        }
        
        private ZipCloser(Class<ZipFile> expectedType) {
            super(expectedType);
        }
        
    }
    
    public static InputStream alsoClose(InputStream inputStream, Object... dependents) {
        return new AlsoClose(inputStream, dependents);
    }
    
    public static Reader alsoClose(Reader reader, Object... dependents) {
        return new AlsoCloseReader(reader, dependents);
    }
    
    public static void close(Object... closeables) {
        // A null array is ignored; each element is closed on its own, so one failure does not stop
        // the rest.
        if (closeables == null) {
            return;
        }
        for (Object closeable : closeables) {
            close(closeable);
        }
    }
    
    public static <T extends Object> void close(T closeable) {
        if (closeable == null) {
            return;
        }
        boolean closed = false;
        // Flushing first writes buffered output before the close; a flush failure is ignored.
        flush(closeable);
        // A Closeable is closed directly and never reaches the closer chain.
        if (!(closeable instanceof Closeable)) {
            for (Closer closer : THE_CLOSERS) {
                try {
                    closed = closer.close(closeable);
                    if (closed) {
                        break;
                    }
                }
                catch (IOException e) {
                }
            }
            // Reached only when no closer claimed the object, so the JDBC closers take precedence
            // over the plain AutoCloseable close for connections, statements and result sets.
            if (!closed) {
                if (closeable instanceof AutoCloseable) {
                    AutoCloseable autoCloseable = (AutoCloseable)closeable;
                    try {
                        autoCloseable.close();
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
        else {
            Closeable standardCloseable = (Closeable)closeable;
            try {
                standardCloseable.close();
                closed = true;
            }
            catch (Exception e) {
            }
        }
        // A Closeable whose close threw also counts as not closed here.
        if (!closed && FAIL_ON_NOT_CLOSED) {
            throw UnrecoverableException.unrecoverable(new TranslatableMessage(CommonMessages.class, "Closeables.0", "Don't know how to close instances of type: ", closeable.getClass().getName()));
        }
    }
    
    public static InputStream ignoreClose(InputStream doNotClose) {
        return new IgnoreCloseStream(doNotClose);
    }
    
    static void resetPDBConnection(Connection target) {
        if (target instanceof LabelableConnection) {}
    }
    
    private static <T extends Object> void flush(T closeable) {
        if (closeable instanceof Flushable) {
            Flushable flushable = (Flushable)closeable;
            try {
                flushable.flush();
            }
            catch (IOException e) {
            }
        }
    }
    
    private static final Closer BFILES = new SQLCloser<oracle.jdbc.OracleBfile>(oracle.jdbc.OracleBfile.class) {
        
        @Override
        protected void closeSQLType(oracle.jdbc.OracleBfile closeable) throws SQLException {
            // Closes the file only if it is open.
            if (closeable.isOpen())
                closeable.close();
        }
        
    };
    
    private static final Closer COLLECTIONS_ITERATOR = new CollectionIteratorCloser();
    
    private static final Closer CONNECTIONS = new SQLCloser<Connection>(Connection.class) {
        
        @Override
        protected void closeSQLType(Connection target) throws SQLException {
            // Hands the connection to the Connections singleton rather than calling close on it
            // directly.
            Connections.getInstance().close(target);
        }
        
    };
    
    private static final Closer EMPTY_COLLECTIONS = new EmptyCollectionCloser();
    
    private static boolean FAIL_ON_NOT_CLOSED = false;
    
    private static final Closer JDBC_BLOBS = new SQLCloser<Blob>(Blob.class) {
        
        @Override
        protected void closeSQLType(Blob closeable) throws SQLException {
            // free releases the resources held by the LOB.
            closeable.free();
        }
        
    };
    
    private static final Closer JDBC_CLOBS = new SQLCloser<Clob>(Clob.class) {
        
        @Override
        protected void closeSQLType(Clob closeable) throws SQLException {
            closeable.free();
        }
        
    };
    
    private static final Closer RESULTSETS = new SQLCloser<ResultSet>(ResultSet.class) {
        
        @Override
        protected void closeSQLType(ResultSet closeable) throws SQLException {
            closeable.close();
        }
        
    };
    
    private static final Closer SQLXMLS = new SQLCloser<SQLXML>(SQLXML.class) {
        
        @Override
        protected void closeSQLType(SQLXML closeable) throws SQLException {
            closeable.free();
        }
        
    };
    
    private static final Closer STATEMENTS = new SQLCloser<Statement>(Statement.class) {
        
        @Override
        protected void closeSQLType(Statement closeable) throws SQLException {
            closeable.close();
        }
        
    };
    
    private static final Closer ZIP_FILE = new ZipCloser(ZipFile.class);
    
    /**
     * The LinkedHashSet keeps this order, and the first closer that returns true ends the search.
     */
    private static final Set<Closer> THE_CLOSERS = new LinkedHashSet<Closer>(java.util.Arrays.asList(RESULTSETS, STATEMENTS, CONNECTIONS, JDBC_BLOBS, JDBC_CLOBS, BFILES, SQLXMLS, COLLECTIONS_ITERATOR, EMPTY_COLLECTIONS, ZIP_FILE));
    
}
