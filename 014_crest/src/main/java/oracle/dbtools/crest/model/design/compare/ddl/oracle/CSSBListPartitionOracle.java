package oracle.dbtools.crest.model.design.compare.ddl.oracle;
public class CSSBListPartitionOracle extends AbstractCSSBOraclev9i {
}
