/*
 * Builds the Oracle CREATE SYNONYM statement for a synonym marked for generation. doAppend writes
 * the prompt, the comment, the header with the synonym name, then the FOR clause, a line end and
 * finisher, and bumps the synonym count. The storageDesign field is set in doAppend before
 * appendObject reads it, so appendObject must only run from there.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;

public class SSBSynonymOraclev10g extends AbstractSSBOracle {
	private StorageDesign storageDesign;

	@Override
    public void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		SynonymOracle synonym = (SynonymOracle) object;
		// A synonym with a blank target name writes nothing and is not counted.
		if (!synonym.getObject().trim().isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			storageDesign = synonym.getStorageDesign();
			
			appendPrompt(buffer, synonym, "SYNONYM");
			appendComment(oldbuffer, synonym);
			
			appendStringWithSpace(buffer, "CREATE");
			// Public synonyms take the plain formatted name; all others take the long DDL name.
			if ("YES".equalsIgnoreCase(synonym.getPublic())) {
				appendStringWithSpace(buffer, "PUBLIC");
				appendStringWithSpace(buffer, "SYNONYM");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(synonym));
			} else {
				appendStringWithSpace(buffer, "SYNONYM");
				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(synonym));
			}
			// The header text is captured before the FOR clause and handed to each appendToBuffer
			// call.
			String advancedComment = buffer.toString();
			
			appendObject(buffer, synonym);
			// The buffer goes to appendToBuffer twice: after the FOR clause and again after the
			// line finisher.
			appendToBuffer(oldbuffer, buffer, advancedComment);

			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			
			appendToBuffer(oldbuffer, buffer, advancedComment);
			incrementCreateSynomym();
		}
	}

	@Override
    public boolean canHandle(Object object) {
		return (object instanceof SynonymOracle)&&((SynonymOracle)object).isMarkedGenerate();
	} 

	private void appendObject(StringBuffer buffer, SynonymOracle synonym) {
		buffer.append(NEWLINE);
		appendStringWithSpace(buffer, "FOR");
		String objectName;
		StorageObject forObject = null;
		String forObjectID = synonym.getReferredObjectID();
		// An empty referred ID skips the lookup, so the name is built from the synonym's own
		// fields.
		if (forObjectID.length() > 0) {
			forObject = storageDesign.getStorageObject(forObjectID);
 		}
		if (forObject != null) {
			objectName = storageDesign.getFormatedLongNameDDL(forObject);
		} else {
			// no referenced object in the design: build the name from the synonym's own attributes
			if (storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
				if (synonym.getObjectUser() != null) {
					buffer.append(storageDesign.getFormatedName(synonym.getObjectUser())).append('.');
				} else {
					String uname = synonym.getObjectUserName();
					if (uname != null && !uname.isEmpty()) {
						buffer.append(storageDesign.getFormatedName(uname)).append('.');
					}
				}
			}
			objectName = synonym.getObject(); 
			// A quoted name is kept literally, so Emp becomes "Emp" instead of being formatted.
			if (synonym.getObjNameHasQuotes()){
				objectName = "\""+objectName+"\""; 
			}else{
				objectName = storageDesign.getFormatedName(objectName);
			}
		}
		buffer.append(objectName);
		String dbLink = synonym.getDBLink();
		// A link such as REMOTE gives a target of the form name@REMOTE.
		if (dbLink != null && dbLink.length() > 0) {
			buffer.append("@").append(dbLink);
		}
    }
	
}
