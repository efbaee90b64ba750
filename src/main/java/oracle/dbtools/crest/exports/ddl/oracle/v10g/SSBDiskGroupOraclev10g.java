/*
 * Writes a CREATE DISKGROUP statement for a disk group marked for generation, followed by its fail
 * groups and their disks. doAppend scans every fail group in the storage design and keeps those
 * whose disk group name matches this one, ignoring case. appendFailGroup picks disks the same way,
 * matching against the fail group name. The storageDesign field is set in doAppend and read by the
 * name formatting in appendCreateDiskGroup.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ASMDiskOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.DiskGroupOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.FailGroupOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;

public class SSBDiskGroupOraclev10g extends AbstractSSBOracle {
	private StorageDesign storageDesign;

	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		appendNewLine(oldbuffer, prettyPrint, 0);

		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";

		DiskGroupOraclev10g dg = (DiskGroupOraclev10g) object;
		storageDesign = dg.getStorageDesign();
		FailGroupOraclev10g fg;

		appendPrompt(buffer, dg, "DISKGROUP");
		// The object comment goes straight to the output ahead of the statement, while the prompt
		// stays in the statement buffer.
		appendComment(oldbuffer, dg);
		appendCreateDiskGroup(buffer, dg);
		appendRedundancy(buffer, dg);

		// The advanced comment covers the prompt, the header and the redundancy, and is captured
		// before the fail groups are added.
		advancedComment = buffer.toString();

		FailGroupOraclev10g failGroups[] = (FailGroupOraclev10g[]) ((StorageDesignOraclev10g) dg.getStorageDesign())
				.getFailGroupSet().toArray();
		for (int i = 0; i < failGroups.length; i++) {
			fg = failGroups[i];
			if (fg.getDiskGroup() != null && fg.getDiskGroup().getName().equalsIgnoreCase(dg.getName()))
				appendFailGroup(buffer, fg, prettyPrint);
		}

		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);

		incrementCreateDiskgroup();
	}

	private void appendFailGroup(StringBuffer buffer, FailGroupOraclev10g fg, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "FAILGROUP");
		appendStringWithSpace(buffer, fg.getName());
		appendStringWithSpace(buffer, "DISK");

		ASMDiskOraclev10g asmDisks[] = (ASMDiskOraclev10g[]) ((StorageDesignOraclev10g) fg.getStorageDesign())
				.getASMDiskSet().toArray();
		boolean firstDisk = true;
		for (int i = 0; i < asmDisks.length; i++) {
			ASMDiskOraclev10g asmDisk = asmDisks[i];
			if (asmDisk.getFailGroup() != null && asmDisk.getFailGroup().getName().equalsIgnoreCase(fg.getName())) {
				// Commas go between disks but not after the last one. Disks of other fail groups
				// do not change the flag.
				if (!firstDisk)
					appendString(buffer, ',');
				firstDisk = false;
				appendNewLine(buffer, prettyPrint, 1);
				appendQualifiedDiskClause(buffer, asmDisk);
			}
		}
	}

	private void appendQualifiedDiskClause(StringBuffer buffer, ASMDiskOraclev10g asmDisk) {
		appendString(buffer, '\'');
		appendString(buffer, asmDisk.getSearchString());
		appendStringWithSpace(buffer, '\'');
		appendStringWithSpace(buffer, "NAME");
		appendStringWithSpace(buffer, asmDisk.getName());
		appendSize(buffer, asmDisk);
		// Any value other than YES, in any case, gives NOFORCE.
		if (asmDisk.getForce().equalsIgnoreCase("YES"))
			appendStringWithSpace(buffer, "FORCE");
		else
			appendStringWithSpace(buffer, "NOFORCE");
	}

	private void appendSize(StringBuffer buffer, ASMDiskOraclev10g asmDisk) {
		appendStringWithSpace(buffer, "SIZE");
		appendStringWithSpace(buffer, asmDisk.getSize());
		appendStringWithSpace(buffer, asmDisk.getSizeMeasurementUnit());
	}

	private void appendRedundancy(StringBuffer buffer, DiskGroupOraclev10g dg) {
		// NORMAL is left out, so only other values produce a clause: for example, EXTERNAL gives
		// EXTERNAL REDUNDANCY.
		if (!dg.getRedundancy().equalsIgnoreCase("NORMAL")) {
			appendStringWithSpace(buffer, dg.getRedundancy());
			appendStringWithSpace(buffer, "REDUNDANCY");
		}
	}

	private void appendCreateDiskGroup(StringBuffer buffer, DiskGroupOraclev10g dg) {
		appendCreate(buffer);
		appendStringWithSpace(buffer, "DISKGROUP");
		appendStringWithSpace(buffer, dg.getFormatedName(storageDesign, false));
	}

	@Override
	public boolean canHandle(Object object) {
		// Disk groups not marked for generation are refused here, so doAppend does not check the
		// flag again.
		return object instanceof DiskGroupOraclev10g && ((DiskGroupOraclev10g) object).isMarkedGenerate();
	}

}
