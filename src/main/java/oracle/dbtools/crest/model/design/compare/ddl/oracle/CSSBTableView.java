package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableViewProxyOraclev9i;

public class CSSBTableView extends AbstractCSSBOracle {

	private StorageDesign storageDesign;
	
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		StringBuffer buffer=new StringBuffer();
		
		TableView view=null;
		TableViewProxyOraclev9i proxy=null;
		if (((CompareObjectSelection)object).getObject() instanceof TableView){
			view=(TableView)((CompareObjectSelection)object).getObject();
			Design design=view.getDesign();
			RDBMSSite site=view.getSelectedRDBMSSite();
			if (design.getStorageDesign(site) instanceof StorageDesignOraclev9i){
				storageDesign=design.getStorageDesign(site);
				
				proxy=(TableViewProxyOraclev9i)storageDesign.getProxy(view);
			}
		}else if (((CompareObjectSelection)object).getObject() instanceof TableViewProxyOraclev9i){
			proxy=(TableViewProxyOraclev9i)((CompareObjectSelection)object).getObject();
			view=(TableView)proxy.getObject();
			storageDesign=proxy.getStorageDesign();
		}
		
		if (proxy!=null){
		
			if (proxy.isCommentChanged()){
				this.appendComment(oldbuffer, proxy);
			}else{
				this.appendComment(oldbuffer, view);
			}
			
			String stmt = null;
			
			if(view.getBasedOnStructuredType() != null){
				stmt = view.getUserDefinedSQL();
			}else{
				stmt = proxy.getDefinition();
			}
			
			stmt = (stmt == null) ? "" : stmt.trim();
			// get rid of ;
			if (stmt.endsWith(";")){
				stmt = stmt.substring(0, stmt.length()-1).trim();
			}
			if (!"".equalsIgnoreCase(stmt)) {
				
				String createViewPart="";
				boolean includesColumnList=false;
				
				if(Token.getFirstToken(stmt).equalsIgnoreCase("CREATE")){
					int index = stmt.toUpperCase().indexOf("VIEW");
					if(index > -1){
						// get CREATE .. VIEW.... start
						createViewPart = stmt.substring(0, index+4);
						// get query Part(AS...)
						stmt = stmt.substring(index+4).trim();
						
						String stmtWithoutNL = stmt.replaceAll("[\t\n\f\r\u000B]+", " ");
						
						/* Oracle view name always directly followed after VIEW name
						 * 
						 * Valid syntax
						 * 		viewName
						 * 		viewName alias ...
						 * 		schemaName.viewName alias ...
						 * Invalid syntax
						 * 		schemaName . viewName
						 * 		schemaName . viewName alias ...
						 */
						String oldViewName = Token.getFirstName(stmtWithoutNL,'\"','\"');
						
						int bracketIndex = oldViewName.indexOf('(');
						if(bracketIndex>-1){
							oldViewName = oldViewName.substring(0, bracketIndex);
						}
						
						int dotIndex = oldViewName.indexOf('.');		
						if(dotIndex>-1){
							oldViewName = oldViewName.substring(dotIndex+1);
						}
						
						// stmt cut from alias start which was not recognized
						int viewNameIndex = stmt.indexOf(oldViewName,dotIndex);
						if(viewNameIndex>-1){
							stmt = stmt.substring(viewNameIndex + oldViewName.length());
							if (stmt.startsWith("\"")) {
								stmt = stmt.substring(1);
							}
						}
						
						stmt = stmt.trim();
						
						if(stmt.toUpperCase().startsWith("AS")){
							stmt = stmt.substring(2).trim();
						}else if(stmt.startsWith("(")){
							includesColumnList=true;
						}
					}
				}
				
				if ("YES".equalsIgnoreCase(proxy.getForce())) {
					if (!Token.startsWithString(createViewPart, "CREATE OR REPLACE FORCE")) {
						createViewPart = "CREATE OR REPLACE FORCE VIEW";
					}
				} else {
					if (!Token.startsWithString(createViewPart, "CREATE OR REPLACE")) {
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							createViewPart = "CREATE OR REPLACE NOFORCE VIEW";
						} else {
							createViewPart = "CREATE OR REPLACE VIEW";
						}
					}
				}
				
				ModelIDObject viewObject;
				if(storageDesign.isOpen()){
					viewObject = proxy;
				}else{
					viewObject = view;
				}
				createViewPart = createViewPart+ " " + storageDesign.getFormatedLongNameDDL(viewObject);
				
				if(view.getBasedOnStructuredType() != null){
					if(stmt.toUpperCase().startsWith("OF")){
						createViewPart = createViewPart + NEWLINE + " "+ stmt;
						stmt = "";
					}else{
						createViewPart = createViewPart + appendStructuredType(proxy);
					}
				}
				
				if(stmt.equals("")){
					stmt = createViewPart;
				}else{
					if(includesColumnList){
						stmt = createViewPart+ " " + stmt;
					}else {
						String columnList = this.getColumnList(view, true);
						stmt = createViewPart+ " " + columnList + " AS" + NEWLINE + stmt;
					}	
				}
				
				this.appendBeforeCreateScript(oldbuffer, prettyPrint,view);
				
				this.appendStringWithSpace(buffer, stmt);
				
				this.appendWith(buffer, proxy);
				
				this.appendToBuffer(oldbuffer, buffer, createViewPart);
				
				this.appendNewLine(buffer, prettyPrint, 0);
				
				this.appendLineFinisher(buffer, prettyPrint);
				
				this.appendToBuffer(oldbuffer, buffer, createViewPart);
				
				this.getStatus().incrementCreateView();
				
				this.appendAfterCreateScript(oldbuffer, prettyPrint, view);
				
								
				if (proxy.getDesign().getSettings().isGenerateCommentsInRDBMS()){
					this.appendViewCommentOn(storageDesign,oldbuffer, view,proxy, prettyPrint);			
				}
				this.appendPermissions(oldbuffer, proxy, prettyPrint);
					
				
			} else {
				this.appendStringWithSpace(oldbuffer, "--  ERROR: Invalid View " + view.getName() + " with empty body");
				this.getStatus().incrementErrors();
			}
			this.appendNewLine(oldbuffer, prettyPrint, 0);
			
		}
		
	};
	
	
	private String appendStructuredType(TableViewProxyOraclev9i view2) {
		StringBuffer forInsert=new StringBuffer();
		
		this.appendStringWithSpace(forInsert, "\n");
		this.appendStringWithSpace(forInsert, "OF");
		StructuredTypeProxy stp=(StructuredTypeProxy)storageDesign.getStructuredTypeProxySet().getProxy(((TableView)view2.getObject()).getBasedOnStructuredType().getObjectID());
		appendStringWithSpace(forInsert, storageDesign.getFormatedLongNameDDL(stp));
		
		TableViewProxy superView = view2.getSuperView();
		if(superView != null){
			this.appendStringWithSpace(forInsert, "UNDER");
			appendStringWithSpace(forInsert,storageDesign.getFormatedLongNameDDL(superView));
		}else{
		
			String schemaElement = view2.getXmlSchemaElement();
			if(!"".equalsIgnoreCase(schemaElement)){
				String schemaUrl = view2.getXmlSchemaUrl();
				if(!"".equalsIgnoreCase(schemaUrl)){
					appendStringWithSpace(forInsert, "XMLSCHEMA");
					forInsert.append('"').append(schemaUrl).append('"').append(' ');
				}
			
				appendStringWithSpace(forInsert, "ELEMENT");
				forInsert.append('"').append(schemaElement).append('"').append(' ');
			}
			appendStringWithSpace(forInsert, "WITH");
			appendStringWithSpace(forInsert, "OBJECT");
			appendStringWithSpace(forInsert, "IDENTIFIER");
			
			
			if(view2.getOidAttributes()!=null && !"".equalsIgnoreCase(view2.getOidAttributes())){
				appendStringWithSpace(forInsert, '(');
				appendStringWithSpace(forInsert, view2.getOidAttributes());
				appendStringWithSpace(forInsert, ')');
			}else{
				appendStringWithSpace(forInsert, "DEFAULT");
			}	
		}
		
		return forInsert.toString();
	}
	
	private void appendWith(StringBuffer buffer, TableViewProxyOracle viewProxy){
		
		if ("YES".equalsIgnoreCase(viewProxy.getReadOnly())) {
			// find "WITH READ ONLY" string in buffer
			if(buffer.indexOf("WITH READ ONLY") == -1){
				buffer.append(NEWLINE).append("    ");
				buffer.append("WITH READ ONLY");
			}
		}else{
			if (viewProxy.getCheckOption()){
				if(viewProxy.getDefinition()!=null && viewProxy.getDefinition().trim().length()!=0){
					// find "WITH CHECK OPTION" string in buffer
					int withCheckOptionIndex= buffer.lastIndexOf("WITH CHECK OPTION");
								
					if(withCheckOptionIndex == -1){
						buffer.append(NEWLINE).append("    ");
						this.appendStringWithSpace(buffer, "WITH CHECK OPTION");
					}
					
					if (!"".equalsIgnoreCase(viewProxy.getCheckOptionName())){
						int constraintIndex = buffer.lastIndexOf("CONSTRAINT ");
						if(constraintIndex>withCheckOptionIndex && withCheckOptionIndex>-1){
							// remove previous constraint name if exists
							buffer.delete(constraintIndex,buffer.length());
						}
						
						buffer.append("CONSTRAINT ").append(viewProxy.getCheckOptionName());
					}
				}
			}
		}
	}
	
	
	private void appendPermissions(StringBuffer oldbuffer, TableViewProxyOracle viewProxy, boolean prettyPrint){
		StringBuffer buffer=new StringBuffer();
			
		String advancedComments = "";
		
		PermissionsSetOracle permissionsSet = ((StorageDesignOracle) storageDesign).getPermissionsSet();
		for (Iterator it = permissionsSet.iterator(); it.hasNext();) {
			PermissionsOraclev9i permissions = (PermissionsOraclev9i) it.next();
			if (permissions.getView()!=null && permissions.getView().equals(viewProxy)) {
				if(!permissions.getPrivileges().equalsIgnoreCase("")){	
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendStringWithSpace(buffer, permissions.getPrivileges());
			
					appendObject(buffer, permissions);
					appendTo(buffer, permissions, storageDesign);
					appendHierrarchyOption(buffer,permissions);
					
					advancedComments = "GRANT ON "+ getPermissionsON(permissions)+
										" TO "+ getPermissionsTO(permissions);
					
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);	
					appendToBuffer(oldbuffer, buffer, advancedComments);
				}
			}
			if (permissions.getView()!= null && permissions.getView().equals(viewProxy)){
				if(!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")){
					appendNewLine(buffer, prettyPrint, 0);
					appendNewLine(buffer, prettyPrint, 0);
					appendComment(buffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendStringWithSpace(buffer, permissions.getPrivilegesWithGrantOption());
					
					appendObject(buffer, permissions);
					appendTo(buffer, permissions, storageDesign);
					appendHierrarchyOption(buffer,permissions);
					appendGrantOption(buffer, permissions);
					
					advancedComments = "GRANT ON "+ getPermissionsON(permissions)+
										" TO "+ getPermissionsTO(permissions);
					
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					
					appendToBuffer(oldbuffer, buffer, advancedComments);
					
				}
			}
		}
	}
	
	
	private void appendObject(StringBuffer buffer, PermissionsOraclev9i permissions){
		if(permissions.getView() != null){
			buffer.append(NEWLINE);
			this.appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(permissions.getView()));
		}
	}
	
	private void appendGrantOption(StringBuffer buffer, PermissionsOraclev9i permissions){
		if(permissions.getRole()==null){
			appendStringWithSpace(buffer, "WITH GRANT OPTION");	
		}
	}

	private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev9i permissions){
		
		if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())){
			buffer.append(NEWLINE);
			appendStringWithSpace(buffer,"WITH HIERARCHY OPTION");
		}
	}
	
	@Override
	public boolean canHandle(Object object) {
		if (((CompareObjectSelection)object).getObject() instanceof TableView){
			return true;
		}
		return false;
	}
	
	private String getPermissionsTO(PermissionsOraclev9i permissions) {
		if (permissions.getUser() != null) {
			return permissions.getUser().getLongName();
		} else if (permissions.getRole() != null) {
			return permissions.getRole().getLongName();
		}

		return "";
	}
	
	private String getPermissionsON(PermissionsOraclev9i permissions) {

		if (permissions.getTable() != null) {
			return permissions.getTable().getLongName();
		} else if (permissions.getView() != null) {
			return permissions.getView().getLongName();
		} else if (permissions.getSequence() != null) {
			return permissions.getSequence().getLongName();
		} else if (permissions.getSnapshot() != null) {
			return permissions.getSnapshot().getLongName();
		} else if (permissions.getProc() != null) {
			return permissions.getProc().getLongName();
		} else if (permissions.getDirectoryOracle() != null) {
			return permissions.getDirectoryOracle().getLongName();
		} else if (permissions.getStructuredTypeOracle() != null) {
			return permissions.getStructuredTypeOracle().getLongName();
		} else if (permissions.getCollectionTypeOracle() != null) {
			return permissions.getCollectionTypeOracle().getLongName();
		} else if (permissions.getExternalTableOracle() != null) {
			return permissions.getExternalTableOracle().getLongName();
		}
		
		return "";
	}
	
}
