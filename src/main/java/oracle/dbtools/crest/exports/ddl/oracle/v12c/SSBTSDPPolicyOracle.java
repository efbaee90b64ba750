/*
 * Collects the columns of each table handed to doAppend that carry a sensitive type, either their
 * own or one inherited from their domain, and groups them by that type in a shared map. At finish,
 * doOnFinish turns the map into a PL/SQL script. For each type whose generateInDDL flag is set,
 * the script registers the type and its columns. It then creates the redaction policies that list
 * the type, associates them with it, and optionally enables protection. The map and the set of
 * already-written policies persist across doAppend calls, so a run is every doAppend, then
 * doOnFinish, then clearTemporaryObjects before reuse.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v12c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.Messages;
import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.MaskTemplate;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.TSDPPolicy;
import oracle.dbtools.crest.model.TSDPSubPolicy;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

public class SSBTSDPPolicyOracle extends AbstractSSBOracle {

	/**
	 * Set by the constructor, then replaced on each doAppend; getTSDPPolicies reads its design's
	 * policy set, so at finish the policies come from the design of the last object appended.
	 */
	private StorageDesign storageDesign = null;

	/**
	 * Sensitive type to the STAssociation records of its columns, in column order per table; being
	 * a HashMap, the types are emitted at finish in no fixed order.
	 */
	private Map<SensitiveType, List> map = new HashMap<SensitiveType, List>();

	/**
	 * Policies whose ADD_POLICY/ALTER_POLICY blocks are already written, so a policy listing
	 * several types is created once but associated with each type.
	 */
	private List generatedPolicies = new ArrayList();

	@Override
	public boolean canHandle(Object object) {
		// Accepts storage proxies and plain relational tables; doAppend unwraps either to the
		// table.
		return object instanceof TableProxy || object instanceof Table;
	}

	public SSBTSDPPolicyOracle(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean bPrettyPrint) {
		// Nothing is collected unless the object is marked for generation and the design setting
		// for TSDP in DDL is on; the setting is read through storageDesign before this call
		// replaces it. The cast assumes canHandle accepted the object.
		if (((ModelIDObject) object).isMarkedGenerate() && storageDesign.getDesign().getSettings().isIncludeTSDPInDDL()) {
			Table table = null;
			TableProxy tableProxy = null;

			if (object instanceof TableProxy) {
				tableProxy = (TableProxy) object;
				table = (Table) tableProxy.getObject();
				// A proxy carries its own storage design, which becomes the one getTSDPPolicies
				// later reads.
				storageDesign = tableProxy.getStorageDesign();
			} else if (object instanceof Table) {
				table = (Table) object;
				Design design = table.getDesign();
				RDBMSSite site = table.getSelectedRDBMSSite();
				// A plain table has no proxy, so its storage design is looked up from the design
				// for the table's selected site.
				storageDesign = design.getStorageDesign(site, table);
			}

			// For a proxy the flag tested above belongs to the proxy, so the wrapped table's own
			// generate flag is checked too; the table can be null if the proxy holds no table.
			if (table != null && table.isMarkedGenerate()) {
				// Only records columns; no text is written until doOnFinish.
				getSensitiveTypes(table);
			}
		}

	}

	/**
	 * Picks at most one sensitive type per column: the column's own type wins; otherwise, when
	 * getUse() returns 0 and the domain has a type, the domain's type and description are used.
	 * Columns with neither are skipped. Appending the same table twice records its columns twice.
	 */
	private void getSensitiveTypes(Table table) {
		Column[] columns = table.getElements();

		for (int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			SensitiveType sensitiveType = null;
			STAssociation sta = null;

			if (column.getSensitiveType() != null) {
				sensitiveType = column.getSensitiveType();
				// Names are copied into the record now, so later renames in the model do not reach
				// the script.
				sta = new STAssociation(column.getName(), column.getTable().getName(), column.getTable().getSchema(),
						column.getSensitiveTypeDescription());
			} else if (column.getUse() == 0 && column.getDomain() != null
					&& column.getDomain().getSensitiveType() != null) {
				sensitiveType = column.getDomain().getSensitiveType();
				sta = new STAssociation(column.getName(), column.getTable().getName(), column.getTable().getSchema(),
						column.getDomain().getSensitiveTypeDescription());
			}

			if (sensitiveType != null) {
				List list = map.get(sensitiveType);
				// Lists are created lazily, so every key present has at least one column.
				if (list == null) {
					list = new ArrayList();
					map.put(sensitiveType, list);
				}
				list.add(sta);
			}
		}
	}

	/**
	 * Linear scan of every policy in the design, keeping those whose sensitive type list contains
	 * the given type, in the set's iteration order; returns an empty list when none match.
	 */
	private List getTSDPPolicies(SensitiveType sensitiveType) {
		List list = new ArrayList();

		Iterator it = storageDesign.getDesign().getTSDPPolicySet().iterator();
		while (it.hasNext()) {
			TSDPPolicy policy = (TSDPPolicy) it.next();

			if (policy.getSensitiveTypesList().contains(sensitiveType)) {
				list.add(policy);
			}
		}

		return list;
	}

	/**
	 * Returns true whenever any type was collected, even if every type has generateInDDL off and
	 * nothing was written. Per type the order is ADD_SENSITIVE_TYPE, one ADD_SENSITIVE_COLUMN per
	 * column, the policies with their associations, then ENABLE_PROTECTION_TYPE, so each later
	 * block names a type already registered above it.
	 */
	private boolean appendTSDPPolicies(StringBuffer buffer) {
		boolean ret = false;

		if (map.size() > 0) {
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<SensitiveType, List> entry = (Map.Entry<SensitiveType, List>) it.next();
				SensitiveType sensitiveType = entry.getKey();
				List list = entry.getValue();

				// A type with generateInDDL off is skipped whole: its columns, policies and enable
				// block are not written.
				if (sensitiveType.getGenerateInDDL()) {
					appendAddSensitiveType(buffer, sensitiveType);

					Iterator lit = list.iterator();
					while (lit.hasNext()) {
						STAssociation sta = (STAssociation) lit.next();

						appendAddSensitiveColumn(buffer, sensitiveType, sta);
					}

					appendAddTSDPPolicies(buffer, sensitiveType);

					appendEnableProtectionType(buffer, sensitiveType);
				}
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * Writes one anonymous block terminated by "/" and a blank line. Each parameter name's length
	 * plus its count comes to 16 (sensitive_type 14+2, user_comment 12+4).
	 */
	private void appendAddSensitiveType(StringBuffer buffer, SensitiveType sensitiveType) {
		appendString(buffer, "BEGIN");
		appendNewLine(buffer, true, 1);
		appendString(buffer, "DBMS_TSDP_MANAGE.ADD_SENSITIVE_TYPE");
		appendString(buffer, '(');
		appendNewLine(buffer, true, 1);
		appendStringWithSpace(buffer, "sensitive_type", 2);
		appendStringWithSpace(buffer, "=>");
		appendString(buffer, '\'');
		appendString(buffer, sensitiveType.getName());
		appendString(buffer, '\'');
		// A null description passes this test because "".equalsIgnoreCase(null) is false; the null
		// check below then writes user_comment => ''. Only an exactly empty description omits the
		// argument.
		if (!"".equalsIgnoreCase(sensitiveType.getDescription())) {
			appendString(buffer, ',');
			appendNewLine(buffer, true, 1);
			appendStringWithSpace(buffer, "user_comment", 4);
			appendStringWithSpace(buffer, "=>");
			appendString(buffer, '\'');
			String desc = sensitiveType.getDescription();
			if (desc == null) {
				desc = "";
			}
			// Doubling quotes keeps the text inside the SQL literal: a description of Owner's id
			// is written as 'Owner''s id'.
			appendString(buffer, desc.replaceAll("'", "''"));
			appendString(buffer, '\'');
		}
		appendString(buffer, ')');
		appendString(buffer, ';');
		appendNewLine(buffer, true, 0);
		appendString(buffer, "END");
		appendString(buffer, ';');
		appendNewLine(buffer, true, 0);
		appendString(buffer, '/');
		appendNewLine(buffer, true, 0);
		appendNewLine(buffer, true, 0);
	}

	/**
	 * One block per collected column, using the names captured in the STAssociation. Name lengths
	 * plus counts again total 16 (schema_name 11+5, table_name 10+6, column_name 11+5).
	 */
	private void appendAddSensitiveColumn(StringBuffer buffer, SensitiveType sensitiveType, STAssociation sta) {
		appendString(buffer, "BEGIN");
		appendNewLine(buffer, true, 1);
		appendString(buffer, "DBMS_TSDP_MANAGE.ADD_SENSITIVE_COLUMN");
		appendString(buffer, '(');
		appendNewLine(buffer, true, 1);
		appendStringWithSpace(buffer, "schema_name", 5);
		appendStringWithSpace(buffer, "=>");
		String schema = sta.getSchema();
		// An empty schema string is written as the unquoted keyword NULL instead of an empty
		// literal.
		if (!"".equalsIgnoreCase(schema)) {
			appendString(buffer, '\'');
			appendString(buffer, schema);
			appendString(buffer, '\'');
		} else {
			appendString(buffer, "NULL");
		}
		appendString(buffer, ',');
		appendNewLine(buffer, true, 1);
		appendStringWithSpace(buffer, "table_name", 6);
		appendStringWithSpace(buffer, "=>");
		appendString(buffer, '\'');
		appendString(buffer, sta.getTableName());
		appendString(buffer, '\'');
		appendString(buffer, ',');
		appendNewLine(buffer, true, 1);
		appendStringWithSpace(buffer, "column_name", 5);
		appendStringWithSpace(buffer, "=>");
		appendString(buffer, '\'');
		appendString(buffer, sta.getColumnName());
		appendString(buffer, '\'');
		appendString(buffer, ',');
		appendNewLine(buffer, true, 1);
		appendStringWithSpace(buffer, "sensitive_type", 2);
		appendStringWithSpace(buffer, "=>");
		appendString(buffer, '\'');
		appendString(buffer, sensitiveType.getName());
		appendString(buffer, '\'');
		String desc = sta.getDescription();
		// Unlike the type description, a null column description leaves out user_comment entirely.
		if (desc != null && !"".equalsIgnoreCase(desc)) {
			appendString(buffer, ',');
			appendNewLine(buffer, true, 1);
			appendStringWithSpace(buffer, "user_comment", 4);
			appendStringWithSpace(buffer, "=>");
			appendString(buffer, '\'');
			appendString(buffer, desc.replaceAll("'", "''"));
			appendString(buffer, '\'');
		}
		appendString(buffer, ')');
		appendString(buffer, ';');
		appendNewLine(buffer, true, 0);
		appendString(buffer, "END");
		appendString(buffer, ';');
		appendNewLine(buffer, true, 0);
		appendString(buffer, '/');
		appendNewLine(buffer, true, 0);
		appendNewLine(buffer, true, 0);
	}

	/**
	 * For each policy that lists the type and has generateInDDL set, the policy is written the
	 * first time it is seen. An ASSOCIATE_POLICY block for this type follows every time. Policies
	 * with generateInDDL off get neither. When no policy lists the type, a SQL comment naming the
	 * type is written and an error is counted.
	 */
	private void appendAddTSDPPolicies(StringBuffer buffer, SensitiveType sensitiveType) {
		List policies = getTSDPPolicies(sensitiveType);
		if (policies.size() > 0) {
			Iterator it = policies.iterator();
			while (it.hasNext()) {
				TSDPPolicy policy = (TSDPPolicy) it.next();

				if (policy.getGenerateInDDL()) {

					// Later types sharing this policy skip straight to the association below.
					if (!generatedPolicies.contains(policy)) {
						boolean isFirst = true;

						// Each sub-policy yields its own DECLARE block. The first creates the
						// policy, and each later one alters it with its own options and
						// conditions; three sub-policies give one ADD_POLICY and two ALTER_POLICY
						// blocks. A policy with no elements writes no block but is still recorded
						// and associated.
						for (Object element : policy.getElements()) {

							TSDPSubPolicy subPolicy = (TSDPSubPolicy) element;
						
							// The two local variables are filled by the assignments below and then
							// passed by name to ADD_POLICY or ALTER_POLICY.
							appendString(buffer, "DECLARE");
							appendNewLine(buffer, true, 1);
							appendStringWithSpace(buffer, "redact_feature_options");
							appendString(buffer, "DBMS_TSDP_PROTECT.FEATURE_OPTIONS");
							appendString(buffer, ';');
							appendNewLine(buffer, true, 1);
							appendStringWithSpace(buffer, "policy_conditions", 6);
							appendString(buffer, "DBMS_TSDP_PROTECT.POLICY_CONDITIONS");
							appendString(buffer, ';');
							appendNewLine(buffer, true, 0);
							appendString(buffer, "BEGIN");

							/*
							 * Feature Options
							 */
							boolean hasFeatureOptions = false;
							
							// Written only when set; quotes are doubled as for descriptions. Each
							// quoted key's length plus its count totals 27 ('expression' 12+15,
							// 'function_type' 15+12).
							String expression = subPolicy.getExpression();
							if (expression != null && !"".equalsIgnoreCase(expression)) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "redact_feature_options");
								appendString(buffer, '(');
								appendString(buffer, '\'');
								appendString(buffer, "expression");
								appendString(buffer, '\'');
								appendStringWithSpace(buffer, ')', 15);
								appendStringWithSpace(buffer, ":=");
								expression = expression.replaceAll("'", "''");
								appendString(buffer, '\'');
								appendString(buffer, expression);
								appendString(buffer, '\'');
								appendString(buffer, ';');
								hasFeatureOptions = true;
							}

							MaskTemplate maskTemplate = subPolicy.getMaskTemplate();
							String mtype = subPolicy.getMaskType();
							// function_type is written for a template or for mask type FULL or
							// RANDOM. FULL and RANDOM take precedence: with either, any template
							// is ignored and no template parameters follow.
							if (maskTemplate != null || "FULL".equalsIgnoreCase(mtype) || "RANDOM".equalsIgnoreCase(mtype)) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "redact_feature_options");
								appendString(buffer, '(');
								appendString(buffer, '\'');
								appendString(buffer, "function_type");
								appendString(buffer, '\'');
								appendStringWithSpace(buffer, ')', 12);
								appendStringWithSpace(buffer, ":=");
								appendString(buffer, '\'');
								int functionType = 0;
								if("FULL".equalsIgnoreCase(mtype) || "RANDOM".equalsIgnoreCase(mtype)){
									String mt = getMaskTypeName(mtype);
									appendString(buffer, mt);
								} else {
									if (maskTemplate != null) {
										functionType = maskTemplate.getFunctionType();
									}
									appendString(buffer, getFunctionTypeName(functionType));
								}
								appendString(buffer, '\'');
								appendString(buffer, ';');
								hasFeatureOptions = true;

								// Template parameters follow only for templates: function type 0
								// writes function_parameters, any other value writes the regexp
								// options.
								if (!"FULL".equalsIgnoreCase(mtype) && !"RANDOM".equalsIgnoreCase(mtype)) {
									if (functionType == 0) {
										appendNewLine(buffer, true, 1);
										appendStringWithSpace(buffer, "redact_feature_options");
										appendString(buffer, '(');
										appendString(buffer, '\'');
										appendString(buffer, "function_parameters");
										appendString(buffer, '\'');
										appendStringWithSpace(buffer, ')', 6);
										appendStringWithSpace(buffer, ":=");
										appendString(buffer, '\'');
										appendString(buffer, maskTemplate.getFunctionParameters());
										appendString(buffer, '\'');
										appendString(buffer, ';');
									} else {
										// Pattern and replace string are skipped when empty, while
										// position and occurrence below are always written.
										String pattern = maskTemplate.getPattern();
										if (!"".equalsIgnoreCase(pattern)) {
											appendNewLine(buffer, true, 1);
											appendStringWithSpace(buffer, "redact_feature_options");
											appendString(buffer, '(');
											appendString(buffer, '\'');
											appendString(buffer, "regexp_pattern");
											appendString(buffer, '\'');
											appendStringWithSpace(buffer, ')', 11);
											appendStringWithSpace(buffer, ":=");
											appendString(buffer, '\'');
											appendString(buffer, pattern);
											appendString(buffer, '\'');
											appendString(buffer, ';');
										}

										String replaceString = maskTemplate.getReplaceString();
										if (!"".equalsIgnoreCase(replaceString)) {
											appendNewLine(buffer, true, 1);
											appendStringWithSpace(buffer, "redact_feature_options");
											appendString(buffer, '(');
											appendString(buffer, '\'');
											appendString(buffer, "regexp_replace_string");
											appendString(buffer, '\'');
											appendStringWithSpace(buffer, ')', 4);
											appendStringWithSpace(buffer, ":=");
											appendString(buffer, '\'');
											appendString(buffer, replaceString);
											appendString(buffer, '\'');
											appendString(buffer, ';');
										}

										appendNewLine(buffer, true, 1);
										appendStringWithSpace(buffer, "redact_feature_options");
										appendString(buffer, '(');
										appendString(buffer, '\'');
										appendString(buffer, "regexp_position");
										appendString(buffer, '\'');
										appendStringWithSpace(buffer, ')', 10);
										appendStringWithSpace(buffer, ":=");
										appendString(buffer, '\'');
										appendString(buffer, maskTemplate.getPosition());
										appendString(buffer, '\'');
										appendString(buffer, ';');
										
										appendNewLine(buffer, true, 1);
										appendStringWithSpace(buffer, "redact_feature_options");
										appendString(buffer, '(');
										appendString(buffer, '\'');
										appendString(buffer, "regexp_occurrence");
										appendString(buffer, '\'');
										appendStringWithSpace(buffer, ')', 8);
										appendStringWithSpace(buffer, ":=");
										appendString(buffer, '\'');
										appendString(buffer, maskTemplate.getOccurrence());
										appendString(buffer, '\'');
										appendString(buffer, ';');
										
										// The match parameter, like pattern and replace string, is
										// written only when it is not empty.
										String matchParameter = maskTemplate.getMatchParameter();
										if(!"".equalsIgnoreCase(matchParameter)){
											appendNewLine(buffer, true, 1);
											appendStringWithSpace(buffer, "redact_feature_options");
											appendString(buffer, '(');
											appendString(buffer, '\'');
											appendString(buffer, "regexp_match_parameter");
											appendString(buffer, '\'');
											appendStringWithSpace(buffer, ')', 3);
											appendStringWithSpace(buffer, ":=");
											appendString(buffer, '\'');
											appendString(buffer, matchParameter);
											appendString(buffer, '\'');
											appendString(buffer, ';');							
										}
									}
								}
							}

							// With neither an expression nor a function type, a localized SQL
							// comment is placed in the block and an error counted; the block is
							// still written, so the script shows where the gap is.
							if (!hasFeatureOptions) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "--  " + Messages.getString("SSBTSDPPolicyOracle.ErrorNoFeatureOptions"));
								incrementErrors();
							}

							/*
							 * Policy conditions
							 */
							boolean hasPolicyConditions = false;

							// Each condition is added only when set: strings when non-null and
							// non-empty, the length only when above 0.
							String propDatatype = subPolicy.getPropertyDatatype();
							if (propDatatype != null && !"".equalsIgnoreCase(propDatatype)) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "policy_conditions", 6);
								appendString(buffer, '(');
								appendString(buffer, "DBMS_TSDP_PROTECT.DATATYPE");
								appendStringWithSpace(buffer, ')', 1);
								appendStringWithSpace(buffer, ":=");
								appendString(buffer, '\'');
								appendString(buffer, propDatatype);
								appendString(buffer, '\'');
								appendString(buffer, ';');
								hasPolicyConditions = true;
							}

							int propLenght = subPolicy.getPropertyLenght();
							if (propLenght > 0) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "policy_conditions", 6);
								appendString(buffer, '(');
								appendString(buffer, "DBMS_TSDP_PROTECT.LENGTH");
								appendStringWithSpace(buffer, ')', 3);
								appendStringWithSpace(buffer, ":=");
								appendString(buffer, '\'');
								appendString(buffer, propLenght);
								appendString(buffer, '\'');
								appendString(buffer, ';');
								hasPolicyConditions = true;
							}

							String propParentSchema = subPolicy.getPropertyParentSchema();
							if (propParentSchema != null && !"".equalsIgnoreCase(propParentSchema)) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "policy_conditions", 6);
								appendString(buffer, '(');
								appendString(buffer, "DBMS_TSDP_PROTECT.PARENT_SCHEMA");
								appendStringWithSpace(buffer, ')', 1);
								appendStringWithSpace(buffer, ":=");
								appendString(buffer, '\'');
								appendString(buffer, propParentSchema);
								appendString(buffer, '\'');
								appendString(buffer, ';');
								hasPolicyConditions = true;
							}

							String propParentTable = subPolicy.getPropertyParentTable();
							if (propParentTable != null && !"".equalsIgnoreCase(propParentTable)) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "policy_conditions", 6);
								appendString(buffer, '(');
								appendString(buffer, "DBMS_TSDP_PROTECT.PARENT_TABLE");
								appendStringWithSpace(buffer, ')', 2);
								appendStringWithSpace(buffer, ":=");
								appendString(buffer, '\'');
								appendString(buffer, propParentTable);
								appendString(buffer, '\'');
								appendString(buffer, ';');
								hasPolicyConditions = true;
							}

							// Same as for feature options: a comment inside the block plus an
							// error count, without dropping the block.
							if (!hasPolicyConditions) {
								appendNewLine(buffer, true, 1);
								appendStringWithSpace(buffer, "--  " + Messages.getString("SSBTSDPPolicyOracle.ErrorNoPolicyConditions"));
								incrementErrors();
							}

							// isFirst is reset per policy, so the first sub-policy issues
							// ADD_POLICY with DBMS_TSDP_PROTECT.REDACT as the feature. Later ones
							// issue ALTER_POLICY, which omits that argument.
							if (isFirst) {
								isFirst = false;

								/*
								 * Add Policy
								 */
								appendNewLine(buffer, true, 0);
								appendString(buffer, "DBMS_TSDP_PROTECT.ADD_POLICY");
								appendNewLine(buffer, true, 1);
								appendString(buffer, '(');
								appendString(buffer, '\'');
								appendString(buffer, policy.getName());
								appendString(buffer, '\'');
								appendStringWithSpace(buffer, ',');
								appendString(buffer, "DBMS_TSDP_PROTECT.REDACT");
								appendStringWithSpace(buffer, ',');
								appendString(buffer, "redact_feature_options");
								appendStringWithSpace(buffer, ',');
								appendString(buffer, "policy_conditions");
								appendString(buffer, ')');
								appendString(buffer, ';');
								appendNewLine(buffer, true, 0);
								appendString(buffer, "END");
								appendString(buffer, ';');
								appendNewLine(buffer, true, 0);
								appendString(buffer, '/');
								appendNewLine(buffer, true, 0);
								appendNewLine(buffer, true, 0);
							} else {
								/*
								 * Alter Policy
								 */
								appendNewLine(buffer, true, 0);
								appendString(buffer, "DBMS_TSDP_PROTECT.ALTER_POLICY");
								appendNewLine(buffer, true, 1);
								appendString(buffer, '(');
								appendString(buffer, '\'');
								appendString(buffer, policy.getName());
								appendString(buffer, '\'');
								appendStringWithSpace(buffer, ',');
								appendString(buffer, "redact_feature_options");
								appendStringWithSpace(buffer, ',');
								appendString(buffer, "policy_conditions");
								appendString(buffer, ')');
								appendString(buffer, ';');
								appendNewLine(buffer, true, 0);
								appendString(buffer, "END");
								appendString(buffer, ';');
								appendNewLine(buffer, true, 0);
								appendString(buffer, '/');
								appendNewLine(buffer, true, 0);
								appendNewLine(buffer, true, 0);
							}
						}

						// Recorded after all sub-policies are written, so even a policy with no
						// sub-policies counts as generated.
						generatedPolicies.add(policy);
					}

					/*
					 * Associate Policy
					 */
					appendString(buffer, "BEGIN");
					// The association is written for every qualifying policy on every type,
					// whether or not the policy was created just above.
					appendNewLine(buffer, true, 1);
					appendString(buffer, "DBMS_TSDP_PROTECT.ASSOCIATE_POLICY");
					appendString(buffer, '(');
					appendNewLine(buffer, true, 1);
					appendStringWithSpace(buffer, "policy_name", 2);
					appendStringWithSpace(buffer, "=>");
					appendString(buffer, '\'');
					appendString(buffer, policy.getName());
					appendString(buffer, '\'');
					appendString(buffer, ',');
					appendNewLine(buffer, true, 1);
					appendStringWithSpace(buffer, "sensitive_type", 2);
					appendStringWithSpace(buffer, "=>");
					appendString(buffer, '\'');
					appendString(buffer, sensitiveType.getName());
					appendString(buffer, '\'');
					appendString(buffer, ',');
					appendNewLine(buffer, true, 1);
					appendStringWithSpace(buffer, "associate", 2);
					appendStringWithSpace(buffer, "=>");
					appendString(buffer, "TRUE");
					appendString(buffer, ')');
					appendString(buffer, ';');
					appendNewLine(buffer, true, 0);
					appendString(buffer, "END");
					appendString(buffer, ';');
					appendNewLine(buffer, true, 0);
					appendString(buffer, '/');
					appendNewLine(buffer, true, 0);
					appendNewLine(buffer, true, 0);
				}
			}
		} else {
			// Reached only when no policy in the design lists the type. If policies list it but
			// all have generateInDDL off, nothing is written and no error is counted.
			appendNewLine(buffer, true, 0);
			appendStringWithSpace(buffer, "--  " + Messages.getString("SSBTSDPPolicyOracle.ErrorNoTSDPPolicies"));
			appendStringWithSpace(buffer, sensitiveType.getName());
			appendNewLine(buffer, true, 0);
			appendNewLine(buffer, true, 0);
			incrementErrors();
		}
	}

	/**
	 * Only 1 maps to REGEXP; every other value, including 0, maps to PARTIAL.
	 */
	private String getFunctionTypeName(int functionType) {
		if (functionType == 1) {
			return "DBMS_REDACT.REGEXP";
		} else {
			return "DBMS_REDACT.PARTIAL";
		}
	}
	/**
	 * Case-insensitive mapping; any value that matches none of the three names, null included,
	 * falls to PARTIAL.
	 */
	private String getMaskTypeName(String maskType) {
		if ("FULL".equalsIgnoreCase(maskType)) {
			return "DBMS_REDACT.FULL";
		}else if ("RANDOM".equalsIgnoreCase(maskType)) {
			return "DBMS_REDACT.RANDOM";
		} else if ("REGEXP".equalsIgnoreCase(maskType)) {
			return "DBMS_REDACT.REGEXP";
		} else {
			return "DBMS_REDACT.PARTIAL";
		}
	}

	private void appendEnableProtectionType(StringBuffer buffer, SensitiveType sensitiveType) {
		// Last block for a type, written only when the type is flagged to be enabled.
		if (sensitiveType.isEnable()) {
			appendString(buffer, "BEGIN");
			appendNewLine(buffer, true, 1);
			appendString(buffer, "DBMS_TSDP_PROTECT.ENABLE_PROTECTION_TYPE");
			appendString(buffer, '(');
			appendNewLine(buffer, true, 1);
			appendStringWithSpace(buffer, "sensitive_type", 2);
			appendStringWithSpace(buffer, "=>");
			appendString(buffer, '\'');
			appendString(buffer, sensitiveType.getName());
			appendString(buffer, '\'');
			appendString(buffer, ')');
			appendString(buffer, ';');
			appendNewLine(buffer, true, 0);
			appendString(buffer, "END");
			appendString(buffer, ';');
			appendNewLine(buffer, true, 0);
			appendString(buffer, '/');
			appendNewLine(buffer, true, 0);	
			appendNewLine(buffer, true, 0);
		}
	}

	@Override
	public void clearTemporaryObjects() {
		// Emptying both collections stops the next run from re-emitting earlier tables' columns or
		// skipping policies already written; storageDesign is not reset.
		map.clear();
		generatedPolicies.clear();
	}

	@Override
	public void doOnFinish(StringBuffer buffer) {
		// The blank lines and the counter step happen once per finish when any type was collected,
		// however many types or policies were written.
		if (appendTSDPPolicies(buffer)) {
			appendNewLine(buffer, true, 0);
			appendNewLine(buffer, true, 0);
			incrementTSDPPolicies();
		}
	}

	/**
	 * Holds the column, table, schema and description strings captured when the column was
	 * collected, so output at finish does not depend on the model at that time.
	 */
	private class STAssociation {
		private String columnName = null;
		private String tableName = null;
		private String schema = null;
		private String description = null;

		public STAssociation(String columnName, String tableName, String schema, String description) {
			super();
			this.columnName = columnName;
			this.tableName = tableName;
			this.schema = schema;
			this.description = description;
		}

		public String getColumnName() {
			return columnName;
		}

		public String getDescription() {
			return description;
		}

		public String getSchema() {
			return schema;
		}

		public String getTableName() {
			return tableName;
		}
	}
}
