package oracle.dbtools.crest.exports.ddl.oracle.v11g;

import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBIndexOraclev10g;

/**
 * The index builder of the 11g table builder.
 */
public class SSBIndexOraclev11g extends SSBIndexOraclev10g {
}
