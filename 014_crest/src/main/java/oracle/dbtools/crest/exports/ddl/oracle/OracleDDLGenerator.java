package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBFKOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSynonymOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBViewOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBIndexOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTableOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBViewOraclev9i;

/**
 * The DDL of a design's objects in the maker's database: tables (with their constraints,
 * comments, indexes and grants), indexes, views, synonyms and foreign keys, from their storage
 * proxies.
 */
public class OracleDDLGenerator extends DDLGenerator {

    @Override
    protected void initChainOfResponsibility() {
        append(new SSBTableOraclev9i());
        append(new SSBIndexOraclev9i());
        // the 10g views before the 9i ones, whose proxies they extend
        append(new SSBViewOraclev10g());
        append(new SSBViewOraclev9i());
        append(new SSBSynonymOraclev10g());
        append(new SSBFKOraclev10g());
    }
}
