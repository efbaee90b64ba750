/*
 * Describes one parameter as public mutable fields. Instances sort by name, compare equal on five
 * identifying fields, and deepCopy copies every field into a new instance.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.model;

public class Parameter implements Comparable<Parameter> {

	public boolean implicit = false;

	public String name;

	public String bindName;

	public String sourceType;

	public String accessMethod;

	public String paramType;

	public String comments;

	public String pattern;

	// Add a boolean property to indicate an AutoREST parameter
	public boolean isAutoREST = false;

	public Integer order = 0;

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("name: ");
		b.append(name);
		b.append(" bindName: ");
		b.append(bindName);
		b.append(" sourceType: ");
		b.append(sourceType);
		b.append(" accesMethod: ");
		b.append(accessMethod);
		b.append(" paramType: ");
		b.append(paramType);
		return b.toString();
	}
	
	public boolean equals(Object o) {
		if(o == null){
			return false;
		} else if(!(o instanceof Parameter)) {
			return false;
		}
		if(o instanceof Parameter){
			Parameter other = ((Parameter)o);
			Boolean paramTypeEquals = false;
			// Only paramType is compared null-safely, where two nulls match. name, bindName,
			// sourceType and accessMethod call equals directly, so they must be non-null on this
			// instance. comments, pattern, implicit, order and isAutoREST play no part in
			// equality.
			paramTypeEquals = paramType == null&& other.paramType == null || paramType != null && paramType.equals(other.paramType);  
			if(name.equals(other.name) && bindName.equals(other.bindName) &&
				sourceType.equals(other.sourceType) && accessMethod.equals(other.accessMethod) &&
				paramTypeEquals) {
				return true;	
			}
		}
		return false;
	}

	/**
	 * Orders by name alone, so two parameters differing only in bindName compare as 0 yet are
	 * unequal under equals.
	 */
	public int compareTo(Parameter o) {
		return name.compareTo(o.name);	
	}

	public Parameter deepCopy() {
		Parameter newParameter = new Parameter();
		newParameter.comments = this.comments;
		newParameter.accessMethod = this.accessMethod;
		newParameter.bindName = this.bindName;
		newParameter.implicit = this.implicit;
		newParameter.isAutoREST = this.isAutoREST;
		newParameter.name = this.name;
		newParameter.order = this.order;
		newParameter.paramType = this.paramType;
		newParameter.pattern = this.pattern;
		newParameter.sourceType = this.sourceType;
		return newParameter;
	}
}
