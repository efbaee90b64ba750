package oracle.dbtools.crest.exports.ddl;

/**
 * Writes the DDL of model objects through a chain of builders: the first builder that accepts an
 * object writes it. Subclasses build their chain in initChainOfResponsibility.
 */
public abstract class DDLGenerator {

    private final DDLGenerationStatus status = new DDLGenerationStatus();
    private SQLStatementBuilder chain;

    protected DDLGenerator() {
        initChainOfResponsibility();
    }

    protected abstract void initChainOfResponsibility();

    /** Adds a builder at the end of the chain; it reports to this generator's status. */
    protected void append(SQLStatementBuilder builder) {
        builder.setDDLGenerator(this);
        if (chain == null) {
            chain = builder;
        } else {
            chain.append(builder);
        }
    }

    public DDLGenerationStatus getStatus() {
        return status;
    }

    /** Appends the object's DDL, formatted on several lines, to the buffer. */
    public void appendDDLFor(StringBuffer buffer, Object object) {
        if (chain != null) {
            chain.appendTo(buffer, object, true);
        }
    }
}
