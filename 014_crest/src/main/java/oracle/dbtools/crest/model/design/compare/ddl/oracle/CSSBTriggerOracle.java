package oracle.dbtools.crest.model.design.compare.ddl.oracle;
public class CSSBTriggerOracle extends AbstractCSSBOraclev9i {
}
