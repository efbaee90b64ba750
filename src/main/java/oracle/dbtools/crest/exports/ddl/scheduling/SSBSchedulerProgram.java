/*
 * Builds a PL/SQL anonymous block that recreates a scheduler program. The block holds a
 * DBMS_SCHEDULER.CREATE_PROGRAM call with the name, type and action, then attribute settings, then
 * one argument-definition call per argument in sorted order, and finally an enable call when
 * ENABLED is TRUE. doAppend assembles the whole block in a local buffer and copies it to the
 * caller's buffer only once it is complete. A program lacking its minimum definition gets an
 * explanatory message instead. canHandle accepts only SchedulerProgram objects.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;

public class SSBSchedulerProgram extends SQLStatementBuilderScheduler {

	/**
	 * Lazily creates the inherited map, then puts the same seven keys on every call; putting an
	 * equal key and value into a TreeMap again leaves it unchanged. The keys include the
	 * properties this class writes through its own calls (name, type, action, enabled), and
	 * doAppend passes the map to appendAtrtributes.
	 */
	@Override
	public Map<String, String> getExcludeMap() {
		if (excludeMap == null) {
			excludeMap = new TreeMap<String, String>();
		}
		excludeMap.put("OWNER", "OWNER");
		excludeMap.put("PROGRAM_ACTION", "PROGRAM_ACTION");
		excludeMap.put("PROGRAM_NAME", "PROGRAM_NAME");
		excludeMap.put("PROGRAM_OWNER", "PROGRAM_OWNER");
		excludeMap.put("PROGRAM_TYPE", "PROGRAM_TYPE");
		excludeMap.put("HAS_CONSTRAINTS", "HAS_CONSTRAINTS");
		excludeMap.put("ENABLED", "ENABLED");
		return excludeMap;
	}

	/**
	 * Output order is BEGIN, the CREATE_PROGRAM call, attributes, argument definitions, the
	 * optional enable, then END. Arguments and attributes therefore refer to a program created
	 * earlier in the same block.
	 */
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		if (object instanceof SchedulerProgram) {
			SchedulerProgram prog = (SchedulerProgram) object;
			// Only a program passing isMinimumDefined gets DDL; the message in the else branch
			// names type and action as the required parts.
			if (prog.isMinimumDefined()) {
				Map<String, String> excludeMap = getExcludeMap();
				// The local buffer means oldbuffer receives the block only through the single
				// appendToBuffer call at the end.
				StringBuffer buffer = new StringBuffer();
				appendStringWithSpace(buffer, "BEGIN");
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "DBMS_SCHEDULER.CREATE_PROGRAM (");
				appendObjectName(buffer, prog, prettyPrint);
				// The boolean result is ignored here. If either action or type is empty, the call
				// holds only program_name.
				appendActionJobType(buffer, prog, prettyPrint);
			
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ");");
				appendNewLine(buffer, prettyPrint, 0);
				appendAtrtributes(buffer, prog, prettyPrint, excludeMap);
				appendNewLine(buffer, prettyPrint, 0);
				appendArguments(buffer, prog, prettyPrint, excludeMap);
				appendEnable(buffer, prog, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);

				appendString(buffer, "END");
				appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer, buffer, "");
			} else {
				appendStringWithSpace(oldbuffer, "invalid program definitiion for "
						+ prog.getName() + "\n program type and program action should be defined");
			}
		}
	}

	/**
	 * Writes the program_name parameter on its own line at indent 2. For a formatted name X this
	 * yields program_name => 'X', with no leading comma because it is the call's first parameter.
	 */
	public static void appendObjectName(StringBuffer buffer, SchedulerObject obj, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 2);
		appendString(buffer, "program_name => '" + obj.getNameFormatted() + "'");
	}

	/**
	 * Returns true, and writes anything, only when both PROGRAM_ACTION and PROGRAM_TYPE are
	 * non-empty. The leading comma continues the parameter list after program_name. The type is
	 * inserted as-is, while the action first passes through replaceSingle_Quote.
	 */
	public static boolean appendActionJobType(StringBuffer buffer, SchedulerObject obj,
			boolean prettyPrint) {
		String action = obj.getProperty("PROGRAM_ACTION");
		if (action != null && !action.isEmpty()) {
			String type = obj.getProperty("PROGRAM_TYPE");
			if (type != null && !type.isEmpty()) {
				appendString(buffer, ',');
				appendNewLine(buffer, prettyPrint, 2);
				appendString(buffer, "program_type => '" + type + "'" + ',');
				appendNewLine(buffer, prettyPrint, 2);
				appendString(buffer, "program_action => '" + replaceSingle_Quote(action) + "'");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds DBMS_SCHEDULER.enable only when ENABLED equals TRUE ignoring case, so "true" qualifies
	 * while "FALSE", null or empty add nothing.
	 */
	public static void appendEnable(StringBuffer buffer, SchedulerObject job, boolean prettyPrint) {
	        String res = job.getProperty("ENABLED");
	        if (res != null && !res.isEmpty()) {
	            if ("TRUE".equalsIgnoreCase(res)) {
	                String name = job.getNameFormatted();
	                appendNewLine(buffer, prettyPrint, 1);
	                appendStringWithSpace(buffer, "DBMS_SCHEDULER.enable(name => '" + name + "');");
	            }
	        }
	}

	/**
	 * Walks getSortedArguments in order. Metadata arguments become DEFINE_METADATA_ARGUMENT calls
	 * and all others become DEFINE_PROGRAM_ARGUMENT calls, each a separate statement.
	 */
	public void appendArguments(StringBuffer buffer, SchedulerProgram prog, boolean prettyPrint,
			 Map<String, String> excludeMap) {

		for (SchedulerArgument arg : prog.getSortedArguments()) {
			if (arg.isMetadataArgument()) {
				appendMetadataArgument(buffer, prog, arg, prettyPrint);
			} else {
				appendProgramArgument(buffer, prog, arg, prettyPrint);
			}
		}
	}

	/**
	 * Always writes program_name, then each of argument_name, argument_position and
	 * metadata_attribute only when non-empty, each preceded by its own comma. The position goes
	 * through appendNonStringAttribute, unlike the others.
	 */
	public static void appendMetadataArgument(StringBuffer buffer, SchedulerObject prog,
			SchedulerArgument arg, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "DBMS_SCHEDULER.DEFINE_METADATA_ARGUMENT(");
		appendStringAttribute(buffer, "program_name".toLowerCase(), prog.getNameFormatted(),
				prettyPrint);
		if (!arg.isNullOrEmpty("ARGUMENT_NAME")) {
			appendString(buffer, ',');
			appendStringAttribute(buffer, "ARGUMENT_NAME".toLowerCase(),
					arg.getProperty("ARGUMENT_NAME"), prettyPrint);
		}

		if (!arg.isNullOrEmpty("ARGUMENT_POSITION")) {
			appendString(buffer, ',');
			appendNonStringAttribute(buffer, "ARGUMENT_POSITION".toLowerCase(),
					arg.getProperty("ARGUMENT_POSITION"), prettyPrint);
		}
		if (!arg.isNullOrEmpty("METADATA_ATTRIBUTE")) {
			appendString(buffer, ',');
			appendStringAttribute(buffer, "METADATA_ATTRIBUTE".toLowerCase(),
					arg.getProperty("METADATA_ATTRIBUTE"), prettyPrint);
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ");");

	}

	/**
	 * Same layout as the metadata variant, but after name and position it may add argument_type
	 * and default_value. Each is written only when the argument holds a non-empty value.
	 */
	public static void appendProgramArgument(StringBuffer buffer, SchedulerObject prog,
			SchedulerArgument arg, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT(");
		appendStringAttribute(buffer, "program_name".toLowerCase(), prog.getNameFormatted(),
				prettyPrint);

		if (!arg.isNullOrEmpty("ARGUMENT_NAME")) {
			appendString(buffer, ',');
			appendStringAttribute(buffer, "ARGUMENT_NAME".toLowerCase(),
					arg.getProperty("ARGUMENT_NAME"), prettyPrint);
		}
		if (!arg.isNullOrEmpty("ARGUMENT_POSITION")) {
			appendString(buffer, ',');
			appendNonStringAttribute(buffer, "ARGUMENT_POSITION".toLowerCase(),
					arg.getProperty("ARGUMENT_POSITION"), prettyPrint);
		}

		String type = null;
		if (!arg.isNullOrEmpty("ARGUMENT_TYPE")) {
			type = arg.getProperty("ARGUMENT_TYPE");
			appendString(buffer, ',');
			appendStringAttribute(buffer, "ARGUMENT_TYPE".toLowerCase(), type, prettyPrint);
		}

		if (!arg.isNullOrEmpty("DEFAULT_VALUE")) {
			String value = arg.getProperty("DEFAULT_VALUE");
			// The default value passes through replaceSingle_Quote and then getValue with a null
			// second argument. The result is written with appendNonStringAttribute, so any quoting
			// comes from getValue rather than from the attribute writer.
			String sqlValue = getValue(replaceSingle_Quote(value), null);
			appendString(buffer, ',');
			appendNonStringAttribute(buffer, "DEFAULT_VALUE".toLowerCase(), sqlValue,
					prettyPrint);
		}

		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ");");
	}

	/**
	 * Claims only SchedulerProgram instances, which is also the only type doAppend acts on.
	 */
	@Override
	public boolean canHandle(Object object) {
		if (object instanceof SchedulerProgram) {
			return true;
		}
		return false;
	}

}
