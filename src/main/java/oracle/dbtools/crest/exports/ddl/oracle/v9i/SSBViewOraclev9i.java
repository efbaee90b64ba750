package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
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
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableViewProxyOraclev9i;
import oracle.dbtools.crest.util.string.StringUtilities;

public class SSBViewOraclev9i extends AbstractSSBOracle {
    private StorageDesign storageDesign;
    boolean createOnly=false;

    public SSBViewOraclev9i() {
        super();
    }

    @Override
    public boolean canHandle(final Object clas) {
        if ((clas instanceof TableView && ((TableView) clas).isMarkedGenerate())
                || (clas instanceof TableViewProxyOraclev9i && ((TableViewProxyOraclev9i) clas).isMarkedGenerate())) {
            return true;
        }
        return false;
    }

    @Override
    protected void doAppend(final StringBuffer oldbuffer, final Object object,
                               final boolean prettyPrint) {
        final StringBuffer buffer = new StringBuffer();
        TableView view = null;
        TableViewProxyOraclev9i proxy = null;
        if (object instanceof TableView) {
            view = (TableView) object;
            this.createOnly=view.isCreateOnly();
            RelationalDesign rd = (RelationalDesign) view.getDesignPart();
            RDBMSSite site = rd.getSelectedRDBMSSite();
            if (rd.getStorageDesign(site) instanceof StorageDesignOraclev9i) {
                this.storageDesign = rd.getStorageDesign(site);
                proxy = (TableViewProxyOraclev9i) storageDesign.getProxy(view);
            }
        } else {
            proxy = (TableViewProxyOraclev9i) object;
            view = (TableView) proxy.getObject();
            this.createOnly=view.isCreateOnly();
            this.storageDesign = proxy.getStorageDesign();
        }
        if (!view.isValidSQL()) {
        	appendStringWithSpace(oldbuffer, "--  ERROR: Invalid View "+view.getName());
        	incrementErrors(); 
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendNewLine(oldbuffer, prettyPrint, 0);
            return;
        }
        if (proxy != null) {
            if (proxy.isCommentChanged()) {
                this.appendComment(oldbuffer, proxy);
            } else {
                this.appendComment(oldbuffer, view);
            }
            String stmt;
            if (view.isBST()) {
                stmt = view.getUserDefinedSQL();
            } else {
                stmt = proxy.getDefinition();
            }
            stmt = stmt.trim();
            if (stmt.endsWith(";")) {
                stmt = stmt.substring(0, stmt.length() - 1).trim();
            }

            if(!"".equalsIgnoreCase(stmt)) {
            
	            String createViewPart = "";
	            boolean includesColumnList = false;
	            if (Token.getFirstToken(stmt).equalsIgnoreCase("CREATE")) {
	                int index = StringUtilities.indexOf(stmt, "VIEW");
	                if (index > -1) {
	                    createViewPart = stmt.substring(0, index + 4);
	                    stmt = stmt.substring(index + 4).trim();
	                    String stmtWithoutNL = stmt.replaceAll("[\t\n\f\r\u000b]+"," ");
	                    String oldViewName = Token.getFirstName(stmtWithoutNL, '\"', '\"');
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
	                    if (stmt.toUpperCase(Locale.ROOT).startsWith("AS")) {
	                        stmt = stmt.substring(2).trim();
	                    } else if (stmt.startsWith("(")) {
	                        includesColumnList = true;
	                    }
	                }
	            }
	
	            if ("YES".equalsIgnoreCase(proxy.getForce())) {
	                if (!Token.startsWithString(createViewPart, "CREATE OR REPLACE FORCE")) {
	                    if (this.createOnly) {
	                        createViewPart = "CREATE FORCE VIEW";
	                    } else {
	                        createViewPart = "CREATE OR REPLACE FORCE VIEW";
	                    }
	                }
	            } else if (!Token.startsWithString(createViewPart, "CREATE OR REPLACE")) {
	                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
	                    if (this.createOnly) {
	                        createViewPart = "CREATE NOFORCE VIEW";
	                    } else {
	                        createViewPart = "CREATE OR REPLACE NOFORCE VIEW";
	                    }
	                } else {
	                    if (this.createOnly) {
	                        createViewPart = "CREATE VIEW";
	                    } else {
	                        createViewPart = "CREATE OR REPLACE VIEW";
	                    }
	                }
	            }
	            final ModelIDObject viewObject;
	            if (storageDesign.isOpen()) {
	                viewObject = proxy;
	            } else {
	                viewObject = view;
	            }
	            createViewPart += ' ' + storageDesign.getFormatedLongNameDDL(viewObject);
	            if (view.isBST()) {
	                if (stmt.toUpperCase(Locale.ROOT).startsWith("OF")) {
	                    createViewPart += NEWLINE + ' ' + stmt;
	                    stmt = "";
	                } else {
	                    createViewPart += appendStructuredType(view, proxy);
	                }
	            }
	            if (stmt.equals("")) {
	                stmt = createViewPart;
	            } else if (includesColumnList) {
	                stmt = createViewPart + ' ' + stmt;
	            } else {
	                final String columnList = getColumnList(view);
	                stmt = createViewPart + ' ' + columnList + " AS" +
	                        NEWLINE + stmt;
	            }
	            appendBeforeCreateScript(oldbuffer, prettyPrint, view);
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
	                this.appendViewCommentOn(storageDesign, oldbuffer, view, proxy, prettyPrint);
	            }
	
	            this.appendPermissions(oldbuffer, proxy, prettyPrint);
            } else {
            	appendStringWithSpace(oldbuffer, "--  ERROR: Invalid View "+view.getName()+" with empty body");
            	incrementErrors();
            }

            appendNewLine(oldbuffer, prettyPrint, 0);
            appendNewLine(oldbuffer, prettyPrint, 0);
        }
    }

    private String appendStructuredType(final TableView theView,
            final TableViewProxyOraclev9i viewProxy) {
        // Create view v3
        // of person_object_type -> type t1 is object
        // with object identifier (id, lname)
        final StringBuffer forInsert = new StringBuffer();
        appendStringWithSpace(forInsert, NEWLINE);
        appendStringWithSpace(forInsert, "OF");
        final StructuredType structuredType = theView.getBasedOnStructuredType();
        if (structuredType != null) {
            final StructuredTypeProxy stp = (StructuredTypeProxy) this.storageDesign
                    .getStructuredTypeProxySet().getProxy(
                            structuredType.getObjectID());
            appendStringWithSpace(forInsert,
                    this.storageDesign.getFormatedLongNameDDL(stp));
        } else {
            String structTypeName = theView.getBasedOnStructuredTypeLongName();
            if (!theView.getDesign().getSettings().isIncludeSchemaInDDL()) {
                structTypeName = structTypeName.substring(structTypeName
                        .indexOf('.') + 1);
            }
            appendStringWithSpace(forInsert,
                    this.storageDesign.getFormatedName(structTypeName));
        }
        final TableViewProxy superView = viewProxy.getSuperView();
        if (superView != null) {
            appendStringWithSpace(forInsert, "UNDER");
            appendStringWithSpace(forInsert,
                    this.storageDesign.getFormatedLongNameDDL(superView));
        } else {
            final String schemaElement = viewProxy.getXmlSchemaElement();
            if (!"".equalsIgnoreCase(schemaElement)) {
                final String schemaUrl = viewProxy.getXmlSchemaUrl();
                if (!"".equalsIgnoreCase(schemaUrl)) {
                    appendStringWithSpace(forInsert, "XMLSCHEMA");
                    forInsert.append('"').append(schemaUrl).append('"')
                            .append(' ');
                }
                appendStringWithSpace(forInsert, "ELEMENT");
                forInsert.append('"').append(schemaElement).append('"')
                        .append(' ');
            }
            appendStringWithSpace(forInsert, "WITH");
            appendStringWithSpace(forInsert, "OBJECT");
            appendStringWithSpace(forInsert, "IDENTIFIER");
            final String oidAttributes = viewProxy.getOidAttributes();
            if (oidAttributes != null && !oidAttributes.isEmpty()) {
                appendStringWithSpace(forInsert, '(');
                appendOidAttributes(forInsert, oidAttributes);
                appendStringWithSpace(forInsert, ')');
            } else {
                appendStringWithSpace(forInsert, "DEFAULT");
            }
        }
        return forInsert.toString();
    }

    private void appendOidAttributes(final StringBuffer buff,
                                     final String attrs) {
        final StringTokenizer tokenizer = new StringTokenizer(attrs, ",");
        int attrNum = 0;
        String attr = null;
        while (tokenizer.hasMoreTokens()) {
            attr = tokenizer.nextToken().trim();
            final StringBuffer attrBuff = new StringBuffer(attr);
            // If there is an uncomplete parenthesis list,
            // construct the whole list in the same token.
            while (tokenizer.hasMoreTokens()
                    && Token.tokenNumber(attr, "(") > Token.tokenNumber(attr,
                    ")")) {
                attrBuff.append(",").append(tokenizer.nextToken());
                attr = attrBuff.toString();
            }
            if (attrNum > 0) {
                appendStringWithSpace(buff, ',');
            }
            if (Token.hasCloseAndOpenBrackets(attr)) {
                appendStringWithSpace(buff, attr);
            } else {
                appendStringWithSpace(buff,
                        this.storageDesign.getFormatedName(attr));
            }
            attrNum++;
        }
    }

    private void appendWith(final StringBuffer buffer,
                            final TableViewProxyOracle viewProxy) {
        if ("YES".equalsIgnoreCase(viewProxy.getReadOnly())) {
            if (buffer.indexOf("WITH READ ONLY") == -1) {
                buffer.append(NEWLINE).append("    ");
                buffer.append("WITH READ ONLY");
            }
        } else if (viewProxy.getCheckOption() && viewProxy.getDefinition() != null &&  viewProxy.getDefinition().trim().length() != 0) {
            final int withCheckOptionIndex = buffer
                    .lastIndexOf("WITH CHECK OPTION");
            if (withCheckOptionIndex == -1) {
                buffer.append(NEWLINE).append("    ");
                appendStringWithSpace(buffer, "WITH CHECK OPTION");
            }
            if (!"".equalsIgnoreCase(viewProxy.getCheckOptionName())) {
                final int constraintIndex = buffer.lastIndexOf("CONSTRAINT ");
                if (constraintIndex > withCheckOptionIndex && withCheckOptionIndex > -1) {
                    buffer.delete(constraintIndex, buffer.length());
                }
                buffer.append("CONSTRAINT ").append(
                        viewProxy.getCheckOptionName());
            }
        }
    }

    /**
     * This method will construct permission strings.
     * 
     * @param oldbuffer
     * @param viewProxy
     * @param cleanPrint
     */
    private void appendPermissions(final StringBuffer oldbuffer,
                                   final TableViewProxyOracle viewProxy, final boolean cleanPrint) {
        final StringBuffer buffer = new StringBuffer();
        String advancedComment = "";   
        final PermissionsSetOracle permissionsSet = ((StorageDesignOracle) this.storageDesign)
                .getPermissionsSet();
        final Iterator it = permissionsSet.iterator();
        while (it.hasNext()) {
            final PermissionsOraclev9i permissions = (PermissionsOraclev9i) it
                    .next();
            // Privileges
            if (permissions.getView() != null
                    && permissions.getView().equals(viewProxy)
                    && !permissions.getPrivileges().equalsIgnoreCase("")) {
                appendNewLine(oldbuffer, cleanPrint, 0);
                appendNewLine(oldbuffer, cleanPrint, 0);
                this.appendComment(oldbuffer, permissions);
                appendStringWithSpace(buffer, "GRANT");
                appendStringWithSpace(buffer, permissions.getPrivileges());
                appendObject(buffer, permissions);
                appendTo(buffer, permissions, this.storageDesign);
                advancedComment = buffer.toString();
                appendHierrarchyOption(buffer, permissions);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, cleanPrint, 0);
                buffer.append(';');
                appendNewLine(buffer, cleanPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
            }
            if (permissions.getView() != null
                    && permissions.getView().equals(viewProxy)
                    && !permissions.getPrivilegesWithGrantOption()
                    .equalsIgnoreCase("")) {
                appendNewLine(buffer, cleanPrint, 0);
                appendNewLine(buffer, cleanPrint, 0);
                this.appendComment(buffer, permissions);
                appendStringWithSpace(buffer, "GRANT");
                appendStringWithSpace(buffer,
                        permissions.getPrivilegesWithGrantOption());
                appendObject(buffer, permissions);
                appendTo(buffer, permissions, this.storageDesign);
                advancedComment = buffer.toString();
                appendHierrarchyOption(buffer, permissions);
                appendGrantOption(buffer, permissions);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, cleanPrint, 0);
                buffer.append(';');
                appendNewLine(buffer, cleanPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
            }
            if (permissions.getView() != null
                    && permissions.getView().equals(viewProxy)
                    && !permissions.getPrivilegesWithHierarchyOption()
                    .equalsIgnoreCase("")) {
                appendNewLine(buffer, cleanPrint, 0);
                appendNewLine(buffer, cleanPrint, 0);
                this.appendComment(buffer, permissions);
                appendStringWithSpace(buffer, "GRANT");
                appendStringWithSpace(buffer,
                        permissions.getPrivilegesWithHierarchyOption());
                appendObject(buffer, permissions);
                appendTo(buffer, permissions, this.storageDesign);
                advancedComment = buffer.toString();
                buffer.append(NEWLINE);
                appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, cleanPrint, 0);
                buffer.append(';');
                appendNewLine(buffer, cleanPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
            }
        }
    }

    private void appendObject(final StringBuffer buffer,
                              final PermissionsOraclev9i permissions) {
        if (permissions.getView() != null) {
            buffer.append(NEWLINE);
            appendStringWithSpace(buffer, "ON");
            appendStringWithSpace(
                    buffer,
                    this.storageDesign.getFormatedLongNameDDL(permissions
                            .getView()));
        }
    }

    private void appendGrantOption(final StringBuffer buffer,
                                   final PermissionsOraclev9i permissions) {
        if (permissions.getRole() == null) {
            appendStringWithSpace(buffer, "WITH GRANT OPTION");
        }
    }

    private void appendHierrarchyOption(final StringBuffer buffer,
                                        final PermissionsOraclev9i permissions) {
        if (("YES").equalsIgnoreCase(permissions.getHierarchyOption())) {
            buffer.append(NEWLINE);
            appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
        }
    }
}
