/*
 * Keeps a PL/SQL object's plain-text source in step with its owner and name. initSource builds a
 * default "CREATE OR REPLACE <TYPE> <owner.name> AS ... END;" text. updateSource rewrites the name
 * after the type keyword, and the lone name after the last END when one is there, using the
 * keyword the subclass gives through getTypeName. setName and setOwner call updateSource after a
 * change, and getSource calls it before returning, so readers get text with the current name.
 * Permissions that point at this object are gathered from the design's permission set and exposed,
 * with the owner, through a property wrapper list that is built lazily.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.swingui.editor.storage.oracle.Messages;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.propertymap.CopyInSD_RelatedObjectsWrapper;
import oracle.dbtools.crest.util.propertymap.PropertiesPropagator;
import oracle.dbtools.crest.util.propertymap.PropertyWrapper;

/**
 * Abstract super class for all database objects that
 * store as their definition a plain text PL/SQL source.
 *
 * @see FunctionOracle
 * @see StoredProcedureOracle
 * @see PackageOracle
 *
 */
public abstract class PlSqlSourceStorageObjectOracle extends AbstractStorageObjectOracle
        implements PropertiesPropagator, OwnedObjectOracle {
    
    private static final String SPACE = " ";
    /**
     * Appended after the formatted name in initSource, so the default source ends in an empty
     * block closed by END;.
     */
    private static final String EMPTY_BODY = " AS \n\nEND;";
    /**
     * Tabs, carriage returns and newlines become spaces before tokenizing, so a name on the line
     * after its keyword is still found.
     */
    private static final String WORD_SEPARATORS_REGEXP = "[\t\r\n]";
    
    public static final String CREATE_OR_REPLACE = "CREATE OR REPLACE ";
    
    protected UserOracle owner;
    /**
     * Returned by getOwnerName only while no owner object is set, for example after setOwnerName
     * named a user the design does not contain.
     */
    private String ownerName = "";
    /**
     * Stays null until initSource or setSource runs, and updateSource does nothing while it is
     * null.
     */
    protected String source;    
    protected boolean propertiesSet;
    /**
     * Created on the first getPropertyWrapperList call and reused after that.
     */
    protected List propertyWrapperList = null;

    private static final Logger LOGGER = new Logger(PlSqlSourceStorageObjectOracle.class);
        
    public PlSqlSourceStorageObjectOracle(StorageDesign storageDesign, String id, String name) {
        this.id = id;
        this.name = name;
        setStorageDesign(storageDesign);
    }
    
    // default initialization of the source for this PL/SQL construct
    public void initSource() {
        // Example: for type name "Function", owner long name "HR" and name "CALC", this builds
        // "CREATE OR REPLACE FUNCTION ", then the design-formatted "HR.CALC", then EMPTY_BODY.
        StringBuilder source = new StringBuilder();
        source.append(CREATE_OR_REPLACE);
        source.append(getTypeName().toUpperCase());
        source.append(SPACE);
        
        // Without an owner, only the bare name is written.
        String ownerAndName = (owner == null ? name : 
            new StringBuffer(owner.getLongName()).append('.').append(name).toString());        
        source.append(getStorageDesign().getFormatedName(ownerAndName));
        
        source.append(EMPTY_BODY);
        setSource(source.toString());
    }
    
    @Override
    public void showPropertyDialog() {
    }
    
    @Override
    public void showPropertyDialogOnNew() {
        super.showPropertyDialogOnNew();
    }
    
    @Override
    public String getLongName() {
        // An owner whose long name is empty counts as no owner, so the result never starts with a
        // dot.
        if (getOwner() != null && !"".equals(getOwner().getLongName())) {
            return new StringBuffer(getOwner().getLongName()).append('.').append(name).toString();
        } else {
            return name;
        }
    }

    @Override
    public boolean allowName(String name, boolean isLongName) {
        // While the design is loading, every name is accepted without a collision check.
        if (getStorageDesign() != null && getStorageDesign().isLoading()) {
            return true;
        } 

        ModelObjectSet objectSet = getObjectSet();
        if (objectSet == null) {
            return true;
        }
        
        // A short name is qualified with the owner's long name so the check compares
        // owner-qualified names; for example, "CALC" owned by "HR" is checked as "HR.CALC".
        if(!isLongName && getOwner() != null) {
            name = getOwner().getLongName()+"."+name;
        }

        // check only name collision
        return !objectSet.containsLongName(this, name);
    }
  
    /** @return the PL/SQL source, updated to the current owner and name
     */
    public String getSource() {
        // This may rewrite the source field itself, so calling the getter can change the stored
        // text.
        updateSource();
        return source;
    }
    
    public void setSource(String source) {        
        // Only a real change clears the dependency flag, so setting identical text keeps an
        // earlier parse valid.
        if (this.source == null || !this.source.equals(source)) {
            this.source = source;
            setParsedForDependency(false);
        }         
    }
        
    /**
     * Sets the name and updates the PL/SQL source
     */
    @Override
    public boolean setName(String name) {
        boolean result = true;
        // An unchanged name skips both the superclass check and the source rewrite, and reports
        // true.
        if (!this.name.equals(name)) {
            result = super.setName(name);
            if (result) {
                updateSource();
            }
        }
        return result;
    }
    
    public void updateSource() {
        // Stored text is left as it is while the design is loading.
        if (source != null && !getStorageDesign().isLoading()) {
            // update the name following the last END, if there is one
            if (source.trim().endsWith(";")) {
                int lastEndIndex = source.lastIndexOf("END ");                
                if(source.indexOf("end ",lastEndIndex)>-1){
                    lastEndIndex = source.lastIndexOf("end ");
                }  

                if (lastEndIndex > 0) {
                    char beforeEnd = source.charAt(lastEndIndex - 1);
                    // END counts only when preceded by whitespace or ';'. An index of 0 is
                    // skipped, so END at the very start is never treated as a closing name.
                    if (beforeEnd == ';' || Character.isWhitespace(beforeEnd)) {
                        int lastSemiColonIndex = source.lastIndexOf(';');
                        // The +4 skips "END " itself; for "...END OLD_NAME;" the gap is
                        // "OLD_NAME".
                        String between = source.substring( lastEndIndex + 4, lastSemiColonIndex );
                        int betweenLength = between.trim().length();                                   
                        // A bare "END;" (empty gap) or a gap that holds another ';' is left
                        // untouched.
                        if (betweenLength > 0 && between.indexOf(';') == -1) {
                            // the block between END and ; contains only one token
                            String firstToken = Token.getFirstToken(between.replaceAll(WORD_SEPARATORS_REGEXP, SPACE));
                            // The gap holds a name only when its first token spans the whole
                            // trimmed gap. The comparison below ignores case, so a name that
                            // differs only in case is kept.
                            if (firstToken.length() == betweenLength) {
                                // the token could be the name
                                // check if it matches the name and if not update it
                                String newName = getStorageDesign().getFormatedName(getName());
                                if (!firstToken.equalsIgnoreCase(newName)) {
                                    // Everything from the name onward is replaced by the formatted
                                    // current name and ';', which also drops any text after that
                                    // last ';'.
                                    source = source.substring(0, lastEndIndex + 4) + newName + ";";
                                }                                
                            }
                        }                        
                    }
                }                                  
            }
            
            // if the source contains the type name                          
            String typeName = getTypeName().toUpperCase();            
            // Second pass: the type keyword is located ignoring case. The old owner-qualified name
            // is then searched for from the end of the keyword, and its first occurrence is
            // replaced by the formatted getLongName().
            int typeNameIndex = source.toUpperCase().indexOf(typeName);
            if (typeNameIndex > -1) {
                String oldOwnerAndName = extractOwnerAndName(source);
                // Searching only after the keyword keeps an identical string earlier in the text
                // from being replaced. If nothing is found, the source stays as it is.
                int oldOwnerAndNameIndex = source.indexOf(oldOwnerAndName, typeNameIndex + typeName.length());
                if (oldOwnerAndNameIndex > -1) {
                    // replace the name                    
                    String newOwnerAndName = getLongName();
                    source = source.substring(0, oldOwnerAndNameIndex) 
                        + getStorageDesign().getFormatedName(newOwnerAndName)
                        + source.substring(oldOwnerAndNameIndex + oldOwnerAndName.length());
                }                                
            }    
        }
    }
        
    /**
     * Returns the name after the type keyword exactly as it is written, so updateSource's indexOf
     * can find it. When the extracted name is not a prefix of the following text, prefixes 2 and 4
     * characters longer are tried, and one is kept if removing all double quotes from it gives the
     * extracted name. Example: an extracted HR.CALC (7 characters) against text starting with
     * "HR"."CALC" matches the 11-character prefix.
     */
    private String extractOwnerAndName(String source) {
        String typeName = getTypeName();
        String afterType = Token.getStringAfter(source, typeName);
        afterType = afterType.replaceAll(WORD_SEPARATORS_REGEXP, SPACE);
        String ownerAndName = Token.getFirstName(afterType, '"', '"');               
        if(!afterType.startsWith(ownerAndName)){
            // try EXtract name again with double quotes extracted
            // name is quoted and first search was without quotes
            int ownerAndNameLength=ownerAndName.length();
            
            // The length checks keep both substring calls within the text.
            if(afterType.length()>=ownerAndNameLength+2){
                String tryTwoQuotes=afterType.substring(0, ownerAndNameLength+2);
                if(tryTwoQuotes.replaceAll("\"", "").equals(ownerAndName)){
                    //extracted with quotes, replace it,before this is going into name dicision logic
                    ownerAndName=tryTwoQuotes;                
                }else if(afterType.length()>=ownerAndNameLength+4){
                    // two quotes extracted, try four quotes
                    String tryFourQuotes=afterType.substring(0, ownerAndNameLength+4);
                    if(tryFourQuotes.replaceAll("\"", "").equals(ownerAndName)){
                        //extracted with quotes, replace it,before this is going into name dicision logic
                        ownerAndName=tryFourQuotes;                
                    }    
                }                
            }
        }
        // If no quoted variant matches, the extracted name is returned as is.
        return ownerAndName;
    }
    
    @Override
    public void remove(boolean force) {
        super.remove(force);
    }

    @Override
    public void remove() {
        super.remove();
    }
     
    public void setOwner(UserOracle owner) {
        // Owners are compared by reference, so setting the same object again changes nothing and
        // fires no event. Otherwise the source is rewritten before NAME_CHANGED is fired.
        if (this.owner != owner) {
            this.owner = owner;
            updateSource();
            fireChange(ObjectChangeEvent.NAME_CHANGED);
        }
    }

    public UserOracle getOwner() {
        return owner;
    }

    public String getOwnerName() {
        UserOracle user = getOwner();
        if (user != null) {
            return user.getName();
        }
        return ownerName;
    }

    public void setOwnerName(String name) {
        // The name is always stored, but the owner object changes only when the design's user set
        // has a user with that name.
        ownerName = name;
        ModelObject user = getStorageDesignOracle().getUserSet().getByName(name);
        if (user != null) {
            setOwner((UserOracle)user);
        }
    }

    /**
     * Upper-cased when initSource writes it and when updateSource searches for it.
     */
    public abstract String getTypeName();
      

    @Override
    public void setUser(UserOracle user) {
        // User and owner share the owner field, so both interfaces see the same value.
        setOwner(user);
    }
    
    @Override
    public UserOracle getUser() {
        return getOwner();
    }

    @Override
    public boolean isDataObject() {
        return false;
    }
    
    /**
     * Builds a new list on each call by scanning every permission in the design and keeping those
     * whose function, procedure or package slot refers to this exact object.
     */
    public List getListOfPermissions(){
        List list = new ArrayList();                

        Iterator it = ((StorageDesignOracle)getStorageDesign()).getPermissionsSet().iterator();
        while(it.hasNext()){
            PermissionsOracle po = (PermissionsOracle)it.next();
            if (po.getFunctionOracle() == this || po.getProc() == this || po.getPackage() == this) {
                list.add(po);
            }
        }
        return list;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public List getPropertyWrapperList() {
        // The permission wrapper's setter depends on the runtime class: FunctionOracle uses
        // setFunctionOracle, StoredProcedureOracle uses setProc, and any other subclass uses
        // setPackage.
        if (propertyWrapperList == null) {
            propertyWrapperList = new ArrayList();
            propertyWrapperList.add(new PropertyWrapper( getPropertyDialogName("DefaultPropertyDialogOracle.User"),
                    this, "getOwner", "setOwner", UserOracle.class) );            
                       
            CopyInSD_RelatedObjectsWrapper pwc;
            if (this instanceof FunctionOracle) {
                pwc = new CopyInSD_RelatedObjectsWrapper(Messages.getString("DefaultPropertyDialogOracle.Permissions") ,
                    this, "getListOfPermissions", "setFunctionOracle", FunctionOracle.class);
            } else if (this instanceof StoredProcedureOracle) {
                pwc = new CopyInSD_RelatedObjectsWrapper(Messages.getString("DefaultPropertyDialogOracle.Permissions") ,
                    this, "getListOfPermissions", "setProc", StoredProcedureOracle.class);
            } else {
                pwc = new CopyInSD_RelatedObjectsWrapper(Messages.getString("DefaultPropertyDialogOracle.Permissions") ,
                    this, "getListOfPermissions", "setPackage", PackageOracle.class);
            }
            pwc.addAdditionalProperty("getUser", "setUser", UserOracle.class);
            pwc.addAdditionalProperty("getRole", "setRole", RoleOracle.class);
            propertyWrapperList.add(pwc);
        }
        return propertyWrapperList;
    }
	protected String getPropertyDialogName(String messageKey) {
		// Drops one trailing colon and then trims, so "User:" and "User :" both give "User".
		String uiText=Messages.getString(messageKey);
		if(uiText.endsWith(":")){
			 uiText=uiText.substring(0,uiText.length()-1).trim();
		}
		return uiText;
	}

	/**
	 * Cleared by setSource whenever the text changes, and set again only through
	 * setParsedForDependency.
	 */
	private boolean parsedForDependency;

	/**
	 * @return whether the source was parsed for the objects it depends on since it last changed
	 */
	public boolean isParsedForDependency() {
		return parsedForDependency;
	}

	public void setParsedForDependency(boolean parsedForDependency) {
		this.parsedForDependency = parsedForDependency;
	}
}
