/*
 * Models a scheduler program: thirteen ordered properties with their data types and defaults, plus
 * a list of argument objects. Arguments are accepted only for positions 1 through
 * NUMBER_OF_ARGUMENTS, so that property must be set before any argument is added. An argument at
 * an existing position is overwritten in place instead of duplicated. Arguments are serialized as
 * an "arguments" array sorted by position through the collection descriptor.
 * createObjectForCollection and addObject let a reader build and attach arguments by collection
 * name.
 */
package oracle.dbtools.crest.model.scheduling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchedulerProgram extends SchedulerObject {
	/**
	 * Initialized only after the base constructor has run its hooks, which is safe because none of
	 * the hooks here touch it.
	 */
	List<SchedulerArgument>  arguments = new ArrayList<SchedulerArgument> ();
	/**
	 * Orders by getPosition ascending; it is shared and static.
	 */
	public static Comparator<Positioned> POSITION_COMPARATOR = Comparator.comparing(Positioned::getPosition);
	public static String ARGUMENTS="arguments";
	public SchedulerProgram() {
	}

	@Override
	public void initPropsList() {
		propsList.add("OWNER");
		propsList.add("PROGRAM_NAME");
		propsList.add("PROGRAM_TYPE");
		propsList.add("PROGRAM_ACTION");
		propsList.add("NUMBER_OF_ARGUMENTS");
		propsList.add("ENABLED");
		propsList.add("DETACHED");
		propsList.add("SCHEDULE_LIMIT");
		propsList.add("MAX_RUNS");
		propsList.add("MAX_FAILURES");
		propsList.add("MAX_RUN_DURATION");
		propsList.add("HAS_CONSTRAINTS");
		propsList.add("COMMENTS");
	}

	@Override
	public void initDataTypes() {
		dataTypes.put("OWNER","VARCHAR2");
		dataTypes.put("PROGRAM_NAME","VARCHAR2");
		dataTypes.put("PROGRAM_TYPE","VARCHAR2");
		dataTypes.put("PROGRAM_ACTION","VARCHAR2");
		dataTypes.put("NUMBER_OF_ARGUMENTS","NUMBER");
		dataTypes.put("ENABLED","BOOLEAN");
		dataTypes.put("DETACHED","BOOLEAN");
		dataTypes.put("SCHEDULE_LIMIT","INTERVAL DAY(3) TO SECOND(0)");
		dataTypes.put("MAX_RUNS","NUMBER");
		dataTypes.put("MAX_FAILURES","NUMBER");
		dataTypes.put("MAX_RUN_DURATION","INTERVAL DAY(3) TO SECOND(0)");
		dataTypes.put("HAS_CONSTRAINTS","BOOLEAN");
		dataTypes.put("COMMENTS","VARCHAR2");
	}

	@Override
	public void initdefaults() {
		defaults.put("NUMBER_OF_ARGUMENTS","0");
		defaults.put("ENABLED","FALSE");
		// PRIORITY has a default but is not in propsList, so it never appears in JSON output or
		// copyProperties.
		defaults.put("PRIORITY","3");
		defaults.put("DETACHED","FALSE");
	}

	@Override
	public String getName() {
		return getProperty("PROGRAM_NAME");
	}

	@Override
	public boolean isMinimumDefined() {
		// Requires a non-empty name, PROGRAM_ACTION and PROGRAM_TYPE; the other properties are
		// optional.
		String name = getName();
		if (name == null || name.isEmpty())
			return false;
		String value = getProperty("PROGRAM_ACTION"); // program_action is
														// mandatory
		if (value == null || value.isEmpty())
			return false;
		value = getProperty("PROGRAM_TYPE"); // program_type is mandatory
		if (value == null || value.isEmpty())
			return false;
		return true;

	}

	public List<SchedulerArgument> getArguments() {
		return arguments;
	}

	public List<SchedulerArgument> getSortedArguments() {
		try {
		 // Sorts the shared list in place, so getArguments also sees the sorted order afterwards.
		 // Any exception is swallowed and the list is returned as it stands.
		 Collections.sort(arguments, POSITION_COMPARATOR);
		} catch (Exception e) {
			
		}
		return arguments;
	}

	public boolean addArgument(String name,int position, String type, String metadataAttribute, String defaultValue)
	{
		// With NUMBER_OF_ARGUMENTS=2, positions 1 and 2 are stored while 0 or 3 are rejected. An
		// unset or zero count rejects every argument.
		int num = getNumberOfArguments();
		if (num <=0  )
			return false;
		if (position <=0 || position >num )
			return false;
		SchedulerArgument arg = getArgumentByPosition(position);
		if (arg == null) {
			arg = new SchedulerArgument();
			arguments.add(arg);
		}
		// Null parameters clear the matching properties on a reused argument, because setProperty
		// removes a key on null.
		arg.setProperty("ARGUMENT_NAME",name);
		arg.setProperty("ARGUMENT_POSITION",String.valueOf(position));
		arg.setProperty("ARGUMENT_TYPE",type);
		arg.setProperty("METADATA_ATTRIBUTE",metadataAttribute);
		arg.setProperty("DEFAULT_VALUE",defaultValue);

		return false;
	}
	
	public int getNumberOfArguments ()
	{
		// A missing, empty or unparsable value yields 0, which blocks all argument additions.
		String num = getProperty("NUMBER_OF_ARGUMENTS");
		if (num == null || num.isEmpty())
			return 0;
		try {
			return Integer.parseInt(num);
		} catch (Exception e) {

		}
		return 0;
	}
	
	public SchedulerArgument getArgumentByPosition(int position) {
		// A linear scan that returns the first argument whose position matches.
		for (SchedulerArgument arg : arguments) {
			if (position == arg.getPosition())
				return arg;
		}
		return null;
	}

	/**
	 * Applies the same position rule as the other overload, using the position already stored in
	 * arg.
	 */
	public boolean addArgument(SchedulerArgument arg) {

		int num = getNumberOfArguments();
		int position = arg.getPosition();
		if (num <=0  )
			return false;
		if (position <=0 || position >num )
			return false;
		SchedulerArgument targ = getArgumentByPosition(position);
		if (targ == null) {
			targ = new SchedulerArgument();
			arguments.add(targ);
		}
		// The properties are copied into a new or existing entry, so the passed object itself is
		// never put in the list.
		arg.copyProperties(targ);
		return false;
	}
	

	@Override
	public List<CollectionDescriptor> getCollectionDescriptors() {
		// Returns no descriptor when there are no arguments, so JSON output then has no
		// "arguments" key.
		if (arguments.size() > 0) {
			List<CollectionDescriptor> list = new ArrayList<CollectionDescriptor>();
			CollectionDescriptor cd = new CollectionDescriptor();
			cd.name = ARGUMENTS;
			// The method reference re-sorts the arguments each time JSON is produced.
			cd.coll = this::getSortedArguments;
			list.add(cd);
			return list;
		}
		return super.getCollectionDescriptors();
	}

	@Override
	public SchedulerObject createObjectForCollection(String collName) {
		if (collName != null) {
			// Matches the collection name case-insensitively; unknown names fall back to the base,
			// which returns null.
			if (ARGUMENTS.equalsIgnoreCase(collName))
				return new SchedulerArgument();
		}
		return super.createObjectForCollection(collName);
	}

	@Override
	public void addObject(String collName, SchedulerObject obj) {
		if (collName != null) {
			// Objects that are not arguments, or other collection names, go to the base no-op.
			if (ARGUMENTS.equalsIgnoreCase(collName) && (obj instanceof SchedulerArgument)) {
				addArgument((SchedulerArgument) obj);
				return;
			}
		}
		super.addObject(collName, obj);
	}

}
