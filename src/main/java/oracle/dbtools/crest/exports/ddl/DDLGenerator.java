package oracle.dbtools.crest.exports.ddl;

import java.sql.Connection;

import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;

/**
 * Writes the DDL of model objects through a chain of builders: the first builder that accepts an
 * object writes it. Subclasses build their chain in initChainOfResponsibility.
 */
public abstract class DDLGenerator {

    /**
     * One status per generator; builders reach it through their generator, so all of them share
     * counts and step numbers.
     */
    private final DDLGenerationStatus status = new DDLGenerationStatus();
    private SQLStatementBuilder chain;
    private Connection connection;
    private boolean dbaUser;

    protected DDLGenerator() {
        // Called from the base constructor, before subclass fields are set, so an override must
        // not rely on them.
        initChainOfResponsibility();
    }

    protected abstract void initChainOfResponsibility();

    /** Adds a builder at the end of the chain; it reports to this generator's status. */
    protected void append(SQLStatementBuilder builder) {
        // Set before linking, so the builder reports to this generator's status from the start.
        builder.setDDLGenerator(this);
        // The first builder becomes the head; every later one goes after the current tail.
        if (chain == null) {
            chain = builder;
        } else {
            chain.append(builder);
        }
    }

    /**
     * The database the DDL is for, where builders read what the model does not hold (the foreign
     * keys on a dropped key); dbaUser: its DBA_ views may be read.
     */
    public void setDatabaseConnection(Connection connection, boolean dbaUser) {
        this.connection = connection;
        this.dbaUser = dbaUser;
    }

    /** @return the database the DDL is for, null when there is none */
    public Connection getDatabaseConnection() {
        return connection;
    }

    public boolean isDbaUser() {
        return dbaUser;
    }

    public DDLGenerationStatus getStatus() {
        return status;
    }

    /**
     * Appends the constraints that the object's builder writes after every object is made (a
     * table's primary, unique and check keys, as ALTER TABLE), so that they may refer to any table.
     */
    public void appendConstraintsFor(StringBuffer buffer, Object object) {
        // Stops at the shared error handler that ends every chain, so it never takes part here.
        for (SQLStatementBuilder builder = chain; builder != null && builder != SSBErrorHandler.getInstance(); builder = builder.getSuccessor()) {
            if (builder.canHandle(object)) {
                // Any other kind of object gives null, and nothing is written.
                String constraints = object instanceof TableViewProxy ? builder.appendConstraints((TableViewProxy) object)
                        : object instanceof TableProxy ? builder.appendConstraints((TableProxy) object) : null;
                if (constraints != null) {
                    buffer.append(constraints);
                }
                // Only the first builder that accepts the object writes its constraints, as in
                // appendDDLFor.
                return;
            }
        }
    }

    /**
     * Ends a generation: each builder of the chain writes what it gathered over the objects
     * (doOnFinish), then forgets it.
     */
    public void finish(StringBuffer buffer) {
        for (SQLStatementBuilder builder = chain; builder != null && builder != SSBErrorHandler.getInstance(); builder = builder.getSuccessor()) {
            // Each builder writes before it clears, so what it gathered is still there when
            // written.
            builder.doOnFinish(buffer);
            builder.clearTemporaryObjects();
        }
    }

    /** Appends the object's DDL, formatted on several lines, to the buffer. */
    public void appendDDLFor(StringBuffer buffer, Object object) {
        // With no builder in the chain nothing is written.
        if (chain != null) {
            chain.appendTo(buffer, object, true);
        }
    }
}
