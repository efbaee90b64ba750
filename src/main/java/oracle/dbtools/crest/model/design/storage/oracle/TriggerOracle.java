/*
 * Holds the Oracle-specific settings of a trigger in a storage design: its table or view, owner,
 * row or statement scope, state, cross-edition mode, referencing aliases, WHEN condition and
 * column list. setScope, setState and setCrossEdition check the value against static lists and
 * silently ignore anything else, while several other setters store the value and fire a data-field
 * change. Column entries live in a lazily built vector, and their comma-joined text is cached in a
 * string field after each change. checkAutoIncTrigger parses the trigger body to find a sequence
 * feeding a new-row column, and reports that column and sequence.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.Trigger;

public abstract class TriggerOracle
	extends Trigger implements OwnedObjectOracle
{
	/**
	 * Parent table; setTable keeps this trigger registered in the table's object list.
	 */
	protected TableProxyOracle table;
    protected TableViewProxyOracle view;

	protected UserOracle owner;
    /**
     * Fallback owner name, returned by getOwnerName only while no UserOracle owner is set.
     */
    private String ownerName = "";

	/**
	 * Cached text of columnSet, with entries joined by ", ". setColumns rebuilds it and clear
	 * resets it.
	 */
	private String columns = "";
	/**
	 * Created on first use by getColumnSet, so always access it through that method.
	 */
	private ArraySet columnSet = null;

	/**
	 * Defaults to row level, the first entry of SCOPE_TYPES.
	 */
	protected String scope = SCOPE_TYPES[0];

	protected String state = "";

	protected String ref_OLD_AS = "";
	protected String ref_NEW_AS = "";
	protected String ref_PARENT_AS = "";
	protected String condition = "";

	protected String crossEdition = "NO";
	public static final String FORWARD = "FORWARD";
	public static final String REVERSE = "REVERSE";
	private static final String[] CROSS_EDITIONS = {"NO", FORWARD, REVERSE};
	private static List crossEditionsList = Arrays.asList(CROSS_EDITIONS);

    public static final String BEFORE = "BEFORE";
    public static final String AFTER = "AFTER";
    public static final String INSTEAD_OF = "INSTEAD OF";
    public static final String COMPOUND = "COMPOUND";
    private static final String[] TRIGGER_TIMES = { BEFORE, AFTER, INSTEAD_OF, COMPOUND };
    private static Set triggerTimeSet = null;

	public static final String[] SCOPE_TYPES = {"FOR EACH ROW", "FOR EACH STATEMENT"};
	private static List scopeList = Arrays.asList(SCOPE_TYPES);

    public static final String[] STATE_TYPES = {"", "ENABLE", "DISABLE"};
    private static List stateList = Arrays.asList(STATE_TYPES);

	private String tempTableOwner;


	/**
	 * New triggers start as BEFORE triggers. setView may later switch the time to INSTEAD OF.
	 */
	public TriggerOracle(StorageDesign model)
	{
		super(model);

        setTriggerTime(BEFORE);
	}

    public TableProxyOracle getTable()
    {
        return table;
    }

    public void setTable(TableProxyOracle table)
    {
		// Detaches from the previous table before attaching to the new one, so the trigger is
		// never listed under two tables. Passing null only detaches.
		if ( this.table != null )
			this.table.removeObject(this);

		this.table = table;

		if ( table != null )
			table.addObject(this);

		fireDataFieldChange();
    }

    public TableViewProxyOracle getView()
    {
        return view;
    }

    public void setView(TableViewProxyOracle view)
    {
        // Does nothing when the same view is passed again. Outside of loading, attaching a view
        // forces the INSTEAD OF time, because that is the time this class offers for triggers on
        // views.
        if ( this.view != view )
        {
            this.view = view;
            if ( view != null && !getStorageDesign().isLoading() )
                setTriggerTime(INSTEAD_OF);
            fireDataFieldChange();
        }
    }

    public static String[] getTriggerTimes()
    {
        return TRIGGER_TIMES;
    }

    protected boolean checkTriggerTime(String value)
    {
        // Builds the set on the first call and shares it across all instances afterwards.
        if (triggerTimeSet == null)
        {
            triggerTimeSet = new HashSet();

            triggerTimeSet.addAll(Arrays.asList(getTriggerTimes()));
        }

        return triggerTimeSet.contains(value);
    }

	public static String[] getScopeTypes()
	{
		return SCOPE_TYPES;
	}

    public static List getScopeValues()
    {
        return scopeList;
    }

	/**
	 * Exact, case-sensitive match against SCOPE_TYPES.
	 */
	protected boolean checkScope(String value)
	{
        return scopeList.contains(value);
	}

	/**
	 * Vector whose toString joins its elements with ", ". Every element must be a String, or the
	 * cast in toString fails.
	 */
	public class ArraySet extends Vector
	{
      public String toString()
      {
		StringBuffer result = new StringBuffer();

		Iterator it = iterator();
		// Despite its name, this flag is false only before the first element, so no separator goes
		// before it. For example, A and B give "A, B".
		boolean first = false;
		while ( it.hasNext() )
		{
			if ( first )
			{
				result.append(", ");
			}
			else
				first = true;

	      String element = (String) it.next();
		  result.append(element);
		}

		return result.toString();
      }
	}

	private void addColumn(String column)
	{
		// Keeps entries unique when columns are added one at a time.
		if ( !getColumnSet().contains(column) )
			getColumnSet().add(column);
	}

	private void recreateColumnSet(String columns)
	{
		getColumnSet().clear();
		 // split the column list on commas
		StringTokenizer tokenizer = new StringTokenizer(columns, ",");
        while (tokenizer.hasMoreTokens()) // repeat until all parts done
		{
            getColumnSet().add(tokenizer.nextToken().trim());
		}
	}

	/**
	 * While the design is loading, the argument is a full comma list that replaces the set, e.g.
	 * "A, B" becomes [A, B]. Otherwise the whole argument is added as a single entry if it is
	 * absent. In both cases the cached text is rebuilt and listeners are notified.
	 */
	public void setColumns(String columns)
	{
		if ( getStorageDesign().isLoading() )
            recreateColumnSet(columns);
		else
			addColumn(columns);

		this.columns = getColumnSet().toString();
		fireDataFieldChange();
	}

	public String getColumns()
	{
		return columns;
	}

	public ArraySet getColumnSet()
	{
		if ( columnSet == null )
			columnSet = new ArraySet();

		return columnSet;
	}

    /**
     * Empties the columns without firing a data-field change.
     */
    public void clear()
    {
		getColumnSet().removeAllElements();

		columns = "";
	}

	public String getCondition()
	{
		return condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
		fireDataFieldChange();
	}

	public String getRef_PARENT_AS()
	{
		return ref_PARENT_AS;
	}

	public void setRef_PARENT_AS(String ref_PARENT_AS)
	{
		this.ref_PARENT_AS = ref_PARENT_AS;
		fireDataFieldChange();
	}

    /**
    * Get owner
    *
    * @return owner
    *
    */
    public UserOracle getOwner()
    {
		return owner;
    }

    /**
    * Set owner
    *
    * @param owner owner
    *
    */
    public void setOwner(UserOracle owner)
    {
		this.owner = owner;
    }

	/**
	 * A linked UserOracle wins over the stored text name.
	 */
	public String getOwnerName()
	{
		UserOracle user = getOwner();
		if ( user != null )
			return user.getName();
		else
            return ownerName;
	}

	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;

		// Looks the name up in the design's user set. This assumes the design is a
		// StorageDesignOracle. If no user matches, the current owner is left as it is.
		ModelObject owner = ((StorageDesignOracle) getStorageDesign()).getUserSet().getByName(ownerName);
		if ( owner != null )
			setOwner((UserOracle) owner);
	}

	public String getRef_NEW_AS()
	{
		return ref_NEW_AS;
	}

	public void setRef_NEW_AS(String ref_NEW_AS)
	{
		this.ref_NEW_AS = ref_NEW_AS;
		fireDataFieldChange();
	}

	public String getRef_OLD_AS()
	{
		return ref_OLD_AS;
	}

	public void setRef_OLD_AS(String ref_OLD_AS)
	{
		this.ref_OLD_AS = ref_OLD_AS;
		fireDataFieldChange();
	}

	public String getScope()
	{
		return scope;
	}

	public void setScope(String scope)
	{
		// Values outside SCOPE_TYPES are dropped without notice and fire no change.
		if ( checkScope(scope) )
		{
			this.scope = scope;
			fireDataFieldChange();
		}
	}

	public boolean isScopeForEachRow()
	{
		// Case-insensitive comparison with "FOR EACH ROW".
		return getScope().equalsIgnoreCase(SCOPE_TYPES[0]);
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
        // Accepts only "", ENABLE or DISABLE, and fires no change event.
        if ( stateList.contains(state) )
            this.state = state;
	}

	public String getCrossEdition()
	{
		return crossEdition;
	}

	public void setCrossEdition(String crossEdition)
	{
		// Accepts only NO, FORWARD or REVERSE. Other values leave the current mode unchanged.
		if ( crossEditionsList.contains(crossEdition) )
            this.crossEdition = crossEdition;
	}

	public static String[] getCrossEditions()
	{
		return CROSS_EDITIONS;
	}

	public void remove()
	{
		// Unregisters from the table before the inherited removal runs.
		if ( table != null )
			table.removeObject(this);

        super.remove();
	}

	/**
	 * Walks the table's columns in table order and keeps those whose object ID is in the column
	 * set. The names are joined with "," and no space. Without a table, the result is "".
	 */
	public String getColumnsNames()
	{
		String names = "";

		if ( getTable() != null )
		{
			boolean first = true;

			ColumnProxy[] columnSet = getTable().getColumnProxies();

			for ( int i = 0; i < columnSet.length; i++ )
			{
				ColumnProxy column = columnSet[i];

				if ( getColumnSet().contains(column.getObjectID()) )
				{
					if ( first )
					{
						names = column.getName();
						first = false;
					}
					else
						names += "," + column.getName();
				}
			}
		}

		return names;
	}

	public void setColumnsNames(String columnNames)
	{
	}

	/**
	 * Qualifies the name with the owner, giving "ownerLongName.name".
	 */
	public String getLongName()
	{
		if ( getOwner() != null )
		{
			StringBuffer message = new StringBuffer(getOwner().getLongName());
			message.append('.');
			message.append(getName());
			return message.toString();
		}
		else
			return super.getLongName();
	}

	/**
	*Check if name is allowed, non clashing name.
	*
	*Some implementations must override this
	**/
	public boolean allowName(String name, boolean isLongName)
	{
		// Name clashes are not checked while loading.
		if ( (getStorageDesign() != null) && (getStorageDesign().isLoading()) )
			return true;
		else
		{
			ModelObjectSet objectSet = getObjectSet();
			if ( objectSet != null )
			{
				// A short name is qualified with the owner's long name, so the check compares full
				// names. containsLongName receives this object so the trigger can be excluded from
				// the clash test.
				if ( !isLongName && (getOwner() != null) )
					name = getOwner().getLongName() +"."+ name;
				return !objectSet.containsLongName(this, name);
			}
			else
				return true;
		}
	}

    /**
    * Set user
    *
    * @param owner user
    *
    */
    public void setUser(UserOracle owner)
    {
        setOwner(owner);
    }

    /**
    * Get user
    *
    * @return user
    *
    */
    public UserOracle getUser()
    {
        return getOwner();
    }

	public String getTempTableOwner()
	{
		return tempTableOwner;
	}

	public void setTempTableOwner(String tempTableOwner)
	{
		this.tempTableOwner = tempTableOwner;
	}


	/**
	 * Returns column and sequence details only for a BEFORE, row-level trigger whose action is the
	 * first ACTION_TYPES entry. Its body must be BEGIN, one statement taking seq.NEXTVAL into a
	 * :NEW column, then END, possibly inside a labeled inner block or an IF. Any other shape
	 * returns null.
	 */
	public AutoIncDetails checkAutoIncTrigger()
	{
		if ( getTriggerTime().equals(BEFORE) && getActions().equals(ACTION_TYPES[0]) && isScopeForEachRow() )
		{
			String body = getBody();
			if ( body.toUpperCase().indexOf(".NEXTVAL") > -1 )
			{
				// Drops the final ';' so the last remaining ';' ends the single statement and only
				// END follows it.
				body = body.trim();
				if ( body.endsWith(";") )
					body = body.substring(0, body.length() - 1);
				int offset = body.lastIndexOf(';');
				if ( body.substring(offset + 1).trim().equalsIgnoreCase("END") && Token.getFirstToken(body).equalsIgnoreCase("BEGIN") )
				{
					body = Token.cutTokenFromFront(body.substring(0, offset), "BEGIN");
					// A labeled inner block like "<<L>> BEGIN ...; END L". The label text after
					// END is cut, then the label itself, and the inner BEGIN/END is unwrapped the
					// same way. If the inner block has another shape, the body becomes "" and no
					// match follows.
					if ( body.startsWith("<<") )
					{
						int pos = body.indexOf(">>");
						if ( pos > 0 )
						{
							String str = body.substring(2, pos).trim();
							String str1 = body.length() - str.length() >= 0 ? body.substring(body.length() - str.length()) : "";
							body = str1.equalsIgnoreCase(str)?body.substring(0, body.length() - str.length()):body;
							body = body.substring(pos + 2).trim();

							offset = body.lastIndexOf(';');
							if ( body.substring(offset + 1).trim().equalsIgnoreCase("END") && Token.getFirstToken(body).equalsIgnoreCase("BEGIN") )
							{
                                body = Token.cutTokenFromFront(body.substring(0, offset), "BEGIN");
								}
							else
								body = "";
						}
					}
					String condition = null;
					// Unwraps "IF cond THEN stmt; END IF". substring(3, length - 6) removes "IF "
					// and "END IF". The condition is kept for the check at the end.
					if ( Token.getFirstToken(body).equalsIgnoreCase("IF") && body.toUpperCase().endsWith("END IF") )
					{
						body = body.substring(3, body.length() - 6).trim();
						if ( body.endsWith(";") )
							body = body.substring(0, body.length() - 1);
						condition = Token.getStringBeforeToken(body, "THEN");
						body = Token.getStringAfter(body, "THEN");
					}
					// A remaining ';' means more than one statement, so the trigger is not
					// recognised.
					if ( body.indexOf(';') == -1 )
					{
						String column = null;
						String sequence = null;
						int pos1 = body.indexOf(":=");
						if ( pos1 > -1 )
						{
							String str = body.substring(0, pos1).trim();
							if ( str.toUpperCase().startsWith(":NEW.") )
							{
								column = Token.getFirstName(str.substring(5), '"', '"');
								// The left side may hold only ":NEW." (5 characters), the column
								// name and up to 2 quote characters. For ID, that is at most 2 + 7
								// = 9 characters.
								if ( str.length() <= column.length() + 7 )
								{
                                	str = body.substring(pos1 + 2).trim();
									sequence = Token.getFirstName(str, '"', '"');
                                	// The right side must be the sequence reference with at most 4
                                	// characters of slack. Cutting 8 characters removes
                                	// ".NEXTVAL", so S.NEXTVAL gives S.
                                	if ( sequence.toUpperCase().endsWith(".NEXTVAL") && str.length() <= sequence.length() + 4 )
										sequence = sequence.substring(0, sequence.length() -8);
									else
										sequence = null;
								}
							}
						}
						else
						{
							// Alternative form: "SELECT seq.NEXTVAL INTO :NEW.col FROM DUAL". The
							// text before INTO must be just the sequence reference, and the text
							// after INTO, up to FROM, just the :NEW column.
							if ( Token.getFirstToken(body).equalsIgnoreCase("SELECT") )
							{
								String str = Token.getNameAfterToken(body, "FROM", '"', '"');
								if ( str.toUpperCase().endsWith("DUAL") )
								{
									String afterSelect = Token.cutTokenFromFront(body, "SELECT");
									str = Token.getFirstName(afterSelect, '"', '"');
									if ( str.toUpperCase().endsWith(".NEXTVAL")
										 && Token.getStringBeforeToken(afterSelect, "INTO").length() <= str.length() + 4 )
									{
										body = Token.getStringAfter(body, "INTO");
										if ( body.toUpperCase().startsWith(":NEW.") )
											{
											column = Token.getFirstName(body.substring(5), '"', '"');
											if ( Token.getStringBeforeToken(body, "FROM").length()
												 <=column.length() +7 )
												sequence = str.substring(0, str.length() - 8);
											}
									}
								}
							}

						}
						if ( sequence != null )
						{
							// Both forms need a null test on the column. An inline IF condition,
							// with an optional "INSERTING AND " prefix of 14 characters removed,
							// must equal ":NEW.col IS NULL" or the result is null. The WHEN
							// condition must equal "NEW.col IS NULL", with no colon. If neither
							// condition is present, pass stays false.
							String tmp = ":NEW." + column + " IS NULL";
							boolean pass = false;
							String str;
							if ( condition != null )
							{
								condition = condition.toUpperCase();
								if ( condition.startsWith("INSERTING AND ") )
									condition = condition.substring(14);
								if ( !Token.removeQuotes(condition).equalsIgnoreCase(tmp) )
									return null;
								pass = true;
							}
							// When a WHEN condition exists, its result overrides the result of the
							// inline IF.
							if ( (str = getCondition()).length() > 0 )
								pass = Token.removeQuotes(str).equalsIgnoreCase(tmp.substring(1));
							if ( pass )
								return new AutoIncDetails(column, sequence);
						}
					}
				}
			}
		}

		return null;
	}


    /**
     * Result of checkAutoIncTrigger, holding the column and sequence names as parsed from the
     * body. Its constructor is private, so only checkAutoIncTrigger creates instances.
     */
    public class AutoIncDetails
    {
    	private String columnName;
    	private String sequenceName;

    	private AutoIncDetails(String columnName, String sequenceName)
    	{
    		this.columnName = columnName;
    		this.sequenceName = sequenceName;
    	}

    	public String getColumnName()
    	{
    		return columnName;
    	}

    	public String getSequenceName()
    	{
    		return sequenceName;
    	}
    }
}
