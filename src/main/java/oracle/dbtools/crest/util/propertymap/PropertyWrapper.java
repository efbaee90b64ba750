package oracle.dbtools.crest.util.propertymap;

import java.lang.reflect.Method;

/**
 * A named property of an object, read and set through the object's getter and setter of those
 * names.
 */
public class PropertyWrapper {

	private final String name;

	protected final Object owner;

	private final String getterName;

	private final String setterName;

	private final Class propertyClass;

	public PropertyWrapper(String name, Object owner, String getterName, String setterName, Class propertyClass) {
		this.name = name;
		this.owner = owner;
		this.getterName = getterName;
		this.setterName = setterName;
		this.propertyClass = propertyClass;
	}

	public String getName() {
		return name;
	}

	public Class getPropertyClass() {
		return propertyClass;
	}

	/**
	 * @return the property's value of the object
	 */
	public Object getValue() throws Exception {
		// The getter is looked up on the owner's runtime class and must be public with no
		// parameters; lookup failures and the getter's own exceptions reach the caller.
		return owner.getClass().getMethod(getterName).invoke(owner);
	}

	/**
	 * Gives another object (of the owner's kind) the value.
	 */
	public void setValue(Object target, Object value) throws Exception {
		// getMethod matches parameter types exactly, so the setter must be declared with
		// propertyClass itself, not a supertype or a primitive counterpart.
		Method setter = target.getClass().getMethod(setterName, propertyClass);
		setter.invoke(target, value);
	}
}
