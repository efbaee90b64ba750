package oracle.dbtools.crest.model;

/**
 * A sub-policy of a transparent sensitive data protection policy: the condition (expression) under
 * which it applies, how it masks (a mask type or a mask template) and the properties of the
 * columns it covers (data type, length, schema and table).
 */
public class TSDPSubPolicy extends ModelIDObject {

	private TSDPPolicy tsdpPolicy;

	private String expression = ""; //$NON-NLS-1$

	private MaskTemplate maskTemplate;

	private String maskType = ""; //$NON-NLS-1$

	private String propertyDatatype = ""; //$NON-NLS-1$

	/**
	 * Kept as propertyLenght. It is 0 until set and has no range check.
	 */
	private int propertyLenght;

	private String propertyParentSchema = ""; //$NON-NLS-1$

	private String propertyParentTable = ""; //$NON-NLS-1$

	public void setTsdpPolicy(TSDPPolicy tsdpPolicy) {
		this.tsdpPolicy = tsdpPolicy;
	}

	/**
	 * Removes the sub-policy from its policy and from the design.
	 */
	@Override
	public void remove() {
		// Without a policy, only super.remove runs and the design's sub-policy set is left alone.
		if (tsdpPolicy != null) {
			// The sub-policy leaves its policy first, then the design's set; the base removal runs
			// last.
			tsdpPolicy.removeTSDPSubPolicy(this);
			if (tsdpPolicy.getDesign() != null) {
				tsdpPolicy.getDesign().getTSDPSubPolicySet().remove(this);
			}
		}
		super.remove();
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		// Null becomes "", so the string getters never return null.
		this.expression = expression == null ? "" : expression;
	}

	public MaskTemplate getMaskTemplate() {
		return maskTemplate;
	}

	public void setMaskTemplate(MaskTemplate maskTemplate) {
		this.maskTemplate = maskTemplate;
	}

	/**
	 * @return FULL, RANDOM, or "" when the mask template tells
	 */
	public String getMaskType() {
		return maskType;
	}

	public void setMaskType(String maskType) {
		// Null is stored as "", the value meaning the mask template decides.
		this.maskType = maskType == null ? "" : maskType;
	}

	public String getPropertyDatatype() {
		return propertyDatatype;
	}

	public void setPropertyDatatype(String value) {
		propertyDatatype = value == null ? "" : value;
	}

	public int getPropertyLenght() {
		return propertyLenght;
	}

	public void setPropertyLenght(int value) {
		propertyLenght = value;
	}

	public String getPropertyParentSchema() {
		return propertyParentSchema;
	}

	public void setPropertyParentSchema(String value) {
		propertyParentSchema = value == null ? "" : value;
	}

	public String getPropertyParentTable() {
		return propertyParentTable;
	}

	public void setPropertyParentTable(String value) {
		propertyParentTable = value == null ? "" : value;
	}
}
