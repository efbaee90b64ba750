package oracle.dbtools.crest.model.design;

/**
 * The names of the storage properties of tables, indexes and sequences that a compare reports as
 * changed (the names of their property holders), as the DDL writes them.
 */
public interface PropertyNames {

	/**
	 * The values are the keywords as the DDL writes them, so some hold spaces and differ from
	 * their constant names, e.g. SC_FREE_LISTS_GRPS is "FREELIST GROUPS".
	 */
	String TABLESPACE = "TABLESPACE"; //$NON-NLS-1$
	String PCT_FREE = "PCTFREE"; //$NON-NLS-1$
	String PCT_USED = "PCTUSED"; //$NON-NLS-1$
	String INIT_TRANS = "INITRANS"; //$NON-NLS-1$
	String SC_INITIAL_EXTENT = "INITIAL"; //$NON-NLS-1$
	String SC_NEXT_EXTENT = "NEXT"; //$NON-NLS-1$
	String SC_MIN_EXTENTS = "MINEXTENTS"; //$NON-NLS-1$
	String SC_MAX_EXTENTS = "MAXEXTENTS"; //$NON-NLS-1$
	String SC_PCT_INCREASE = "PCTINCREASE"; //$NON-NLS-1$
	String SC_FREE_LISTS = "FREELISTS"; //$NON-NLS-1$
	String SC_FREE_LISTS_GRPS = "FREELIST GROUPS"; //$NON-NLS-1$
	String SC_BUFFER_POOL = "BUFFER_POOL"; //$NON-NLS-1$
	String ROW_ARCHIVAL = "ROW ARCHIVAL"; //$NON-NLS-1$
	String START_WITH = "START WITH"; //$NON-NLS-1$
	String INCREMENT_BY = "INCREMENT BY"; //$NON-NLS-1$
	String MIN_VALUE = "MINVALUE"; //$NON-NLS-1$
	String MAX_VALUE = "MAXVALUE"; //$NON-NLS-1$
	String CYCLE = "CYCLE"; //$NON-NLS-1$
	String CACHE = "CACHE"; //$NON-NLS-1$
	String NOCACHE = "NOCACHE"; //$NON-NLS-1$
	String ORDER = "ORDER"; //$NON-NLS-1$
	String SESSION = "SESSION"; //$NON-NLS-1$
	String USER_NAME = "USER"; //$NON-NLS-1$
}
