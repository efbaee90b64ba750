package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PermissionsOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableViewProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 *
 * Oracle v10g Supported Syntax for SQL Object View
 *
 * Generation of View.
 * Generation of Primary Key for View.
 * Generation of Unique Key for View.
 *
 */

public class SSBViewOraclev10g extends AbstractSSBOracle {
    private StorageDesign storageDesign;

    /**
     * Checks if DDL for supplied object can be handled by this class
     *
     * @param object to check
     * @return true if object can be handled
     */
    @Override
    public boolean canHandle(Object object) {
        return ((object instanceof TableView) || (object instanceof TableViewProxyOraclev10g));
    }

    /**
     * Appends to the supplied buffer DDL statements for view
     *
     * @param oldbuffer to append to
     * @param object to generate DDL for
     * @param prettyPrint is true to indicate that DDL will be formatted
     */
    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();

        TableView view = null;
        TableViewProxyOraclev10g proxy = null;
        boolean createOnly = false;
        boolean generateView = false;

        if (object instanceof TableView) {

            view = (TableView)object;
            createOnly = view.isCreateOnly();
            RelationalDesign rd = (RelationalDesign)view.getDesignPart();
            RDBMSSite site = rd.getSelectedRDBMSSite();
            if(rd.getStorageDesign(site) instanceof StorageDesignOraclev10g) {
            	storageDesign = rd.getStorageDesign(site);
            	proxy = (TableViewProxyOraclev10g)(storageDesign.getProxy(view));
            }
            generateView = view.isMarkedGenerate();

        } else {

            proxy = (TableViewProxyOraclev10g)object;
            view = (TableView)proxy.getObject();
            createOnly = view.isCreateOnly();
            storageDesign = proxy.getStorageDesign();
            generateView = proxy.isMarkedGenerate();
        }
        if(!view.isValidSQL()) {
        	appendStringWithSpace(oldbuffer, "--  ERROR: Invalid View " + view.getName());
        	incrementErrors();
       		appendNewLine(oldbuffer, prettyPrint, 0);
       		appendNewLine(oldbuffer, prettyPrint, 0);
       		return;
        	
        }
        if (proxy != null) {
            String stmt;
            if(view.isBST() ) {
                stmt = view.getUserDefinedSQL();
            } else {
                stmt = proxy.getDefinition();
            }
            stmt = stmt.trim();
            /* If the view definition ends with ";", then remove the trailing ";", since a view definition can't 
             * end with a semicolon.
             */    
            if (stmt.endsWith(";")) {
            	stmt = stmt.substring(0, stmt.length()-1).trim();
            }
            if (!"".equalsIgnoreCase(stmt)) {
                if (generateView) {
                    // Generate Comment
                    if (proxy.isCommentChanged()) {
                        appendComment(oldbuffer, proxy);
                    } else {
                        appendComment(oldbuffer, view);
                    }


                    String createViewPart = "";
                    boolean includesColumnList = false;
                    if (Token.getFirstToken(stmt).equalsIgnoreCase("CREATE")) {
                        int index = StringUtilities.indexOf(stmt, "VIEW");
                        if (index > -1) {
                            //it means the view definition is saved from RDBMS
                            createViewPart = stmt.substring(0, index + 4);
                            stmt = stmt.substring(index + 4).trim();
                            String stmtWithoutNL = stmt.replaceAll("[\t\n\f\r\u000B]+", " ");
                            String oldViewName = Token.getFirstName(stmtWithoutNL, '"', '"');
                            int bracketIndex = oldViewName.indexOf('(');
                            if (bracketIndex > -1) {
                                //the view is defined together with column list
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
                            if (stmt.toUpperCase(Locale.ROOT).startsWith("AS")) {
                                stmt = stmt.substring(2).trim();
                            } else if (stmt.startsWith("(")){
                                includesColumnList = true;
                            }
                        }
                    }

                    //create or replace FORCE definition     
                    String beforeView;
                    if ("YES".equalsIgnoreCase(proxy.getForce())) {
                        if (createOnly) {
                            beforeView = "CREATE FORCE";
                        } else {
                            beforeView = "CREATE OR REPLACE FORCE";  
                        }
                    } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        if (createOnly) {
                            beforeView = "CREATE NOFORCE";
                        } else {
                            beforeView = "CREATE OR REPLACE NOFORCE";                     
                        }
                    } else if (createOnly) {
                        beforeView = "CREATE";
                    } else {
                        beforeView = "CREATE OR REPLACE";                     
                    }
                    if ("YES".equalsIgnoreCase(proxy.getEditioning()) &&
                        storageDesign instanceof StorageDesignOraclev11g) {
                        beforeView += " EDITIONING";
                    }
                    if(!Token.startsWithString(createViewPart, beforeView)) {
                        createViewPart = beforeView + " VIEW";
                    }
                    
                    //create formatted view name
                    ModelIDObject viewObject;
                    if (storageDesign.isOpen()) {
                        viewObject = proxy;
                    } else {
                        viewObject = view;
                    }
                    createViewPart = createViewPart + " " + storageDesign.getFormatedLongNameDDL(viewObject);

                    if (view.isBST()) {
                        if (stmt.toUpperCase(Locale.ROOT).startsWith("OF")) {
                            createViewPart = createViewPart + NEWLINE + " " + stmt;
                            stmt = "";
                        } else {
                            createViewPart = createViewPart + appendStructuredType(view, proxy);
                        }
                    }
                    if (stmt.equals("")) {
                        stmt = createViewPart;
                    } else {
                        if  (includesColumnList) {
                            //view definition is saved from db, no column list added
                            stmt = createViewPart + " " + stmt;
                        } else {
                            //put back the column list as in the create script definition
                            String columnList =  getColumnList(view);
                            stmt = createViewPart + " " + columnList + " AS" + NEWLINE + stmt;
                        }
                    }
                    appendBeforeCreateScript(oldbuffer, prettyPrint, view);
                    appendPrompt(buffer, proxy, "VIEW");
                    appendStringWithSpace(buffer, stmt);

                    appendWith(buffer, proxy);
                    appendToBuffer(oldbuffer, buffer, createViewPart);
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendLineFinisher(buffer, prettyPrint);

                    appendToBuffer(oldbuffer, buffer, createViewPart);

                    appendNewLine(oldbuffer, prettyPrint, 0);
                    incrementCreateView();
                    appendAfterCreateScript(oldbuffer, prettyPrint, view);

                    if (view.getDesign().getSettings().isGenerateCommentsInRDBMS()) {
                        appendViewCommentOn(storageDesign, oldbuffer, view, proxy, prettyPrint);
                    }
                    appendPermissions(oldbuffer, proxy, prettyPrint);

                }
            }
            else {
            	appendStringWithSpace(oldbuffer, "--  ERROR: Invalid View " + view.getName() + " with empty body");
            	incrementErrors();
            }

            appendNewLine(oldbuffer, prettyPrint, 0);
        }
    }
    
    private String appendStructuredType(TableView view, TableViewProxyOraclev10g viewProxy) {
        StringBuffer forInsert = new StringBuffer();
        appendStringWithSpace(forInsert, NEWLINE);
        appendStringWithSpace(forInsert, "OF");

        StructuredType structuredType = view.getBasedOnStructuredType();
        if (structuredType != null) {
            StructuredTypeProxy stp = (StructuredTypeProxy) 
                storageDesign.getStructuredTypeProxySet().getProxy(structuredType.getObjectID());
            
            appendStringWithSpace(forInsert,
                                  storageDesign.getFormatedLongNameDDL(stp));
        } else {
            String structTypeName = view.getBasedOnStructuredTypeLongName();
            if (!view.getDesign().getSettings().isIncludeSchemaInDDL()) {
                structTypeName = 
                        structTypeName.substring(structTypeName.indexOf('.')+1);
            }
            appendStringWithSpace(forInsert, 
                                  storageDesign.getFormatedName(structTypeName));
        }

        TableViewProxy superView = viewProxy.getSuperView();
        if (superView != null) {
            appendStringWithSpace(forInsert, "UNDER");
            appendStringWithSpace(forInsert, 
                                  storageDesign.getFormatedLongNameDDL(superView));
        } else {
            String schemaElement = viewProxy.getXmlSchemaElement();
            if (!"".equalsIgnoreCase(schemaElement)) {
                String schemaUrl = viewProxy.getXmlSchemaUrl();
                if (!"".equalsIgnoreCase(schemaUrl)) {
                    appendStringWithSpace(forInsert, "XMLSCHEMA");
                    forInsert.append('"').append(schemaUrl).append('"').
                            append(' ');
                }
                appendStringWithSpace(forInsert, "ELEMENT");
                forInsert.append('"').
                        append(schemaElement).append('"').append(' ');
            }
            appendStringWithSpace(forInsert, "WITH");
            appendStringWithSpace(forInsert, "OBJECT");
            appendStringWithSpace(forInsert, "IDENTIFIER");
            String oidAttributes = viewProxy.getOidAttributes();
            if (oidAttributes == null || oidAttributes.isEmpty()) {
                appendStringWithSpace(forInsert, "DEFAULT");
            }  else {
                appendStringWithSpace(forInsert, '(');
                appendOidAttributes(forInsert, oidAttributes);
                appendStringWithSpace(forInsert, ')');
            }
        }

        return forInsert.toString();
    }
    
    private void appendOidAttributes(StringBuffer buff, String attrs) {
        // the attributes can be functions like func(a, b, c), so process them accordingly 
        StringTokenizer tokenizer = new StringTokenizer(attrs, ",");
        String attr = null;
        int attrNum = 0;
        while (tokenizer.hasMoreTokens()) {
            attr = tokenizer.nextToken().trim();
            StringBuffer attrBuff = new StringBuffer(attr);
            while (tokenizer.hasMoreTokens() &&  
                   Token.tokenNumber(attr, "(") > Token.tokenNumber(attr, ")")) {
                 // we need to build the full attribute name from the tokenizer 
                attrBuff.append(",").append(tokenizer.nextToken());
                attr = attrBuff.toString();
            }
            if (attrNum > 0) {
                appendStringWithSpace(buff, ',');
            }
            if (Token.hasCloseAndOpenBrackets(attr)) {
                // function for which we need no formatting
                appendStringWithSpace(buff, attr);
            } else {
                // a simple attribute for which we want quotes when formatting
                appendStringWithSpace(buff,storageDesign.getFormatedName(attr));           
            }
            attrNum++;
        }
    }

    private void appendWith(StringBuffer buffer, TableViewProxyOracle viewProxy) 
    {
        if ("YES".equalsIgnoreCase(viewProxy.getReadOnly())) {
            if (buffer.indexOf("WITH READ ONLY") == -1) {
                buffer.append(NEWLINE).append("    ");
                buffer.append("WITH READ ONLY");
            }
        } else if (viewProxy.getCheckOption() && viewProxy.getDefinition() != null && 
                                   viewProxy.getDefinition().trim().length() != 0) {        
            
            int withCheckOptionIndex = buffer.lastIndexOf("WITH CHECK OPTION");
            if (withCheckOptionIndex == -1) {
                buffer.append(NEWLINE).append("    ");
                appendStringWithSpace(buffer, "WITH CHECK OPTION");
            }
            if (!"".equalsIgnoreCase(viewProxy.getCheckOptionName())) {
                int constraintIndex = buffer.lastIndexOf("CONSTRAINT ");
                //check if the CONSTRAINT option is already in the generated view
                if (constraintIndex > withCheckOptionIndex && withCheckOptionIndex > -1) {
                    //delete the old CONSTRAINT Name
                    buffer.delete(constraintIndex, buffer.length());
                }
                buffer.append("CONSTRAINT ").append(viewProxy.getCheckOptionName());
            }

        }
    }
    
    private void appendPermissions(StringBuffer oldbuffer, TableViewProxyOracle viewProxy, 
                                   boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        PermissionsSetOracle permissionsSet = 
         ((StorageDesignOracle)storageDesign).getPermissionsSet();

        for (Iterator it = permissionsSet.iterator(); it.hasNext(); ){
            PermissionsOraclev10g permissions = (PermissionsOraclev10g)it.next();
            if (permissions.getView() != null && permissions.getView().equals(viewProxy) &&
                !permissions.getPrivileges().equalsIgnoreCase("")) {
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendNewLine(oldbuffer, prettyPrint, 0);                
                appendComment(oldbuffer, permissions);
                appendStringWithSpace(buffer, "GRANT");
                appendStringWithSpace(buffer, permissions.getPrivileges());
                appendObject(buffer, permissions);
                appendTo(buffer, permissions, storageDesign);
                advancedComment = buffer.toString();
                appendHierrarchyOption(buffer, permissions);                        
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, prettyPrint, 0);
                buffer.append(';');
                appendNewLine(buffer, prettyPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
            }
            
            if (permissions.getView() != null && permissions.getView().equals(viewProxy) && 
                !permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")) {
                appendNewLine(buffer, prettyPrint, 0);
                appendNewLine(buffer, prettyPrint, 0);                
                appendComment(buffer, permissions);
                appendStringWithSpace(buffer, "GRANT");
                appendStringWithSpace(buffer, 
                                      permissions.getPrivilegesWithGrantOption());
                appendObject(buffer, permissions);
                appendTo(buffer, permissions, storageDesign);
                advancedComment = buffer.toString();
                appendHierrarchyOption(buffer, permissions);
                appendGrantOption(buffer, permissions);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, prettyPrint, 0);
                buffer.append(';');
                appendNewLine(buffer, prettyPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
            }
            
            if (permissions.getView() != null && permissions.getView().equals(viewProxy) && 
                !permissions.getPrivilegesWithHierarchyOption().equalsIgnoreCase("")) {
                appendNewLine(buffer, prettyPrint, 0);
                appendNewLine(buffer, prettyPrint, 0);                
                appendComment(buffer, permissions);
                appendStringWithSpace(buffer, "GRANT");
                appendStringWithSpace(buffer, 
                                      permissions.getPrivilegesWithHierarchyOption());
                appendObject(buffer, permissions);
                appendTo(buffer, permissions, storageDesign);
                advancedComment = buffer.toString();
                buffer.append(NEWLINE);
                appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, prettyPrint, 0);
                buffer.append(';');
                appendNewLine(buffer, prettyPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
            }

        }

    }
        
    private void appendObject(StringBuffer buffer, PermissionsOraclev10g permissions) {
        if (permissions.getView() != null) {
            buffer.append(NEWLINE);
            appendStringWithSpace(buffer, "ON");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(permissions.getView()));
        }
    }

    private void appendGrantOption(StringBuffer buffer, PermissionsOraclev10g permissions) {
        if (permissions.getRole() == null) {
            buffer.append(NEWLINE);
            appendStringWithSpace(buffer, "WITH GRANT OPTION");
        }
    }

    private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev10g permissions) {
        if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
            buffer.append(NEWLINE);
            appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
        }
                
    }
                                                                                                  
    private void appendPKDefinition(StringBuffer oldbuffer, 
                                    TableView view, 
                                    TableViewProxy viewProxy, 
                                    boolean prettyPrint) {
        KeyObject pk = view.getPK();
        if (pk != null && pk.isMarkedGenerate()) {

            String columns = pk.getColumnsAsString(storageDesign);

            if (!"".equalsIgnoreCase(columns)) {
                if (!"".equalsIgnoreCase(pk.getComment())) {
                    appendComment(oldbuffer, pk);
                }
                
                int maxConstraintNameLength = ((TableViewProxyOracle)viewProxy).getMaxConstraintNameLength(); 
                
                String pkName = pk.getName();
                if (pkName.length() > maxConstraintNameLength) {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendStringWithSpace(oldbuffer, "--  ERROR: PK name length exceeds maximum allowed length(" + maxConstraintNameLength + ")");
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    incrementErrors();
                } 
                
                StringBuffer buffer = new StringBuffer();
                appendPrompt(buffer, view, "PRIMARY KEY ON");
                appendStringWithSpace(buffer, "ALTER");
                appendStringWithSpace(buffer, "VIEW");
                appendStringWithSpace(buffer, 
                                      storageDesign.getFormatedLongNameDDL(viewProxy));
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "ADD");
                if (!pkName.startsWith("SYS_") || 
                    storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                        appendStringWithSpace(buffer, "CONSTRAINT");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
                        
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
                incrementAlterView();
            }
        }
    }

    private void appendUniqueDefinition(StringBuffer oldbuffer, 
                                        TableView view, 
                                        TableViewProxy viewProxy, 
                                        boolean prettyPrint) {
        List list = view.getUniqueKeysList();
        for (Iterator it = list.iterator(); it.hasNext(); ){
            KeyObject unique = (KeyObject)it.next();
            if ( unique.isMarkedGenerate()) {
                appendNewLine(oldbuffer, prettyPrint, 0);            
                if (!"".equalsIgnoreCase(unique.getComment())) {
                    appendComment(oldbuffer, unique);
                }
                
                int maxConstraintNameLength = ((TableViewProxyOracle)viewProxy).getMaxConstraintNameLength();
                String uniqueName = unique.getName();
                if (uniqueName.length() > maxConstraintNameLength) {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendStringWithSpace(oldbuffer, "--  ERROR: UK name length exceeds maximum allowed length(" + maxConstraintNameLength + ")");
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    incrementErrors();
                } 
                
                StringBuffer buffer = new StringBuffer();
                appendPrompt(buffer, view, "UNIQUE KEY ON");
                appendStringWithSpace(buffer, "ALTER");
                appendStringWithSpace(buffer, "VIEW");
                appendStringWithSpace(buffer, 
                                      storageDesign.getFormatedLongNameDDL(viewProxy));
                appendNewLine(buffer, prettyPrint, 1);            
                appendStringWithSpace(buffer, "ADD");
                if (!uniqueName.startsWith("SYS_") || 
                    storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                    appendStringWithSpace(buffer, "CONSTRAINT");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
                }
                String advancedComment = buffer.toString();
                appendStringWithSpace(buffer, "UNIQUE");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, unique.getColumnsAsString(storageDesign));
                appendStringWithSpace(buffer, ')');
                appendStringWithSpace(buffer, "DISABLE");                
            
                appendToBuffer(oldbuffer, buffer, advancedComment);
            
                appendLineFinisher(buffer, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);            
            
                appendToBuffer(oldbuffer, buffer, advancedComment);
                incrementAlterView();
            }
        }
    }

    /** Generates primary and unique key constraints for the specified view proxy
     * @param viewProxy
     */
    @Override
    public String appendConstraints(TableViewProxy viewProxy) {
        StringBuffer sb = new StringBuffer();
        if (viewProxy instanceof TableViewProxyOraclev10g) {
            TableView view = (TableView)viewProxy.getObject();
            storageDesign = viewProxy.getStorageDesign();        
            appendPKDefinition(sb, view, viewProxy, true);
            appendUniqueDefinition(sb, view, viewProxy, true);
        }
        return sb.toString();
    }
}
