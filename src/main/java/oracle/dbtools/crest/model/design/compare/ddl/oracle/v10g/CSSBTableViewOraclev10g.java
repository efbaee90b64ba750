package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBFKOraclev10g;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PermissionsOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableViewProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;

public class CSSBTableViewOraclev10g extends AbstractCSSBOracle{

	private StorageDesign storageDesign=null;

	@Override

	protected void doAppend(StringBuffer oldbuffer,Object object,boolean prettyPrint) {
		
		StringBuffer buffer=new StringBuffer();
		CompareObjectSelection viewsel = (CompareObjectSelection)object;
		TableView view= null;
		TableViewProxyOraclev10g proxy=null;
		
		if((((CompareObjectSelection)object).getObject()) instanceof TableView ){
			
			view = (TableView)((CompareObjectSelection)object).getObject();
			Design design = view.getDesign();
			RDBMSSite site = view.getSelectedRDBMSSite();
			
			if (design.getStorageDesign(site) instanceof StorageDesignOraclev10g){
				storageDesign=design.getStorageDesign(site);
				proxy=(TableViewProxyOraclev10g)storageDesign.getProxy(view);
			}
			
		}
		else if((((CompareObjectSelection)object).getObject()) instanceof TableViewProxyOraclev10g ){
			proxy = (TableViewProxyOraclev10g)((CompareObjectSelection)object).getObject();
			view = (TableView)proxy.getObject();
			storageDesign=proxy.getStorageDesign();
		}	
		
		Map pmap = getPropertiesMap((CompareObjectSelection)object);
		
		boolean hasComments = false;
		String comments = null;
		if(pmap.containsKey(PropertiesComparator.COMMENT_IN_RDBMS)){
			hasComments = true;
			EngPropertyHolder ph = (EngPropertyHolder)pmap.remove(PropertiesComparator.COMMENT_IN_RDBMS);
			if (ph != null) {
				comments = ph.getLeftValue();
				ph.setModified(false);
				ph.setSelected(false);
			}
		}		

		if (viewsel.canBeRename()) {

			if (proxy!=null){
				//find foreign keys constraint 
				
					StorageDesignOracle tStorageDesign = null;
					List<MOHTableOracle.FKTemp> flist = new ArrayList<MOHTableOracle.FKTemp>();
					CompareObjectSelection tviewsel = viewsel.getCorrespondentNode();
					TableView tview = null;
					if (tviewsel != null) {
						tview = (TableView) tviewsel.getObject();
					}
					List list = null;
					Map map = new HashMap();
					if (tview != null) {
						tStorageDesign = (StorageDesignOracle)getStorageDesign(tview);
						list = tview.getPK_UKList();

						ModelIdObjectSelection mtsel = tviewsel.getChildByType("PK_UK_Indexes");

						Iterator itm = mtsel.getChilds().iterator();
						while (itm.hasNext()) {
							ModelIdObjectSelection ms = (ModelIdObjectSelection) itm.next();
							if (ms != null && ms.getObject() instanceof KeyObject) {
								KeyObject tind = (KeyObject) ms.getObject();
								if (tind != null) {
									ModelIdObjectSelection ssel = ms
											.getCorrespondentObjectSelection();
									if (ssel != null && ssel.getObject() instanceof KeyObject) {
										KeyObject sind = (KeyObject) ssel.getObject();
										if (sind != null && sind.getElementsCollection().size() == tind.getElementsCollection().size()) {
											map.put(tind, sind);
										} else {
											list.remove(tind);
										}
									} else {
										list.remove(tind);
									}
								}
							}
						}
						flist = getFKDescriptorsForRestoreFKs(list, map,tStorageDesign, tview, false);
						//Drop view
						if(flist.size()>0){
							StringBuffer dropbuffer=new StringBuffer();
						    	//Drop view 
							    	appendStringWithSpace(dropbuffer, "DROP");
							    	appendStringWithSpace(dropbuffer,"VIEW");
							        //Name
							    	appendStringWithSpace(dropbuffer,tStorageDesign.getFormatedLongNameDDL(tview));
							    	String advancedComment=dropbuffer.toString();
							    	appendStringWithSpace(dropbuffer,"CASCADE CONSTRAINTS");
							    	appendToBuffer (oldbuffer,dropbuffer,advancedComment);
							    	appendNewLine (dropbuffer,prettyPrint,0);
							    	
							    	appendLineFinisher(dropbuffer, prettyPrint);
									appendToBuffer (oldbuffer,dropbuffer,advancedComment);
							getStatus().incrementDropView();
						}	
								
					}else
						tStorageDesign = (StorageDesignOracle)storageDesign;
				
				if (proxy.isCommentChanged()){
					appendComment(oldbuffer, proxy);
				}
				else{
					appendComment(oldbuffer, view);
				}
				//Create using the stored definition
				String stmt;
				if (view.getBasedOnStructuredType()!=null){
					stmt = view.getUserDefinedSQL();
				}
				else{
	                stmt = proxy.getDefinition();
				} 
	                stmt=(stmt==null) ? "" : stmt.trim();  
	                if (stmt.endsWith(";")){
	                	stmt=stmt.substring(0,stmt.length()-1).trim();
	                } 
	                if (!"".equalsIgnoreCase(stmt)){ 
		                
		        		String createViewPart = "";
		        		boolean includesColumnList = false;
		                
		                if (Token.getFirstToken(stmt).equalsIgnoreCase("CREATE")) {
		                                int index = stmt.toUpperCase().indexOf("VIEW");
		                                if (index > -1) {
		                                	createViewPart = stmt.substring(0, index + 4);
		                                    stmt = stmt.substring(index + 4).trim();
		                                    
		                                    String stmtWithoutNL = stmt.replaceAll("[\t\n\f\r\u000B]+", " ");
		                                    
		                                    String oldViewName = Token.getFirstName(stmtWithoutNL, '"', '"');
		                                    
		                                    int bracketIndex = oldViewName.indexOf('(');
		                                    if (bracketIndex > -1) {
		                                          oldViewName = oldViewName.substring(0, bracketIndex);
		                                    }
		                                     
		                                    int dotIndex = oldViewName.indexOf('.');
		                                    if (dotIndex > -1) {
		                                           oldViewName = oldViewName.substring(dotIndex + 1);
		                                    }
		                                                     
		                                    int viewNameIndex = stmt.indexOf(oldViewName, dotIndex);
		                                    if (viewNameIndex > -1) {
		                                    	stmt = stmt.substring(viewNameIndex + oldViewName.length());
		                                                     
		                                        if (stmt.startsWith("\"")) {
		                                        	stmt = stmt.substring(1);
		                                        }
		                                    }
		                                    stmt = stmt.trim();
		                                    if (stmt.toUpperCase().startsWith("AS")) {
		                                    	stmt = stmt.substring(2).trim();
		                                    }
		                                    else if(stmt.startsWith("(")){
		                                    	includesColumnList = true;
		                                    }
		                                    
		                        }
		                }
		        		String beforeView;
		        		if ("YES".equalsIgnoreCase(proxy.getForce())) {
		        			beforeView= "CREATE OR REPLACE FORCE";
		        		} 
		        		else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
		        			beforeView=  "CREATE OR REPLACE NOFORCE";
		        		}
		        		else{
		        			beforeView=  "CREATE OR REPLACE";
		        		}

		        		if ("YES".equalsIgnoreCase(proxy.getEditioning()) && (storageDesign instanceof StorageDesignOraclev11g)){
			        		beforeView += " EDITIONING";
			        	}
		        		
		        		if (!Token.startsWithString(createViewPart,beforeView)) {
		        			createViewPart =  beforeView + " VIEW";
		        		}

		        		ModelIDObject viewObject;
		        		if (this.storageDesign.isOpen()){
		        			viewObject = proxy;
		        		}
		        		else{
		        			viewObject = view;
		        		}

		        		createViewPart= createViewPart+" "+storageDesign.getFormatedLongNameDDL(viewObject);
		        		
		        		if (view.getBasedOnStructuredType()!=null){
		        			if (stmt.toUpperCase().startsWith("OF")){
		        				createViewPart = createViewPart+NEWLINE+" "+stmt;
		        				stmt = "";
		        			}
		        			else{
		        				createViewPart = createViewPart+appendStructuredType(proxy);
		        			}
		                			
		                }
		        		
						boolean noStatementPart = stmt.equals("");
		        		if ( noStatementPart ) {
		        			stmt = createViewPart;
		        		} else  {
		        	        if(includesColumnList){
		        	        	stmt = createViewPart+" "+stmt;
		        	        }
		        	        else{
		        	        	String columnList = getColumnList(view,true);
		        	        	stmt = createViewPart+" "+columnList+" AS"+NEWLINE+stmt;
		        	        }
		        		}
		                
						appendBeforeCreateScript(oldbuffer, prettyPrint, view);
	                    appendStringWithSpace (buffer,stmt);
	                    appendWith(buffer,proxy);
	                    appendToBuffer (oldbuffer,buffer,createViewPart);
	                    appendNewLine (buffer,prettyPrint,0);
	                    appendLineFinisher (buffer,prettyPrint);
	                    appendToBuffer (oldbuffer,buffer,createViewPart);
	                    getStatus().incrementCreateView();
	                    
	    				appendPKDefinition (oldbuffer,view,proxy,prettyPrint);
	    				appendUniqueDefinition (oldbuffer,view,proxy,prettyPrint);
						appendAfterCreateScript(oldbuffer, prettyPrint, view);
	    				if (proxy.getDesign().getSettings().isGenerateCommentsInRDBMS()){
	    					appendViewCommentOn(storageDesign,oldbuffer,view,proxy,prettyPrint);
	    				}
						SSBFKOraclev10g.appendFK_DDL(oldbuffer, flist, tStorageDesign, getStatus());
						if (flist.size() > 0) {
							// for permission get the proxy...
							appendPermissions(oldbuffer, proxy, prettyPrint);
						}

	                }else{
	                    appendStringWithSpace(oldbuffer,"--  ERROR: Invalid View "+view.getName()+" with empty body");
	                    getStatus().incrementErrors();
	                }
			}
		}
		// Only comment changes of the view and its columns
		else{
			
			if (hasComments){
				
				if (comments!=null && comments != null){
			    	appendNewLine (buffer,prettyPrint,0);
			    	appendStringWithSpace(buffer, "COMMENT ON");
					// Type
					appendStringWithSpace(buffer, "TABLE");
					// Name
					appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(view));
					String advancedComment=buffer.toString();
					appendStringWithSpace(buffer, "IS");
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, '\'');
					appendString(buffer, replaceSingleQuote(comments));
					appendStringWithSpace(buffer, '\'');
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendNewLine(buffer, prettyPrint, 0);
					appendLineFinisher(buffer, prettyPrint);
					appendToBuffer (oldbuffer,buffer,advancedComment);
					
				}
				
			}
			
			ModelIdObjectSelection sel= viewsel.getChildByType("Columns");
			
			Iterator its = sel.getChilds().iterator();
			
			while (its.hasNext()) {

				CompareObjectSelection csel = (CompareObjectSelection) its.next();
				
				ModelIDObject col=csel.getObject();
				
				EngPropertyHolder phc = csel.getPropertiesComparator().getPropertyHolderByName(PropertiesComparator.COMMENT_IN_RDBMS);
				
				if (col!=null && phc!=null && phc.isSelected() && phc.isModified()){
					
			        
					comments = phc.getLeftValue();

			    	appendNewLine (buffer,prettyPrint,0);
			    	appendStringWithSpace(buffer, "COMMENT ON");
					// Type
					appendStringWithSpace(buffer, "COLUMN");
					// Name
					appendString(buffer, this.storageDesign.getFormatedLongNameDDL(view));
					appendString(buffer, '.');
					appendStringWithSpace(buffer,this.storageDesign.getFormatedName(col));
					//Store
					String advancedComment=buffer.toString();
					appendStringWithSpace(buffer, "IS");
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, '\'');
					appendString(buffer, replaceSingleQuote(comments));
					appendStringWithSpace(buffer, '\'');
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendNewLine(buffer, prettyPrint, 0);
					appendLineFinisher(buffer, prettyPrint);
					appendToBuffer (oldbuffer,buffer,advancedComment);
					
				}
				
			}
						
		}

	}

	private String appendStructuredType(TableViewProxyOraclev10g view) {
		StringBuffer forInsert = new StringBuffer();
		
		appendStringWithSpace(forInsert, "\n");
		// OF
		appendStringWithSpace(forInsert, "OF");
		// name
		StructuredTypeProxy stp = (StructuredTypeProxy) this.storageDesign.getStructuredTypeProxySet().getProxy(((TableView)view.getObject()).getBasedOnStructuredType().getObjectID());
		appendStringWithSpace(forInsert,this.storageDesign.getFormatedLongNameDDL(stp));
		// UNDER
		TableViewProxy superView = view.getSuperView();
		if (superView!=null){
			appendStringWithSpace(forInsert, "UNDER");
			appendStringWithSpace(forInsert,this.storageDesign.getFormatedLongNameDDL(superView));
		}
		else{
			String schemaElement = view.getXmlSchemaElement();
			if (!"".equalsIgnoreCase(schemaElement)){
				String schemaUrl = view.getXmlSchemaUrl();
				if (!"".equalsIgnoreCase(schemaUrl)){
					appendStringWithSpace(forInsert, "XMLSCHEMA");
					forInsert.append('"').append(schemaUrl).append('"').append(' ');
				}
				appendStringWithSpace(forInsert, "ELEMENT");
				forInsert.append('"').append(schemaElement).append('"').append(' ');
			}
			//	WITH OBJECT IDENTIFIER DEFAULT
			appendStringWithSpace(forInsert, "WITH");
			appendStringWithSpace(forInsert, "OBJECT");
			appendStringWithSpace(forInsert, "IDENTIFIER");
			if (view.getOidAttributes()==null || "".equalsIgnoreCase(view.getOidAttributes())){
				appendStringWithSpace(forInsert, "DEFAULT");
			}
			else{
				appendStringWithSpace(forInsert, '(');
				appendStringWithSpace(forInsert, view.getOidAttributes());
				appendStringWithSpace(forInsert, ')');
			}
		}
		return forInsert.toString();
	}

	private void appendWith(StringBuffer buffer,TableViewProxyOraclev10g viewProxy) {
		if ("YES".equalsIgnoreCase(viewProxy.getReadOnly())) {
			if (buffer.indexOf("WITH READ ONLY")==-1){
				buffer.append(NEWLINE).append("    ");
				buffer.append("WITH READ ONLY");
			}
		} else if (viewProxy.getCheckOption()
				&& viewProxy.getDefinition() != null
				&& viewProxy.getDefinition().trim().length() != 0) {
			int withCheckOptionIndex = buffer.lastIndexOf("WITH CHECK OPTION");
			if (withCheckOptionIndex==-1){
				buffer.append(NEWLINE).append("    ");
				appendStringWithSpace(buffer, "WITH CHECK OPTION");
			}
			if (!"".equalsIgnoreCase(viewProxy.getCheckOptionName())) {
				int constraintIndex = buffer.lastIndexOf("CONSTRAINT ");
				if (constraintIndex > withCheckOptionIndex && withCheckOptionIndex > -1 ) {
					buffer.delete(constraintIndex, buffer.length());
				}
				buffer.append("CONSTRAINT ").append(viewProxy.getCheckOptionName());									
			}

		} 												
	}
	
	private void appendPermissions(StringBuffer oldbuffer,TableViewProxyOraclev10g viewProxy,boolean prettyPrint){
		 StringBuffer buffer = new StringBuffer();
		 String advancedComments = "";

		PermissionsSetOracle permissionsSet = ((StorageDesignOracle)this.storageDesign).getPermissionsSet();
		Iterator it = permissionsSet.iterator();
		
		while (it.hasNext()) {
			PermissionsOraclev10g permissions = (PermissionsOraclev10g)it.next();
			
			if (permissions.getView() != null 
					&& permissions.getView().equals(viewProxy) 
					&& !permissions.getPrivileges().equalsIgnoreCase("")) {
		    		appendNewLine(oldbuffer, prettyPrint, 0);
		    		appendComment(oldbuffer, permissions);
		    		
		    	 	appendStringWithSpace (buffer,"GRANT");
		        	appendStringWithSpace (buffer,permissions.getPrivileges());
		        	appendObject (buffer,permissions);
		        	appendTo (buffer,permissions,this.storageDesign);
		        	appendHierrarchyOption(buffer,permissions);
					advancedComments = "GRANT ON" + " " +getPermissionsON(permissions)+" "+"TO"+" "+getPermissionsTO(permissions);
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendToBuffer(oldbuffer, buffer, advancedComments);
			  }
			if (permissions.getView() != null && permissions.getView().equals(viewProxy) && 
    				!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("") ) {
    			appendNewLine(buffer,prettyPrint,0);
    			appendComment(buffer,permissions);
    			
    			appendStringWithSpace (buffer,"GRANT");
    			appendStringWithSpace (buffer,permissions.getPrivilegesWithGrantOption());
    			appendObject (buffer,permissions);
    			appendTo (buffer,permissions,this.storageDesign);
    			appendHierrarchyOption(buffer,permissions);
    			appendGrantOption(buffer,permissions);
    			advancedComments = "GRANT ON" + " " +getPermissionsON(permissions)+" "+"TO"+" "+getPermissionsTO(permissions);
    			appendToBuffer(oldbuffer, buffer, advancedComments);
    			appendNewLine(buffer, prettyPrint, 0);
				buffer.append(';');
				appendToBuffer(oldbuffer, buffer, advancedComments);
    		}
		}

	}
	
    private void appendObject(StringBuffer buffer,PermissionsOraclev10g permissions) {
				
				if ((permissions.getView()) != null) {
					buffer.append(NEWLINE);
					appendStringWithSpace (buffer,"ON");
					appendStringWithSpace (buffer,this.storageDesign.getFormatedLongNameDDL(permissions.getView()));
				}
    }
     
    private void appendGrantOption(StringBuffer buffer,PermissionsOraclev10g permissions){
    	
    	if (permissions.getRole() == null) { 
    		appendStringWithSpace (buffer,"WITH GRANT OPTION");
    	} 		
    }
    
    
	private void appendHierrarchyOption (StringBuffer buffer,PermissionsOraclev10g permissions){
		
    	if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())) { 
			buffer.append(NEWLINE);	
			appendStringWithSpace (buffer,"WITH HIERARCHY OPTION");
    	}
	}
	
	private void appendPKDefinition (StringBuffer oldbuffer,TableView view,TableViewProxyOraclev10g viewProxy,boolean prettyPrint){
        KeyObject pk = view.getPK();
        
        if(pk!=null && pk.isMarkedGenerate()){
        String columns =pk.getColumnsAsString(this.storageDesign);    
        
        if(!"".equalsIgnoreCase(columns)){  
            	appendNewLine (oldbuffer,prettyPrint,0);
		// if  primary key has comment	
				if (!"".equalsIgnoreCase(pk.getComment())){
		                //    Key
					appendComment(oldbuffer,pk);
				}  
				int maxConstraintNameLength = viewProxy.getMaxConstraintNameLength();
				String pkName = pk.getName();
				if (pkName.length() > maxConstraintNameLength) {  	  	
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendStringWithSpace(oldbuffer,
							"--  ERROR: PK name length exceeds maximum allowed length(" +maxConstraintNameLength+ ")");
					appendNewLine(oldbuffer, prettyPrint, 0);
					getStatus().incrementErrors();
				}
				StringBuffer buffer=new StringBuffer();
				//Alter View 
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "VIEW");
				//Name
				appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(view));
				appendNewLine(buffer, prettyPrint, 1);
		
				appendStringWithSpace(buffer, "ADD");
				
				if (!pkName.startsWith("SYS_")) {
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer,this.storageDesign.getFormatedName(pk));
				}
				String advancedComment = buffer.toString();
				appendStringWithSpace(buffer, "PRIMARY KEY");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, columns);
				appendStringWithSpace(buffer, ')');
				appendStringWithSpace(buffer, "DISABLE");
				appendToBuffer(oldbuffer, buffer, advancedComment);
				appendLineFinisher(buffer, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);
				appendToBuffer(oldbuffer, buffer, advancedComment);
				getStatus().incrementAlterView();

        	}

        }

    }

	private void appendUniqueDefinition (StringBuffer oldbuffer,TableView view,TableViewProxyOraclev10g viewProxy,boolean prettyPrint){
        List list=view.getUniqueKeysList();
        Iterator it=list.iterator();

        while (it.hasNext()) {
            KeyObject unique=(KeyObject)it.next();
            if(unique.isMarkedGenerate()){

			    	appendNewLine (oldbuffer,prettyPrint,0);
			// if  unique key has comment	
					if (!"".equalsIgnoreCase(unique.getComment())){
			                //    Key
						appendComment(oldbuffer,unique);

			         } 
					int maxConstraintNameLength = viewProxy.getMaxConstraintNameLength();
					String uniqueName = unique.getName();
					if (uniqueName.length() > maxConstraintNameLength) {  	  	
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer,
								"--  ERROR: UK name length exceeds maximum allowed length(" +maxConstraintNameLength+ ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						getStatus().incrementErrors();
					}
					StringBuffer buffer=new StringBuffer();
					//Alter View 
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "VIEW");
					//Name
					appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(view));
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					
					if (!uniqueName.startsWith("SYS_")) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer,this.storageDesign.getFormatedName(unique));
					}
					String advancedComment = buffer.toString();
					appendStringWithSpace(buffer, "UNIQUE");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, unique.getColumnsAsString(this.storageDesign));
					appendStringWithSpace(buffer, ')');
					appendStringWithSpace(buffer, "DISABLE");
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendLineFinisher(buffer, prettyPrint);
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComment);
					getStatus().incrementAlterView();

            }

        }

    }

	@Override
	public boolean canHandle(Object object){
		
		if((((CompareObjectSelection)object).getObject()) instanceof TableView)
			return true;
		else 
			return false;
	}

	private String getPermissionsTO(PermissionsOraclev10g permissions) {
		
		if (permissions.getUser() != null) {
			return permissions.getUser().getLongName();
		}
		if (permissions.getRole() != null) {
			return permissions.getRole().getLongName();
		}
		return "";
	}	
	
	private Map getPropertiesMap(CompareObjectSelection obj) {
		Map propMap = new TreeMap();
		
		Iterator it = obj.getPropertiesComparator().getPropertiesList().iterator();
		while( it.hasNext()){
			EngPropertyHolder ph = (EngPropertyHolder)it.next();
			if (ph.isSelected() && ph.isModified() && ph.isDDLHolder() 
					&& !ph.isFiltered()){
				propMap.put(ph.getName(), ph);
				}
		}
		
		return propMap;
	}
	
	private String getPermissionsON(PermissionsOraclev10g permissions) {
		
		if (permissions.getTable() != null) {
			return permissions.getTable().getLongName();
		}
		if (permissions.getView() != null) {
			return (		permissions.getView()).getLongName();
		}
		if (permissions.getSequence() != null) {
			return ((		permissions.getSequence()).getLongName());
		} 
		if (permissions.getSnapshot() != null) {
			return (		permissions.getSnapshot()).getLongName();
		} 
		if (permissions.getProc() != null) {
			return ((		permissions.getProc()).getLongName());
		}
		if (permissions.getDirectoryOracle() != null) {
			return (		permissions.getDirectoryOracle()).getLongName();
		}			
		if (permissions.getStructuredTypeOracle() != null) {
			return (		permissions.getStructuredTypeOracle()).getLongName();
		}
		if (permissions.getCollectionTypeOracle() != null) {
			return (		permissions.getCollectionTypeOracle()).getLongName();
		}
		if (permissions.getExternalTableOracle() != null) {
			return (		permissions.getExternalTableOracle()).getLongName();
		}		
		return "";
	}
	
}
