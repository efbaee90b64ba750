/*
 * Imports redaction policies from the TSDP dictionary views into the design's TSDP policy set, but
 * only when the handler was built for a DBA user, the design settings include TSDP in DDL, and the
 * storage design is the 12c one. generate reads the policy names, then finds or creates a policy
 * for each name and clears its sub-policies and sensitive-type links. It then rebuilds them from
 * condition rows, from parameter rows (through addSubPolicyParameters) and from type rows (through
 * associateWithSensitiveTypes). The three prepared statements are created on the first policy,
 * reused for every later one, and closed together in the finally block. Any exception is logged,
 * not rethrown, so policies already processed stay changed.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.MaskTemplate;
import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.TSDPPolicy;
import oracle.dbtools.crest.model.TSDPSubPolicy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Meta data object handler for TSDP POLICY object
 *
 */
public class MOHTSDPPolicyOracle extends AbstractMOHandler 
{
    public static final String OBJECT_TYPE = "TSDP POLICY";
    /**
     * Gate for generate: when false, no DBA_TSDP view is queried and the design is left as it is.
     */
    protected boolean dbaUser;
    private static final Logger LOGGER=new Logger(MOHTSDPPolicyOracle.class);
    
	public MOHTSDPPolicyOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) 
    {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    /**
     * get handler object type.
     * 
     * @return object type
     */
    @Override
    public String getType() 
    {
        return OBJECT_TYPE;
    }

    /**
     * Generate data for tsdp policy objects.
     * 
     * @param sqlConnection
     * @param selectedObjects
     * @param importLog
     */
	@Override
	public void generate(Connection sqlConnection,
			List selectedObjects, ImportLogger importLog) throws Exception
    {
        // Both conditions must hold; otherwise generate returns without reading anything.
        if (dbaUser && getDesign().getSettings().isIncludeTSDPInDDL())
        {
            try
            {
                StorageDesign storageDesign = getStorageDesign();
                // Only a 12c storage design receives TSDP policies; with any other storage design,
                // or none, the body is skipped.
                if (storageDesign != null && storageDesign instanceof StorageDesignOraclev12c)
                {                
                	boolean found = false;
                	Statement statement = sqlConnection.createStatement();
                	PreparedStatement property_statement = null;
                	PreparedStatement param_statement = null;
                	PreparedStatement sensitive_type_statement = null;
                	StringBuffer buffer = new StringBuffer();
                	// Builds SELECT POLICY_NAME FROM DBA_TSDP_POLICY_FEATURE WHERE
                	// SECURITY_FEATURE = 'REDACTION', so only policies tied to the redaction
                	// feature are imported.
                	buffer.append("SELECT").append(' ').append("POLICY_NAME").append(' ');
                	buffer.append("FROM").append(' ').append("DBA_TSDP_POLICY_FEATURE").append(' ');
                	buffer.append("WHERE").append(' ');
                	buffer.append("SECURITY_FEATURE").append(' ').append('=').append('\'').append("REDACTION").append('\'');
                	String sql = buffer.toString();
                	ResultSet rs = null;
                    try
                    {
                    	rs = statement.executeQuery(sql);
                    	if (rs != null) // query executed successfuly
                    	{
                    		while (rs.next()) // process a single tsdp policy
                    		{
                    			String name = rs.getString(1);
                    			found = true;
                    			// A policy that already exists under this name is reused and
                    			// refreshed, so importing twice does not create duplicates.
                    			TSDPPolicy policy = (TSDPPolicy)storageDesign.getDesign().getTSDPPolicySet().getByName(name);
                    			if (policy == null)
                    			{
                    				policy = storageDesign.getDesign().getTSDPPolicySet().createTSDPPolicy();
                    				policy.setName(name);
                    			}
                				//remove old subpolicies
                				Object[] subPolicies = policy.getElements().toArray();
                				// The elements were copied to an array first, so each remove()
                				// does not act on the collection being walked; old sub-policies
                				// and type links are dropped so the rows below fully replace them.
                				for (int i = subPolicies.length - 1; i >= 0; i--)
                				{
                					TSDPSubPolicy subPolicy = (TSDPSubPolicy)subPolicies[i];
                					subPolicy.remove();
                				}
                				//remove sensitive type associations
                				policy.getSensitiveTypesList().clear();
                				//subpolicies/columns
                    			if (property_statement == null)
                    			{
                    				// The condition query is ordered by POLICY_NAME, SUB_POLICY so
                    				// all rows of one sub-policy arrive together; the grouping
                    				// loop below depends on that order.
                    				buffer = new StringBuffer();
                        			buffer.append("SELECT").append(' ').append("POLICY_NAME").append(',').append(' ');
                        			buffer.append("SUB_POLICY").append(',').append(' ');
                        			buffer.append("PROPERTY").append(',').append(' ');
                        			buffer.append("VALUE").append(' ');
                        			buffer.append("FROM").append(' ').append("DBA_TSDP_POLICY_CONDITION").append(' ');
                        			buffer.append("WHERE").append(' ').append("POLICY_NAME").append(' ').append('=').append(' ').append('?').append(' ');
                        			buffer.append("ORDER BY").append(' ').append("POLICY_NAME").append(',').append(' ').append("SUB_POLICY");
                        			String csql = buffer.toString();
                    				property_statement = sqlConnection.prepareStatement(csql);
                    			}
                                // The statement is prepared once and rebound to the current policy
                                // name on each pass.
                                property_statement.setString(1, name);

                    			try (ResultSet rsColumns = property_statement.executeQuery())
                                {
                                	// subPolicyNumber holds the SUB_POLICY value of the group
                                	// being read; subPolicy is the model object that receives that
                                	// group's properties.
                                	String subPolicyNumber = null;
                                	TSDPSubPolicy subPolicy = null;
                                    if (rsColumns != null) // query executed successfuly
                                    {
                                    	while (rsColumns.next()) // process single column in subPolicy
                                        {
                                        	String index = rsColumns.getString(2);
                                        	String property = rsColumns.getString(3);
                                        	String value = rsColumns.getString(4);
                                        	// A new sub-policy starts whenever the SUB_POLICY
                                        	// value changes, compared case-insensitively. Example:
                                        	// rows with SUB_POLICY 1, 1, 2 give two sub-policies,
                                        	// and the first gets the properties of both of its
                                        	// rows.
                                        	if (subPolicyNumber == null || !subPolicyNumber.equalsIgnoreCase(index))
                                        	{
                                    			subPolicy = policy.createSubPolicy();                                        		
                                        		subPolicyNumber = index;
                                    			//parameters
                                    			if (param_statement == null)
                                    			{
                                    				buffer = new StringBuffer();
                                        			buffer.append("SELECT").append(' ').append("POLICY_NAME").append(',').append(' ');
                                        			buffer.append("SUB_POLICY").append(',').append(' ');
                                        			buffer.append("PARAMETER").append(',').append(' ');
                                        			buffer.append("VALUE").append(' ');
                                        			buffer.append("FROM").append(' ').append("DBA_TSDP_POLICY_PARAMETER").append(' ');
                                        			buffer.append("WHERE").append(' ').append("POLICY_NAME").append(' ').append('=').append(' ').append('?').append(' ');
                                        			buffer.append("AND").append(' ').append("SUB_POLICY").append('=').append(' ').append('?');
                                                	String psql = buffer.toString();
                                    				param_statement = sqlConnection.prepareStatement(psql);
                                    			}
                                				// Parameters are bound by policy name and sub-policy
                                				// and read once, when the sub-policy is created.
                                				param_statement.setString(1, name);
                                				param_statement.setString(2, index);
                                				// The datatype reaches addSubPolicyParameters only
                                				// if the first row of the group is the DATATYPE
                                				// property; otherwise a newly made mask template
                                				// keeps its default data type.
                                				String datatype = null;
                                				if (property != null && value != null && property.equalsIgnoreCase("DATATYPE"))
                                					datatype = value;
                                				addSubPolicyParameters(subPolicy, param_statement, datatype);
                                        	}
                                    		// Each row's property goes to the current sub-policy;
                                    		// rows with a null property or value, and property
                                    		// names other than the four below, are ignored.
                                    		if (property != null && value != null)
                                    		{
                                    			if (property.equalsIgnoreCase("DATATYPE"))
                                    			{
                                    				subPolicy.setPropertyDatatype(value);
                                    			}
                                    			else if (property.equalsIgnoreCase("LENGTH"))
                                    			{
                                    				// A LENGTH value that is not an integer, for example
                                    				// "abc", is silently skipped and leaves the length
                                    				// unset.
                                    				try
                                    				{
                                    					subPolicy.setPropertyLenght(Integer.parseInt(value));
                                    				}
                                    				catch(Exception e)
                                    				{}
                                    			}
                                    			else if (property.equalsIgnoreCase("PARENT_SCHEMA"))
                                    			{
                                    				subPolicy.setPropertyParentSchema(value);
                                    			}
                                    			else if (property.equalsIgnoreCase("PARENT_TABLE"))
                                    			{
                                    				subPolicy.setPropertyParentTable(value);
                                    			}
                                    		}
                                        }
                                    	rsColumns.close();
                                    }
                                }
                                //sensitive type associations
                    			if (sensitive_type_statement == null)
                    			{
                    				// Reads the sensitive type names linked to the policy from
                    				// DBA_TSDP_POLICY_TYPE; the statement is reused for each
                    				// policy.
                    				buffer = new StringBuffer();
                        			buffer.append("SELECT").append(' ').append("SENSITIVE_TYPE").append(' ');
                        			buffer.append("FROM").append(' ').append("DBA_TSDP_POLICY_TYPE").append(' ');
                        			buffer.append("WHERE").append(' ').append("POLICY_NAME").append(' ').append('=').append(' ').append('?');
                        			String stsql = buffer.toString();
                					sensitive_type_statement = sqlConnection.prepareStatement(stsql);
                    			}
        						sensitive_type_statement.setString(1, name);
        						associateWithSensitiveTypes(policy, sensitive_type_statement);
                    		}
                    		rs.close();
                    	}
                    }
                    finally
                    {
                    	// Closes the result set and all statements together; statements never
                    	// prepared, because no policy row came back, are still null here.
                    	Closeables.close(rs, param_statement, property_statement, sensitive_type_statement, statement);
                    }
                }
            }
            catch(Exception e)
            {
            	// The failure is only logged, so the caller sees generate complete normally.
            	LOGGER.error("MOHTSDPPolicyOracle.generate():", e);
            }
        }
    }

    /**
     * Runs the bound parameter query for one sub-policy and reads PARAMETER and VALUE (columns 3
     * and 4). EXPRESSION sets the sub-policy expression. FUNCTION_PARAMETERS is matched, trimmed
     * and case-insensitively, against the function parameters of each mask template in the design;
     * the first match is assigned. With no match, a new template is built from the value, added to
     * the design's set and assigned, so later sub-policies with the same parameters can reuse it.
     * Other parameter names are ignored.
     */
    private void addSubPolicyParameters(TSDPSubPolicy subPolicy, PreparedStatement param_statement, String datatype) throws SQLException
    {
        ResultSet rs = null;
        try
        {
			rs =param_statement.executeQuery();
            if (rs != null) // query executed successfuly
            {
            	while (rs.next()) // process single parameter of the subpolicy
                {
                	String param = rs.getString(3);
                	String value = rs.getString(4);
                	if (param != null && value != null)
                	{
                		if (param.equalsIgnoreCase("EXPRESSION"))
                		{
                			subPolicy.setExpression(value);
                		}
                		else if (param.equalsIgnoreCase("FUNCTION_PARAMETERS"))
                		{
                			boolean found = false;
                			for (Iterator it = getStorageDesign().getDesign().getMaskTemplateSet().iterator(); it.hasNext(); )
                			{
                				MaskTemplate maskTemplate = (MaskTemplate) it.next();
                				if (value.trim().equalsIgnoreCase(maskTemplate.getFunctionParameters()))
                				{
                					subPolicy.setMaskTemplate(maskTemplate);
                					found = true;
                					break;
                				}
                			}
                			if (!found)
                			{
                				// New template: function type 0, data type mapped from the
                				// sub-policy's DATATYPE when known, remaining fields parsed from
                				// the parameter string.
                				MaskTemplate mt = new MaskTemplate();
                				mt.setFunctionType(0);
                				if (datatype != null)
                					mt.setDataType(getMaskTemplateDataType(datatype));
                				mt.parseFunctionParameters(value);
                				getDesign().getMaskTemplateSet().add(mt);
                				subPolicy.setMaskTemplate(mt);
                			}
                		}
                	}
                }
                rs.close();
            }
        }
		finally
        {
        	// Closes the result set but not the statement, which generate owns and reuses.
        	Closeables.close(rs);
        }
    }

	/**
	 * Links the policy to each sensitive type returned by the bound statement. Only names already
	 * present in the design's sensitive type set are linked; unknown or null names are dropped
	 * without notice.
	 */
	private void associateWithSensitiveTypes(TSDPPolicy policy, PreparedStatement sensitive_type_statement) throws SQLException
    {
        ResultSet rs = null;
        try
        {
			rs =sensitive_type_statement.executeQuery();
            if (rs != null) // query executed successfuly
            {
            	while (rs.next())
                {
            		String sensitiveTypeName = rs.getString(1);
            		if (sensitiveTypeName != null)
            		{
                		SensitiveType sensitiveType = (SensitiveType)getStorageDesign().getDesign().getSensitiveTypeSet().getByName(sensitiveTypeName);
                		if (sensitiveType != null)
                		{
                			policy.addSensitiveType(sensitiveType);
                		}
            		}
                }
                rs.close();
            }
        }
		finally
        {
        	Closeables.close(rs);
        }
    }
    
	/**
	 * Maps a SQL type name, case-insensitively, to a mask template data type code: CHAR, VARCHAR,
	 * VARCHAR2, NVARCHAR, NVARCHAR2 give 0; NUMBER and INTEGER give 1; DATE gives 2. Any other
	 * name, for example "varchar2" → 0 but "TIMESTAMP" → 0 as well, falls back to 0.
	 */
	private int getMaskTemplateDataType(String datatype)
	{
		if ("CHAR".equalsIgnoreCase(datatype)
				|| "VARCHAR".equalsIgnoreCase(datatype)
				|| "VARCHAR2".equalsIgnoreCase(datatype)
				|| "NVARCHAR".equalsIgnoreCase(datatype)
				|| "NVARCHAR2".equalsIgnoreCase(datatype))
			return 0;
		else if ("NUMBER".equalsIgnoreCase(datatype)
				|| "INTEGER".equalsIgnoreCase(datatype))
			return 1;
		else if ("DATE".equalsIgnoreCase(datatype))
			return 2;
		else
			return 0;
	}
}
