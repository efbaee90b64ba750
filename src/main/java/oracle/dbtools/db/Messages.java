/*
 * Gives the program one static entry point for looking up localizable resources by string key,
 * together with a long list of public constants that spell those keys. One private instance is
 * built during class initialization from the bundle name and the class loader that defined
 * Messages. The static lookup methods hand their key to inherited Impl methods on that instance;
 * get goes through getString. Because the instance exists before any static method body can run,
 * callers need no setup call and no particular call order. The constants hold no logic: a value
 * only works if the bundle has an entry with exactly that text.
 */
package oracle.dbtools.db;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase to reuse its constructor and its Impl lookup methods. Callers never hold an
 * instance, since both the constructor and the one instance are private. Everything public is
 * static: the key constants and the forwarding methods at the end of the class.
 */
public class Messages extends MessagesBase {


	/**
	 * Most values are the field name with its first underscore turned into a dot, so
	 * SQLFormatCommand_3 holds "SQLFormatCommand.3". Callers write the field rather than the
	 * literal, so a mistyped name becomes a compile error instead of a failed lookup at run time.
	 * A few values below break this pattern, so read the literal, not the name, when matching a
	 * bundle entry.
	 */
	public static final String SQLFormatCommand_3 = "SQLFormatCommand.3";
	/**
	 * Worked lookup path: getString(XLSReader_3) passes "XLSReader.3" to INSTANCE.getStringImpl.
	 * Renaming the field changes nothing at run time, but editing the literal changes which bundle
	 * entry is read.
	 */
	public static final String XLSReader_3 = "XLSReader.3";
	/**
	 * Public access lets any class read these names. Because the fields are final and String is
	 * immutable, neither the reference nor its text can change at run time, so reading them from
	 * several threads needs no synchronization.
	 */
	public static final String SQLFormatCommand_2 = "SQLFormatCommand.2";
	/**
	 * These fields are compile-time constants (static final String set from a literal), so the
	 * Java compiler copies the literal into every class that reads them. Changing a value here has
	 * no effect on already compiled callers until those callers are recompiled as well.
	 */
	public static final String XLSReader_2 = "XLSReader.2";
	public static final String SQLFormatCommand_1 = "SQLFormatCommand.1";
	/**
	 * Because they are constants, these fields may also serve as case labels in a switch over a
	 * String, or as annotation element values. A static field assigned at run time could not be
	 * used in either place.
	 */
	public static final String SQLFormatCommand_0 = "SQLFormatCommand.0";
	/**
	 * The declarations follow no alphabetical or numeric order, and the keys for one prefix are
	 * scattered: LineBreaksPanel entries appear here and again much lower. Search for the exact
	 * field name before adding one. The compiler rejects only a repeated field name; a second
	 * field holding a key string that is already used compiles without complaint.
	 */
	public static final String LineBreaksPanel_19 = "LineBreaksPanel.19";
	public static final String LineBreaksPanel_18 = "LineBreaksPanel.18";
	public static final String LineBreaksPanel_17 = "LineBreaksPanel.17";
	/**
	 * UserDialog keys are split across three places in this class (around here, near UserDialog_10
	 * to 12, and near UserDialog_16 and 17). The split is cosmetic, since each field stands alone
	 * and nothing in the class walks over its constants.
	 */
	public static final String UserDialog_8 = "UserDialog.8";
	/**
	 * The text before the dot is only part of the key string. Nothing in this class checks that a
	 * type with that name exists, and nothing here splits a key at its dot.
	 */
	public static final String ExpPanel_8 = "ExpPanel.8";
	public static final String LineBreaksPanel_16 = "LineBreaksPanel.16";
	public static final String UserDialog_7 = "UserDialog.7";
	public static final String ExpPanel_7 = "ExpPanel.7";
	public static final String LineBreaksPanel_15 = "LineBreaksPanel.15";
	public static final String LineBreaksPanel_14 = "LineBreaksPanel.14";
	public static final String UserDialog_9 = "UserDialog.9";
	public static final String ExpPanel_9 = "ExpPanel.9";
	public static final String LineBreaksPanel_13 = "LineBreaksPanel.13";
	/**
	 * Unlike its neighbours, this key starts with a lowercase letter. The value keeps that case,
	 * so a bundle entry written with a capital D would be a different string.
	 */
	public static final String dbPrefPanel_0 = "dbPrefPanel.0";
	public static final String LineBreaksPanel_12 = "LineBreaksPanel.12";
	public static final String LineBreaksPanel_11 = "LineBreaksPanel.11";
	/**
	 * Only the first underscore of the field name stands for the dot; later underscores stay in
	 * the key. OtherPanel_SPECIAL_FORMATTING therefore holds "OtherPanel.SPECIAL_FORMATTING", not
	 * "OtherPanel.SPECIAL.FORMATTING". The other OtherPanel word keys below follow the same rule.
	 */
	public static final String OtherPanel_SPECIAL_FORMATTING = "OtherPanel.SPECIAL_FORMATTING";
	public static final String UserDialog_6 = "UserDialog.6";
	public static final String LineBreaksPanel_10 = "LineBreaksPanel.10";
	public static final String MetaDataDDLGenerator_4 = "MetaDataDDLGenerator.4";
	public static final String ExpPanel_0 = "ExpPanel.0";
	public static final String MetaDataDDLGenerator_5 = "MetaDataDDLGenerator.5";
	public static final String ExpPanel_2 = "ExpPanel.2";
	public static final String ExpPanel_1 = "ExpPanel.1";
	public static final String MetaDataDDLGenerator_0 = "MetaDataDDLGenerator.0";
	public static final String ExtendedTypeEditPanel_11 = "ExtendedTypeEditPanel.11";
	public static final String ExpPanel_4 = "ExpPanel.4";
	public static final String MetaDataDDLGenerator_1 = "MetaDataDDLGenerator.1";
	public static final String ExtendedTypeEditPanel_10 = "ExtendedTypeEditPanel.10";
	public static final String ExpPanel_3 = "ExpPanel.3";
	public static final String MetaDataDDLGenerator_2 = "MetaDataDDLGenerator.2";
	public static final String ExpPanel_6 = "ExpPanel.6";
	public static final String MetaDataDDLGenerator_3 = "MetaDataDDLGenerator.3";
	public static final String ExpPanel_5 = "ExpPanel.5";
	/**
	 * The field name has no underscore, so field and key are identical. The value is
	 * "ComputeFailure", with no prefix and no dot, and does not follow the Prefix.suffix shape of
	 * its neighbours.
	 */
	public static final String ComputeFailure = "ComputeFailure";
	public static final String ExtendedTypeEditPanel_12 = "ExtendedTypeEditPanel.12";
	public static final String NameProcedurePanel_1 = "NameProcedurePanel.1";
	public static final String NameProcedurePanel_0 = "NameProcedurePanel.0";
	public static final String ExtendedTypeEditPanel_18 = "ExtendedTypeEditPanel.18";
	public static final String ExtendedTypeEditPanel_17 = "ExtendedTypeEditPanel.17";
	public static final String CreateDbLinkAction_10 = "CreateDbLinkAction.10";
	public static final String DataPanel_11 = "DataPanel.11";
	/**
	 * The value repeats the field's spelling exactly. A bundle entry must use the same letters and
	 * case, because the key is matched as text; changing the spelling on only one side would make
	 * the two stop lining up.
	 */
	public static final String RuleTuple_INCONSISTANT_HASHCODE = "RuleTuple.INCONSISTANT_HASHCODE";
	public static final String DataPanel_10 = "DataPanel.10";
	public static final String AdvFilterPanel_0 = "AdvFilterPanel.0";
	public static final String AdvFilterPanel_1 = "AdvFilterPanel.1";
	public static final String DuplicateRowMenu_6 = "DuplicateRowMenu.6";
	public static final String UserDialog_11 = "UserDialog.11";
	public static final String UserDialog_10 = "UserDialog.10";
	/**
	 * Suffixes are text, not numbers. "ResultSetFormatter.30" and a hypothetical
	 * "ResultSetFormatter.3" would be different strings, and no arithmetic or range check is
	 * applied to the digits anywhere in this class.
	 */
	public static final String ResultSetFormatter_30 = "ResultSetFormatter.30";
	public static final String ResultSetFormatter_31 = "ResultSetFormatter.31";
	public static final String UserDialog_12 = "UserDialog.12";
	public static final String Dependencies_0 = "Dependencies.0";
	public static final String ConnMacroExpander_2 = "ConnMacroExpander.2";
	public static final String ResultSetFormatter_32 = "ResultSetFormatter.32";
	public static final String NestedTableEditor_1 = "NestedTableEditor.1";
	public static final String ConnMacroExpander_3 = "ConnMacroExpander.3";
	public static final String CodeTemplatePanel_13 = "CodeTemplatePanel.13";
	public static final String Dependencies_1 = "Dependencies.1";
	/**
	 * StatusPanel keys 0 to 9 sit together in this block, while 10 to 14 sit near the end of the
	 * class. Finding every key for one prefix means searching the whole class, not one block.
	 */
	public static final String StatusPanel_9 = "StatusPanel.9";
	public static final String StatusPanel_8 = "StatusPanel.8";
	public static final String StatusPanel_5 = "StatusPanel.5";
	public static final String StatusPanel_4 = "StatusPanel.4";
	public static final String StatusPanel_7 = "StatusPanel.7";
	public static final String ExportPreferences_1 = "ExportPreferences.1";
	public static final String StatusPanel_6 = "StatusPanel.6";
	public static final String StatusPanel_1 = "StatusPanel.1";
	public static final String StatusPanel_0 = "StatusPanel.0";
	public static final String ExportPreferences_2 = "ExportPreferences.2";
	public static final String StatusPanel_3 = "StatusPanel.3";
	public static final String StatusPanel_2 = "StatusPanel.2";
	public static final String HistoryComparator_4 = "HistoryComparator.4";
	public static final String NameProcedurePanel_4 = "NameProcedurePanel.4";
	public static final String NameProcedurePanel_3 = "NameProcedurePanel.3";
	public static final String DBUserMacroExpander_3 = "DBUserMacroExpander.3";
	public static final String NameProcedurePanel_2 = "NameProcedurePanel.2";
	public static final String DBUserMacroExpander_2 = "DBUserMacroExpander.2";
	public static final String DBListInsightData_6 = "DBListInsightData.6";
	public static final String ResultSetTableModel_10 = "ResultSetTableModel.10";
	public static final String DBListInsightData_7 = "DBListInsightData.7";
	public static final String DBCharset_0 = "DBCharset.0";
	public static final String ScriptMessagePage_3 = "ScriptMessagePage.3";
	public static final String ScriptMessagePage_2 = "ScriptMessagePage.2";
	public static final String ScriptMessagePage_1 = "ScriptMessagePage.1";
	public static final String ObjectActionController_4 = "ObjectActionController.4";
	public static final String OtherPanel_OTHER = "OtherPanel.OTHER";
	public static final String ApexDropAction_13 = "ApexDropAction.13";
	public static final String UserDialog_17 = "UserDialog.17";
	public static final String ApexDropAction_12 = "ApexDropAction.12";
	public static final String UserDialog_16 = "UserDialog.16";
	public static final String ObjectActionController_5 = "ObjectActionController.5";
	public static final String ApexDropAction_16 = "ApexDropAction.16";
	/**
	 * NLSInfo keys run from 0 to 19 but are interleaved with RefactorMenu and ExcelImportUtil
	 * entries. The interleaving has no effect, because the class never iterates over its constants
	 * and each field is resolved by name.
	 */
	public static final String NLSInfo_3 = "NLSInfo.3";
	public static final String RefactorMenu_2 = "RefactorMenu.2";
	public static final String NLSInfo_4 = "NLSInfo.4";
	public static final String RefactorMenu_1 = "RefactorMenu.1";
	public static final String NLSInfo_5 = "NLSInfo.5";
	public static final String NLSInfo_6 = "NLSInfo.6";
	public static final String RefactorMenu_3 = "RefactorMenu.3";
	public static final String NLSInfo_7 = "NLSInfo.7";
	public static final String NLSInfo_8 = "NLSInfo.8";
	public static final String NLSInfo_9 = "NLSInfo.9";
	public static final String NLSInfo_19 = "NLSInfo.19";
	public static final String ExcelImportUtil_10 = "ExcelImportUtil.10";
	public static final String NLSInfo_18 = "NLSInfo.18";
	public static final String NLSInfo_0 = "NLSInfo.0";
	public static final String DDLContextMenuListener_4 = "DDLContextMenuListener.4";
	public static final String NLSInfo_1 = "NLSInfo.1";
	public static final String NLSInfo_17 = "NLSInfo.17";
	public static final String NLSInfo_2 = "NLSInfo.2";
	public static final String NLSInfo_16 = "NLSInfo.16";
	public static final String RefactorMenu_7 = "RefactorMenu.7";
	public static final String NLSInfo_15 = "NLSInfo.15";
	public static final String ExcelImportUtil_13 = "ExcelImportUtil.13";
	public static final String NLSInfo_14 = "NLSInfo.14";
	public static final String ExcelImportUtil_14 = "ExcelImportUtil.14";
	public static final String NLSInfo_13 = "NLSInfo.13";
	public static final String ExcelImportUtil_11 = "ExcelImportUtil.11";
	public static final String NLSInfo_12 = "NLSInfo.12";
	public static final String ExcelImportUtil_12 = "ExcelImportUtil.12";
	public static final String NLSInfo_11 = "NLSInfo.11";
	public static final String ExcelImportUtil_17 = "ExcelImportUtil.17";
	public static final String NLSInfo_10 = "NLSInfo.10";
	public static final String ExcelImportUtil_15 = "ExcelImportUtil.15";
	public static final String ExcelImportUtil_16 = "ExcelImportUtil.16";
	public static final String FilePanel_2 = "FilePanel.2";
	public static final String TableExportAction_8 = "TableExportAction.8";
	public static final String TableExportAction_9 = "TableExportAction.9";
	public static final String GaugeTableCellRenderer_4 = "GaugeTableCellRenderer.4";
	public static final String TableExportAction_6 = "TableExportAction.6";
	public static final String FilePanel_1 = "FilePanel.1";
	public static final String TableExportAction_7 = "TableExportAction.7";
	public static final String TableExportAction_4 = "TableExportAction.4";
	public static final String TableExportAction_5 = "TableExportAction.5";
	public static final String TableExportAction_2 = "TableExportAction.2";
	public static final String TableExportAction_3 = "TableExportAction.3";
	/**
	 * TableExportAction keys 0 to 9 are grouped here, while 10 to 17 are declared among the later,
	 * blank-line separated fields. The same prefix spread across blocks still yields distinct
	 * values, one per field name.
	 */
	public static final String TableExportAction_0 = "TableExportAction.0";
	public static final String TableExportAction_1 = "TableExportAction.1";
	public static final String Connections_1 = "Connections.1";
	public static final String ScriptUtils_4 = "ScriptUtils.4";
	public static final String Connections_2 = "Connections.2";
	public static final String ScriptUtils_5 = "ScriptUtils.5";
	public static final String Connections_3 = "Connections.3";
	public static final String ScriptUtils_6 = "ScriptUtils.6";
	public static final String Connections_4 = "Connections.4";
	public static final String ScriptUtils_7 = "ScriptUtils.7";
	/**
	 * Two OtherPanel keys use the same words in a different order: LINEBREAKS_IN_SQL here and
	 * IN_SQL_LINEBREAK further down. They are different strings, so reference the constant instead
	 * of rebuilding a key from memory.
	 */
	public static final String OtherPanel_LINEBREAKS_IN_SQL = "OtherPanel.LINEBREAKS_IN_SQL";
	public static final String Connections_5 = "Connections.5";
	public static final String ScriptUtils_0 = "ScriptUtils.0";
	public static final String Connections_6 = "Connections.6";
	/**
	 * DBUtil keys are spread across the class: 112 here, 55 in the middle, and a run between 11
	 * and 27 near the end. One DBUtil constant lower down breaks the naming pattern, so check its
	 * literal before assuming a value from a name.
	 */
	public static final String DBUtil_112 = "DBUtil.112";
	public static final String ScriptUtils_1 = "ScriptUtils.1";
	public static final String Connections_7 = "Connections.7";
	public static final String ScriptUtils_2 = "ScriptUtils.2";
	public static final String Connections_8 = "Connections.8";
	public static final String ScriptUtils_3 = "ScriptUtils.3";
	public static final String TogglePLScope_10 = "TogglePLScope.10";
	public static final String TogglePLScope_11 = "TogglePLScope.11";
	public static final String WhiteSpacesPanel_10 = "WhiteSpacesPanel.10";
	public static final String Connections_0 = "Connections.0";
	public static final String TogglePLScope_15 = "TogglePLScope.15";
	public static final String TableFormatterWrapper_0 = "TableFormatterWrapper.0";
	public static final String Connections_9 = "Connections.9";
	/**
	 * Large suffixes such as 139 sit beside small ones in the same prefix. The digits are not used
	 * as indexes anywhere in this class, so no array or size limit depends on them.
	 */
	public static final String ExpPanel_139 = "ExpPanel.139";
	public static final String CreateDbLinkAction_22 = "CreateDbLinkAction.22";
	public static final String RolePanel_5 = "RolePanel.5";
	public static final String CopyableResultSetTableAdapter_7 = "CopyableResultSetTableAdapter.7";
	public static final String RolePanel_7 = "RolePanel.7";
	public static final String RolePanel_1 = "RolePanel.1";
	public static final String ExpPanel_138 = "ExpPanel.138";
	public static final String RolePanel_0 = "RolePanel.0";
	public static final String RolePanel_3 = "RolePanel.3";
	public static final String RolePanel_2 = "RolePanel.2";
	public static final String RolePanel_9 = "RolePanel.9";
	public static final String GrantPrivilegesPanel_23 = "GrantPrivilegesPanel.23";
	public static final String RolePanel_8 = "RolePanel.8";
	public static final String GrantPrivilegesPanel_22 = "GrantPrivilegesPanel.22";
	public static final String ExportPanel_3 = "ExportPanel.3";
	public static final String ExportPanel_4 = "ExportPanel.4";
	public static final String ExportPanel_5 = "ExportPanel.5";
	public static final String ExportPanel_7 = "ExportPanel.7";
	public static final String ExportPanel_8 = "ExportPanel.8";
	public static final String ExportPanel_9 = "ExportPanel.9";
	public static final String ExportFileChooser_1 = "ExportFileChooser.1";
	public static final String SingleRecordViewMenu_5 = "SingleRecordViewMenu.5";
	public static final String SingleRecordViewMenu_7 = "SingleRecordViewMenu.7";
	public static final String SingleRecordViewMenu_9 = "SingleRecordViewMenu.9";
	public static final String ConnectionDialog_12 = "ConnectionDialog.12";
	public static final String EditableResultSetTable_2 = "EditableResultSetTable.2";
	public static final String ExtensionPanel_8 = "ExtensionPanel.8";
	public static final String EditableResultSetTable_1 = "EditableResultSetTable.1";
	public static final String ExtensionPanel_7 = "ExtensionPanel.7";
	public static final String ExtensionPanel_6 = "ExtensionPanel.6";
	public static final String ConnectionDialog_13 = "ConnectionDialog.13";
	public static final String ExtensionPanel_5 = "ExtensionPanel.5";
	public static final String DBObjectSearch_6 = "DBObjectSearch.6";
	public static final String DiffPanel_13 = "DiffPanel.13";
	public static final String ExtensionPanel_3 = "ExtensionPanel.3";
	public static final String DisplayChartDetails_2 = "DisplayChartDetails.2";
	public static final String ExtensionPanel_2 = "ExtensionPanel.2";
	public static final String DBObjectSearch_1 = "DBObjectSearch.1";
	public static final String DisplayChartDetails_1 = "DisplayChartDetails.1";
	public static final String ConnectionDialog_17 = "ConnectionDialog.17";
	public static final String ExtensionPanel_1 = "ExtensionPanel.1";
	public static final String DBObjectSearch_2 = "DBObjectSearch.2";
	public static final String DisplayChartDetails_0 = "DisplayChartDetails.0";
	public static final String DBObjectSearch_0 = "DBObjectSearch.0";
	public static final String TabularPropertyPanel_1 = "TabularPropertyPanel.1";
	public static final String TabularPropertyPanel_0 = "TabularPropertyPanel.0";
	public static final String ConnectionDialog_10 = "ConnectionDialog.10";
	public static final String EditableResultSetTableModel_1 = "EditableResultSetTableModel.1";
	public static final String EditableResultSetTableModel_0 = "EditableResultSetTableModel.0";
	public static final String TabularPropertyPanel_2 = "TabularPropertyPanel.2";
	public static final String SourceSelector_10 = "SourceSelector.10";
	public static final String ConnectionRename_5 = "ConnectionRename.5";
	public static final String ConnectionRename_4 = "ConnectionRename.4";
	public static final String ConnectionRename_3 = "ConnectionRename.3";
	public static final String ConnectionRename_2 = "ConnectionRename.2";
	public static final String SourceSelector_15 = "SourceSelector.15";
	public static final String ConnectionDialog_19 = "ConnectionDialog.19";
	public static final String DiffPanel_11 = "DiffPanel.11";
	public static final String DiffPanel_10 = "DiffPanel.10";
	public static final String EditableResultSetTable_0 = "EditableResultSetTable.0";
	public static final String WhiteSpacesPanel_5 = "WhiteSpacesPanel.5";
	public static final String WhiteSpacesPanel_4 = "WhiteSpacesPanel.4";
	public static final String QueryBuilderUI_6 = "QueryBuilderUI.6";
	public static final String WhiteSpacesPanel_7 = "WhiteSpacesPanel.7";
	public static final String QueryBuilderUI_5 = "QueryBuilderUI.5";
	public static final String WhiteSpacesPanel_6 = "WhiteSpacesPanel.6";
	public static final String WhiteSpacesPanel_1 = "WhiteSpacesPanel.1";
	public static final String WhiteSpacesPanel_0 = "WhiteSpacesPanel.0";
	public static final String PlSqlFoldingPlugin_3 = "PlSqlFoldingPlugin.3";
	public static final String WhiteSpacesPanel_3 = "WhiteSpacesPanel.3";
	public static final String PlSqlFoldingPlugin_2 = "PlSqlFoldingPlugin.2";
	public static final String WhiteSpacesPanel_2 = "WhiteSpacesPanel.2";
	public static final String PlSqlFoldingPlugin_5 = "PlSqlFoldingPlugin.5";
	public static final String ConnectionRename_1 = "ConnectionRename.1";
	public static final String PlSqlFoldingPlugin_4 = "PlSqlFoldingPlugin.4";
	public static final String ConnectionRename_0 = "ConnectionRename.0";
	public static final String ImportExportPanel_10 = "ImportExportPanel.10";
	public static final String PlSqlFoldingPlugin_6 = "PlSqlFoldingPlugin.6";
	public static final String ImportExportPanel_11 = "ImportExportPanel.11";
	public static final String WhiteSpacesPanel_9 = "WhiteSpacesPanel.9";
	public static final String WhiteSpacesPanel_8 = "WhiteSpacesPanel.8";
	public static final String ResultSetFormatter_4 = "ResultSetFormatter.4";
	public static final String DiffEditorAddin_0 = "DiffEditorAddin.0";
	public static final String CopyWizSummary_0 = "CopyWizSummary.0";
	public static final String CopyWizSummary_1 = "CopyWizSummary.1";
	public static final String SaveSpecAndBodyAction_17 = "SaveSpecAndBodyAction.17";
	public static final String SaveSpecAndBodyAction_16 = "SaveSpecAndBodyAction.16";
	public static final String ConnectionDialog_7 = "ConnectionDialog.7";
	public static final String DiffAddin_1 = "DiffAddin.1";
	public static final String SaveSpecAndBodyAction_18 = "SaveSpecAndBodyAction.18";
	public static final String SaveSpecAndBodyAction_15 = "SaveSpecAndBodyAction.15";
	public static final String SaveSpecAndBodyAction_11 = "SaveSpecAndBodyAction.11";
	public static final String ConfigPanelData_13 = "ConfigPanelData.13";
	public static final String ExcelImportUtil_8 = "ExcelImportUtil.8";
	public static final String ConfigPanelData_14 = "ConfigPanelData.14";
	public static final String ExcelImportUtil_9 = "ExcelImportUtil.9";
	public static final String ConfigPanelData_15 = "ConfigPanelData.15";
	public static final String ConfigPanelData_16 = "ConfigPanelData.16";
	public static final String ConfigPanelData_10 = "ConfigPanelData.10";
	public static final String ConfigPanelData_11 = "ConfigPanelData.11";
	public static final String ConfigPanelData_12 = "ConfigPanelData.12";
	public static final String ExcelImportUtil_0 = "ExcelImportUtil.0";
	public static final String ExcelImportUtil_1 = "ExcelImportUtil.1";
	public static final String ExcelImportUtil_2 = "ExcelImportUtil.2";
	public static final String ExcelImportUtil_3 = "ExcelImportUtil.3";
	public static final String ConnectionDialog_8 = "ConnectionDialog.8";
	public static final String ConfigPanelData_17 = "ConfigPanelData.17";
	public static final String ExcelImportUtil_4 = "ExcelImportUtil.4";
	public static final String ConnectionDialog_9 = "ConnectionDialog.9";
	public static final String ConfigPanelData_18 = "ConfigPanelData.18";
	public static final String ExcelImportUtil_5 = "ExcelImportUtil.5";
	public static final String ConfigPanelData_19 = "ConfigPanelData.19";
	public static final String ExcelImportUtil_6 = "ExcelImportUtil.6";
	public static final String ExcelImportUtil_7 = "ExcelImportUtil.7";
	public static final String ConnectionDialog_25 = "ConnectionDialog.25";
	public static final String ConnectionDialog_21 = "ConnectionDialog.21";
	public static final String ConnectionDialog_20 = "ConnectionDialog.20";
	public static final String ConfigPanelData_24 = "ConfigPanelData.24";
	public static final String ResultSetTableModel_0 = "ResultSetTableModel.0";
	public static final String ConfigPanelData_25 = "ConfigPanelData.25";
	public static final String ResultSetTableModel_1 = "ResultSetTableModel.1";
	public static final String RaptorDbDisconnectListener_2 = "RaptorDbDisconnectListener.2";
	public static final String ConfigPanelData_20 = "ConfigPanelData.20";
	public static final String ResultSetTableModel_4 = "ResultSetTableModel.4";
	public static final String ConfigPanelData_21 = "ConfigPanelData.21";
	public static final String ResultSetTableModel_5 = "ResultSetTableModel.5";
	public static final String ConfigPanelData_22 = "ConfigPanelData.22";
	public static final String ResultSetTableModel_2 = "ResultSetTableModel.2";
	public static final String TogglePLScope_1 = "TogglePLScope.1";
	public static final String ConfigPanelData_23 = "ConfigPanelData.23";
	public static final String ResultSetTableModel_3 = "ResultSetTableModel.3";
	public static final String TogglePLScope_0 = "TogglePLScope.0";
	public static final String ResultSetTableModel_8 = "ResultSetTableModel.8";
	public static final String TogglePLScope_3 = "TogglePLScope.3";
	public static final String ResultSetTableModel_9 = "ResultSetTableModel.9";
	public static final String SingleRecordViewMenu_11 = "SingleRecordViewMenu.11";
	public static final String TogglePLScope_2 = "TogglePLScope.2";
	public static final String ResultSetTableModel_6 = "ResultSetTableModel.6";
	public static final String ResultSetTableModel_7 = "ResultSetTableModel.7";
	public static final String SingleRecordViewMenu_13 = "SingleRecordViewMenu.13";
	public static final String SingleRecordViewMenu_14 = "SingleRecordViewMenu.14";
	public static final String TogglePLScope_6 = "TogglePLScope.6";
	public static final String TogglePLScope_9 = "TogglePLScope.9";
	public static final String ConfigPanelData_5 = "ConfigPanelData.5";
	public static final String ImportPreferences_1 = "ImportPreferences.1";
	public static final String DisplaySimpleChart_2 = "DisplaySimpleChart.2";
	public static final String ConfigPanelData_4 = "ConfigPanelData.4";
	public static final String ImportPreferences_2 = "ImportPreferences.2";
	public static final String DisplaySimpleChart_3 = "DisplaySimpleChart.3";
	public static final String ConfigPanelData_3 = "ConfigPanelData.3";
	public static final String DisplaySimpleChart_0 = "DisplaySimpleChart.0";
	public static final String ConfigPanelData_2 = "ConfigPanelData.2";
	public static final String DisplaySimpleChart_1 = "DisplaySimpleChart.1";
	public static final String ConfigPanelData_9 = "ConfigPanelData.9";
	public static final String DBObject_2 = "DBObject.2";
	public static final String GrantPrivilegesPanel_2 = "GrantPrivilegesPanel.2";
	public static final String ConfigPanelData_8 = "ConfigPanelData.8";
	public static final String DBObject_1 = "DBObject.1";
	public static final String ConfigPanelData_7 = "ConfigPanelData.7";
	public static final String GrantPrivilegesPanel_0 = "GrantPrivilegesPanel.0";
	public static final String ConfigPanelData_6 = "ConfigPanelData.6";
	public static final String DBObject_3 = "DBObject.3";
	public static final String UserPanel_6 = "UserPanel.6";
	public static final String ColumnPanel_1 = "ColumnPanel.1";
	public static final String UserPanel_5 = "UserPanel.5";
	public static final String ColumnPanel_2 = "ColumnPanel.2";
	public static final String UserPanel_8 = "UserPanel.8";
	public static final String UserPanel_7 = "UserPanel.7";
	public static final String ResultSetTable_4 = "ResultSetTable.4";
	public static final String ResultSetTable_3 = "ResultSetTable.3";
	public static final String ResultSetTable_6 = "ResultSetTable.6";
	public static final String ResultSetTable_5 = "ResultSetTable.5";
	public static final String ExcelComboModel_0 = "ExcelComboModel.0";
	public static final String ResultSetTable_7 = "ResultSetTable.7";
	public static final String DisplaySimpleGuage_16 = "DisplaySimpleGuage.16";
	public static final String ConfigPanelData_1 = "ConfigPanelData.1";
	public static final String LoadJava_9 = "LoadJava.9";
	public static final String ConfigPanelData_0 = "ConfigPanelData.0";
	public static final String DisplaySimpleChart_4 = "DisplaySimpleChart.4";
	public static final String LoadJava_7 = "LoadJava.7";
	public static final String ImportExportPanel_6 = "ImportExportPanel.6";
	public static final String DisplaySimpleChart_5 = "DisplaySimpleChart.5";
	public static final String LoadJava_6 = "LoadJava.6";
	public static final String ObjectCreationPanel_1 = "ObjectCreationPanel.1";
	public static final String DateTimeEditPanel_1 = "DateTimeEditPanel.1";
	public static final String DateTimeEditPanel_2 = "DateTimeEditPanel.2";
	public static final String ObjectCreationPanel_2 = "ObjectCreationPanel.2";
	public static final String NewSqlFile_2 = "NewSqlFile.2";
	public static final String CopyAPI_2 = "CopyAPI.2";
	public static final String CopyAPI_1 = "CopyAPI.1";
	public static final String CopyAPI_4 = "CopyAPI.4";
	public static final String CopyAPI_3 = "CopyAPI.3";
	public static final String UserPanel_2 = "UserPanel.2";
	public static final String CopyAPI_5 = "CopyAPI.5";
	public static final String UserPanel_1 = "UserPanel.1";
	public static final String UserPanel_4 = "UserPanel.4";
	public static final String CodeTemplatePanel_9 = "CodeTemplatePanel.9";
	public static final String UserPanel_3 = "UserPanel.3";
	public static final String CodeTemplatePanel_8 = "CodeTemplatePanel.8";
	public static final String CodeTemplatePanel_7 = "CodeTemplatePanel.7";
	public static final String CaseType_2 = "CaseType.2";
	public static final String CodeTemplatePanel_6 = "CodeTemplatePanel.6";
	public static final String DBObject_0 = "DBObject.0";
	public static final String CaseType_1 = "CaseType.1";
	public static final String CodeTemplatePanel_5 = "CodeTemplatePanel.5";
	public static final String SQLPromptPanel_10 = "SQLPromptPanel.10";
	public static final String CaseType_0 = "CaseType.0";
	public static final String CodeTemplatePanel_4 = "CodeTemplatePanel.4";
	public static final String CodeTemplatePanel_3 = "CodeTemplatePanel.3";
	public static final String CodeTemplatePanel_2 = "CodeTemplatePanel.2";
	public static final String CopyAPI_0 = "CopyAPI.0";
	public static final String CodeTemplatePanel_1 = "CodeTemplatePanel.1";
	public static final String CreateDbLinkAction_9 = "CreateDbLinkAction.9";
	public static final String DBObjectSelector_26 = "DBObjectSelector.26";
	public static final String DBObjectSelector_27 = "DBObjectSelector.27";
	public static final String DBObjectSelector_24 = "DBObjectSelector.24";
	public static final String DBObjectSelector_25 = "DBObjectSelector.25";
	public static final String CreateDbLinkAction_0 = "CreateDbLinkAction.0";
	public static final String CreateDbLinkAction_1 = "CreateDbLinkAction.1";
	public static final String CreateDbLinkAction_2 = "CreateDbLinkAction.2";
	public static final String QueryBuilderNode_0 = "QueryBuilderNode.0";
	public static final String LoadJava_10 = "LoadJava.10";
	public static final String ExtendedTypeEditPanel_0 = "ExtendedTypeEditPanel.0";
	public static final String ExtendedTypeEditPanel_1 = "ExtendedTypeEditPanel.1";
	public static final String ExtendedTypeEditPanel_2 = "ExtendedTypeEditPanel.2";
	public static final String ExtendedTypeEditPanel_3 = "ExtendedTypeEditPanel.3";
	public static final String ExtendedTypeEditPanel_4 = "ExtendedTypeEditPanel.4";
	public static final String ExtendedTypeEditPanel_5 = "ExtendedTypeEditPanel.5";
	public static final String ExtendedTypeEditPanel_6 = "ExtendedTypeEditPanel.6";
	public static final String LineBreaksPanel_28 = "LineBreaksPanel.28";
	public static final String Property_0 = "Property.0";
	public static final String LineBreaksPanel_27 = "LineBreaksPanel.27";
	public static final String LineBreaksPanel_26 = "LineBreaksPanel.26";
	public static final String LineBreaksPanel_25 = "LineBreaksPanel.25";
	public static final String LineBreaksPanel_24 = "LineBreaksPanel.24";
	public static final String LineBreaksPanel_23 = "LineBreaksPanel.23";
	public static final String LineBreaksPanel_22 = "LineBreaksPanel.22";
	public static final String LineBreaksPanel_21 = "LineBreaksPanel.21";
	public static final String DiffEditorNode_2 = "DiffEditorNode.2";
	public static final String LineBreaksPanel_20 = "LineBreaksPanel.20";
	public static final String EditableResultSetTableModel_3 = "EditableResultSetTableModel.3";
	public static final String EditableResultSetTableModel_2 = "EditableResultSetTableModel.2";
	public static final String Renamer_1 = "Renamer.1";
	public static final String Renamer_0 = "Renamer.0";
	public static final String ExtendedTypeEditPanel_7 = "ExtendedTypeEditPanel.7";
	public static final String OtherPanel_COMMENT_BETWEEN = "OtherPanel.COMMENT_BETWEEN";
	public static final String Renamer_6 = "Renamer.6";
	public static final String ExtendedTypeEditPanel_8 = "ExtendedTypeEditPanel.8";
	public static final String ExtendedTypeEditPanel_9 = "ExtendedTypeEditPanel.9";
	public static final String SQLPromptPanel_32 = "SQLPromptPanel.32";
	public static final String Renamer_3 = "Renamer.3";
	public static final String Renamer_2 = "Renamer.2";
	public static final String Renamer_5 = "Renamer.5";
	public static final String Renamer_4 = "Renamer.4";
	public static final String BFileInsertPanel_6 = "BFileInsertPanel.6";
	public static final String CompletionInsight_1 = "CompletionInsight.1";
	public static final String BFileInsertPanel_7 = "BFileInsertPanel.7";
	public static final String CompletionInsight_0 = "CompletionInsight.0";
	public static final String BFileInsertPanel_1 = "BFileInsertPanel.1";
	public static final String BFileInsertPanel_2 = "BFileInsertPanel.2";
	public static final String LongCharEditPanel_0 = "LongCharEditPanel.0";
	public static final String ParseRunnable_0 = "ParseRunnable.0";
	public static final String BFileInsertPanel_3 = "BFileInsertPanel.3";
	public static final String BFileInsertPanel_4 = "BFileInsertPanel.4";
	public static final String ProxyConnectionPanel_8 = "ProxyConnectionPanel.8";
	public static final String ProxyConnectionPanel_7 = "ProxyConnectionPanel.7";
	public static final String ObjectActionController_17 = "ObjectActionController.17";
	/**
	 * The part after the dot can be mixed-case words instead of digits. Here the value is
	 * "FormatSQLPlusCommand.FileNotFound", and the capital letters must match the bundle entry.
	 */
	public static final String FormatSQLPlusCommand_FileNotFound = "FormatSQLPlusCommand.FileNotFound";
	public static final String SQLPlusFileChooser_1 = "SQLPlusFileChooser.1";
	public static final String SQLPlusFileChooser_0 = "SQLPlusFileChooser.0";
	public static final String DataReaderRegistry_0 = "DataReaderRegistry.0";
	public static final String BFileInsertPanel_0 = "BFileInsertPanel.0";
	public static final String DataReaderRegistry_1 = "DataReaderRegistry.1";
	public static final String RolePanel_11 = "RolePanel.11";
	public static final String SQLPlusFileChooser_5 = "SQLPlusFileChooser.5";
	public static final String RolePanel_12 = "RolePanel.12";
	public static final String SQLPlusFileChooser_4 = "SQLPlusFileChooser.4";
	public static final String ObjectActionController_19 = "ObjectActionController.19";
	public static final String SQLPlusFileChooser_3 = "SQLPlusFileChooser.3";
	public static final String ObjectActionController_18 = "ObjectActionController.18";
	public static final String SQLGenerator_0 = "SQLGenerator.0";
	public static final String ResultPanel_9 = "ResultPanel.9";
	public static final String BFileEditPanel_11 = "BFileEditPanel.11";
	public static final String GenericGrantEditor_8 = "GenericGrantEditor.8";
	public static final String SQLGenerator_1 = "SQLGenerator.1";
	public static final String NavOpenAction_1 = "NavOpenAction.1";
	public static final String RemoteDebug_1 = "RemoteDebug.1";
	public static final String GenericGrantEditor_6 = "GenericGrantEditor.6";
	public static final String OtherPanel_KEYWORD_UPPER = "OtherPanel.KEYWORD_UPPER";
	public static final String GenericGrantEditor_7 = "GenericGrantEditor.7";
	public static final String GenericGrantEditor_5 = "GenericGrantEditor.5";
	public static final String ExcelTabPanel_62 = "ExcelTabPanel.62";
	public static final String ResultPanel_0 = "ResultPanel.0";
	public static final String RemoteDebug_0 = "RemoteDebug.0";
	public static final String PlSqlCompilerOptionsPanel_10 = "PlSqlCompilerOptionsPanel.10";
	public static final String ResultPanel_4 = "ResultPanel.4";
	public static final String ExcelTabPanel_61 = "ExcelTabPanel.61";
	public static final String TablePanel_3 = "TablePanel.3";
	public static final String TablePanel_2 = "TablePanel.2";
	public static final String TablePanel_1 = "TablePanel.1";
	public static final String TablePanel_0 = "TablePanel.0";
	public static final String TablePanel_4 = "TablePanel.4";
	public static final String OtherPanel_NO_CHANGE = "OtherPanel.NO_CHANGE";
	public static final String LineBreaksPanel_5 = "LineBreaksPanel.5";
	public static final String LineBreaksPanel_4 = "LineBreaksPanel.4";
	public static final String LineBreaksPanel_3 = "LineBreaksPanel.3";
	public static final String LineBreaksPanel_2 = "LineBreaksPanel.2";
	public static final String DisplayPanel_0 = "DisplayPanel.0";
	public static final String LineBreaksPanel_9 = "LineBreaksPanel.9";
	public static final String DisplayPanel_1 = "DisplayPanel.1";
	public static final String QueryBuilderContextMenu_3 = "QueryBuilderContextMenu.3";
	public static final String LineBreaksPanel_8 = "LineBreaksPanel.8";
	public static final String DisplayPanel_2 = "DisplayPanel.2";
	public static final String QueryBuilderContextMenu_6 = "QueryBuilderContextMenu.6";
	public static final String LineBreaksPanel_7 = "LineBreaksPanel.7";
	public static final String DisplayPanel_3 = "DisplayPanel.3";
	public static final String QueryBuilderContextMenu_5 = "QueryBuilderContextMenu.5";
	public static final String LineBreaksPanel_6 = "LineBreaksPanel.6";
	public static final String DisplayPanel_4 = "DisplayPanel.4";
	public static final String DisplayPanel_5 = "DisplayPanel.5";
	public static final String DisplayPanel_6 = "DisplayPanel.6";
	public static final String DisplayPanel_7 = "DisplayPanel.7";
	public static final String DisplayPanel_8 = "DisplayPanel.8";
	public static final String SQLComboxModel_0 = "SQLComboxModel.0";
	public static final String SQLComboxModel_2 = "SQLComboxModel.2";
	public static final String SQLComboxModel_1 = "SQLComboxModel.1";
	public static final String SQLComboxModel_4 = "SQLComboxModel.4";
	public static final String SQLComboxModel_3 = "SQLComboxModel.3";
	public static final String ObjectActionController_10 = "ObjectActionController.10";
	public static final String SQLComboxModel_5 = "SQLComboxModel.5";
	public static final String QueryBuilderContextMenu_2 = "QueryBuilderContextMenu.2";
	public static final String LineBreaksPanel_1 = "LineBreaksPanel.1";
	public static final String LineBreaksPanel_0 = "LineBreaksPanel.0";
	public static final String ExpPanel_10 = "ExpPanel.10";
	public static final String QueryBuilderController_0 = "QueryBuilderController.0";
	public static final String ExpPanel_11 = "ExpPanel.11";
	public static final String ExpPanel_14 = "ExpPanel.14";
	public static final String ExpPanel_15 = "ExpPanel.15";
	public static final String ExpPanel_12 = "ExpPanel.12";
	public static final String DBStarterFactory_1 = "DBStarterFactory.1";
	public static final String ExpPanel_13 = "ExpPanel.13";
	public static final String CompletionInsight_3 = "CompletionInsight.3";
	public static final String PlSqlCompilerOptionsPanel_9 = "PlSqlCompilerOptionsPanel.9";
	public static final String DBStarterFactory_0 = "DBStarterFactory.0";
	public static final String ExpPanel_18 = "ExpPanel.18";
	public static final String CompletionInsight_2 = "CompletionInsight.2";
	public static final String ExpPanel_19 = "ExpPanel.19";
	public static final String ExpPanel_16 = "ExpPanel.16";
	public static final String CompletionInsight_4 = "CompletionInsight.4";
	public static final String ExpPanel_17 = "ExpPanel.17";
	public static final String ConfigProFormat_2 = "ConfigProFormat.2";
	public static final String ConfigProFormat_3 = "ConfigProFormat.3";
	public static final String ViewBuilderScrollPane_0 = "ViewBuilderScrollPane.0";
	public static final String ConfigProFormat_0 = "ConfigProFormat.0";
	public static final String ViewBuilderScrollPane_1 = "ViewBuilderScrollPane.1";
	public static final String ConfigProFormat_1 = "ConfigProFormat.1";
	public static final String RaptorDebugProbeConnector_1 = "RaptorDebugProbeConnector.1";
	public static final String RaptorDebugProbeConnector_3 = "RaptorDebugProbeConnector.3";
	public static final String OtherPanel_COLORED_SQL = "OtherPanel.COLORED_SQL";
	public static final String RaptorDebugProbeConnector_2 = "RaptorDebugProbeConnector.2";
	public static final String DBObjectSelector_0 = "DBObjectSelector.0";
	public static final String DBObjectSelector_1 = "DBObjectSelector.1";
	public static final String ConfigProFormat_4 = "ConfigProFormat.4";
	public static final String ExpPanel_21 = "ExpPanel.21";
	public static final String ExpPanel_22 = "ExpPanel.22";
	public static final String ExpPanel_20 = "ExpPanel.20";
	public static final String MonitorSql_5 = "MonitorSql.5";
	public static final String ExpPanel_25 = "ExpPanel.25";
	public static final String MonitorSql_4 = "MonitorSql.4";
	public static final String ExpPanel_26 = "ExpPanel.26";
	public static final String ExpPanel_23 = "ExpPanel.23";
	public static final String ExpPanel_24 = "ExpPanel.24";
	public static final String ViewBuilderScrollPane_3 = "ViewBuilderScrollPane.3";
	public static final String ExpPanel_29 = "ExpPanel.29";
	public static final String ExpPanel_27 = "ExpPanel.27";
	public static final String ExpPanel_28 = "ExpPanel.28";
	public static final String QueryBuilderCustomizer_2 = "QueryBuilderCustomizer.2";
	public static final String QueryBuilderCustomizer_1 = "QueryBuilderCustomizer.1";
	public static final String QueryBuilderCustomizer_0 = "QueryBuilderCustomizer.0";
	public static final String TableBasedEditor_0 = "TableBasedEditor.0";
	public static final String TableBasedEditor_1 = "TableBasedEditor.1";
	public static final String TableBasedEditor_2 = "TableBasedEditor.2";
	public static final String MetaData_10 = "MetaData.10";
	public static final String MetaData_11 = "MetaData.11";
	/**
	 * Suffix numbers are not contiguous within a prefix: ExpPanel_29 is followed by ExpPanel_32
	 * and ExpPanel_31. A field therefore cannot be found by counting; search for its exact name.
	 */
	public static final String ExpPanel_32 = "ExpPanel.32";
	public static final String ExpPanel_31 = "ExpPanel.31";
	public static final String DisplayCodeEditor_5 = "DisplayCodeEditor.5";
	public static final String DisplayCodeEditor_4 = "DisplayCodeEditor.4";
	public static final String ExpPanel_37 = "ExpPanel.37";
	public static final String DisplayCodeEditor_3 = "DisplayCodeEditor.3";
	public static final String ExpPanel_34 = "ExpPanel.34";
	public static final String ExpPanel_35 = "ExpPanel.35";
	public static final String ExpPanel_38 = "ExpPanel.38";
	public static final String SimpleTablePanel_3 = "SimpleTablePanel.3";
	public static final String OtherPanel_OUTPUT_FORCED = "OtherPanel.OUTPUT_FORCED";
	public static final String ExcelTabPanel_51 = "ExcelTabPanel.51";
	public static final String ExcelTabPanel_52 = "ExcelTabPanel.52";
	public static final String ExpPanel_40 = "ExpPanel.40";
	public static final String ExcelTabPanel_53 = "ExcelTabPanel.53";
	public static final String DDLGenerator_0 = "DDLGenerator.0";
	public static final String ExpPanel_43 = "ExpPanel.43";
	public static final String ExpPanel_41 = "ExpPanel.41";
	public static final String ExcelTabPanel_50 = "ExcelTabPanel.50";
	public static final String ExpPanel_45 = "ExpPanel.45";
	public static final String OtherPanel_WHOLE_SQL_LOWER = "OtherPanel.WHOLE_SQL_LOWER";
	public static final String ExcelImportDialog_1 = "ExcelImportDialog.1";
	public static final String DisplayGaugeDetails_3 = "DisplayGaugeDetails.3";
	public static final String ExcelImportDialog_0 = "ExcelImportDialog.0";
	public static final String ApexImportFinalPanel_14 = "ApexImportFinalPanel.14";
	public static final String ApexImportFinalPanel_13 = "ApexImportFinalPanel.13";
	public static final String URLChooserShortcuts_5 = "URLChooserShortcuts.5";
	public static final String URLChooserShortcuts_3 = "URLChooserShortcuts.3";
	public static final String URLChooserShortcuts_4 = "URLChooserShortcuts.4";
	public static final String Numeric_1 = "Numeric.1";
	public static final String PrivilegesPanel_2 = "PrivilegesPanel.2";
	public static final String PrivilegesPanel_1 = "PrivilegesPanel.1";
	public static final String LDAPConnectionPanel_2 = "LDAPConnectionPanel.2";
	public static final String OracleConnectionPanel_10 = "OracleConnectionPanel.10";
	public static final String PrivilegesPanel_0 = "PrivilegesPanel.0";
	public static final String LDAPConnectionPanel_3 = "LDAPConnectionPanel.3";
	public static final String OraPls_0 = "OraPls.0";
	public static final String PrivilegesPanel_9 = "PrivilegesPanel.9";
	public static final String PrivilegesPanel_8 = "PrivilegesPanel.8";
	public static final String PrivilegesPanel_7 = "PrivilegesPanel.7";
	public static final String DisplayGaugeDetails_0 = "DisplayGaugeDetails.0";
	public static final String PrivilegesPanel_6 = "PrivilegesPanel.6";
	public static final String PrivilegesPanel_4 = "PrivilegesPanel.4";
	public static final String ImportGenerator_5 = "ImportGenerator.5";
	public static final String ImportGenerator_6 = "ImportGenerator.6";
	public static final String ImportGenerator_1 = "ImportGenerator.1";
	public static final String ImportGenerator_3 = "ImportGenerator.3";
	public static final String SQLPromptPanel_8 = "SQLPromptPanel.8";
	public static final String ImportGenerator_2 = "ImportGenerator.2";
	public static final String SQLPromptPanel_9 = "SQLPromptPanel.9";
	public static final String CSVReader_8 = "CSVReader.8";
	public static final String ApexDropAction_5 = "ApexDropAction.5";
	public static final String FilePanelAcc_2 = "FilePanelAcc.2";
	public static final String ImportGenerator_9 = "ImportGenerator.9";
	public static final String AutotraceInfo_1 = "AutotraceInfo.1";
	public static final String OtherPanel_IN_SQL_LINEBREAK = "OtherPanel.IN_SQL_LINEBREAK";
	public static final String CSVReader_2 = "CSVReader.2";
	public static final String AutotraceInfo_9 = "AutotraceInfo.9";
	public static final String AutotraceInfo_3 = "AutotraceInfo.3";
	public static final String AutotraceInfo_2 = "AutotraceInfo.2";
	public static final String AutotraceInfo_4 = "AutotraceInfo.4";
	public static final String PlSqlTranslator_3 = "PlSqlTranslator.3";
	public static final String ClosedConnectionListener_1 = "ClosedConnectionListener.1";
	public static final String OtherPanel_CASE = "OtherPanel.CASE";
	public static final String ClosedConnectionListener_2 = "ClosedConnectionListener.2";
	public static final String DataTypeValidator_7 = "DataTypeValidator.7";
	public static final String InitializeConnectionListener_16 = "InitializeConnectionListener.16";
	public static final String InitializeConnectionListener_17 = "InitializeConnectionListener.17";
	public static final String BindInfo_0 = "BindInfo.0";
	public static final String BindInfo_1 = "BindInfo.1";
	public static final String MetaData_45 = "MetaData.45";
	public static final String PrivilegesInfoPanel_1 = "PrivilegesInfoPanel.1";
	public static final String MetaData_46 = "MetaData.46";
	public static final String DBUtil_55 = "DBUtil.55";
	public static final String ColumnAutoSize_6 = "ColumnAutoSize.6";
	public static final String ColumnAutoSize_4 = "ColumnAutoSize.4";
	public static final String PrivilegesInfoPanel_2 = "PrivilegesInfoPanel.2";
	public static final String ColumnAutoSize_5 = "ColumnAutoSize.5";
	public static final String PrivilegesInfoPanel_3 = "PrivilegesInfoPanel.3";
	public static final String ColumnAutoSize_2 = "ColumnAutoSize.2";
	/**
	 * WHOLE_SQL_UPPER and WHOLE_SQL_LOWER (declared earlier) differ only in their last word.
	 * Picking the wrong one still compiles and simply shows the other entry's text, so the
	 * compiler gives no help in telling them apart.
	 */
	public static final String OtherPanel_WHOLE_SQL_UPPER = "OtherPanel.WHOLE_SQL_UPPER";
	public static final String ColumnAutoSize_3 = "ColumnAutoSize.3";
	public static final String ColumnAutoSize_0 = "ColumnAutoSize.0";
	public static final String ColumnAutoSize_1 = "ColumnAutoSize.1";
	public static final String WhiteSpacesPanel_15 = "WhiteSpacesPanel.15";
	public static final String BLOBEditPanel_9 = "BLOBEditPanel.9";
	public static final String WhiteSpacesPanel_16 = "WhiteSpacesPanel.16";
	public static final String WhiteSpacesPanel_17 = "WhiteSpacesPanel.17";
	public static final String WhiteSpacesPanel_11 = "WhiteSpacesPanel.11";
	public static final String ApexImporter_0 = "ApexImporter.0";
	public static final String WhiteSpacesPanel_12 = "WhiteSpacesPanel.12";
	public static final String WhiteSpacesPanel_13 = "WhiteSpacesPanel.13";
	public static final String WhiteSpacesPanel_14 = "WhiteSpacesPanel.14";
	public static final String ImportGenerator_21 = "ImportGenerator.21";
	public static final String BLOBEditPanel_4 = "BLOBEditPanel.4";
	public static final String TabType_0 = "TabType.0";
	public static final String BLOBEditPanel_6 = "BLOBEditPanel.6";
	public static final String BLOBEditPanel_5 = "BLOBEditPanel.5";
	public static final String BLOBEditPanel_8 = "BLOBEditPanel.8";
	public static final String TabType_1 = "TabType.1";
	public static final String BLOBEditPanel_7 = "BLOBEditPanel.7";
	/**
	 * Unlike the dot pattern above, this value keeps the underscore: the key is
	 * "DBUtil_UNHANDLED_EXCEPTION". A bundle entry written as "DBUtil.UNHANDLED_EXCEPTION" would
	 * be a different string and would not match it.
	 */
	public static final String DBUtil_UNHANDLED_EXCEPTION = "DBUtil_UNHANDLED_EXCEPTION";

	/**
	 * From here on the declarations are separated by blank lines and use mixed tab and space
	 * indentation. The spacing is cosmetic, and these fields compile to the same kind of inlined
	 * constants as the packed ones above.
	 */
	public static final String ImportGenerator_18 = "ImportGenerator.18";
	public static final String ImportGenerator_15 = "ImportGenerator.15";
	public static final String ImportGenerator_16 = "ImportGenerator.16";
	public static final String ImportGenerator_13 = "ImportGenerator.13";
	public static final String ImportGenerator_14 = "ImportGenerator.14";

	public static final String ProFormatOptions_0 = "ProFormatOptions.0";

	public static final String ProFormatOptions_1 = "ProFormatOptions.1";

	public static final String ExportOptions_0 = "ExportOptions.0";

	public static final String ColumnPropertyPanel_2 = "ColumnPropertyPanel.2";

	public static final String OtherPanel_FORCE_FORMATTER = "OtherPanel.FORCE_FORMATTER";

    public static final String ExportOptions_1 = "ExportOptions.1";

    public static final String ExportOptions_2 = "ExportOptions.2";

    public static final String RunPrivilegedScript_5 = "RunPrivilegedScript.5";

	public static final String ExportOptions_3 = "ExportOptions.3";

	public static final String ColumnPropertyPanel_0 = "ColumnPropertyPanel.0";

	/**
	 * ExportOptions keys are declared out of order (0, 1, 2, 3, 8, then 4 to 7). Their values
	 * still follow the field names one for one, so the order of declaration has no bearing on
	 * which text a lookup returns.
	 */
	public static final String ExportOptions_8 = "ExportOptions.8";
	
    public static final String TableExportAction_17 = "TableExportAction.17";

    public static final String DiffPanel_2 = "DiffPanel.2";

	public static final String OtherPanel_DELETE_COMMENT = "OtherPanel.DELETE_COMMENT";

	public static final String DiffPanel_1 = "DiffPanel.1";

	public static final String TableExportAction_14 = "TableExportAction.14";

	public static final String ExportOptions_4 = "ExportOptions.4";

	public static final String DiffPanel_4 = "DiffPanel.4";

	public static final String TableExportAction_13 = "TableExportAction.13";

	public static final String ExportOptions_5 = "ExportOptions.5";

    public static final String DiffPanel_3 = "DiffPanel.3";

    public static final String TableExportAction_16 = "TableExportAction.16";

    public static final String ExportOptions_6 = "ExportOptions.6";

    public static final String MetaData_25 = "MetaData.25";

    public static final String RunPrivilegedScript_1 = "RunPrivilegedScript.1";
	
	public static final String TableExportAction_15 = "TableExportAction.15";

	public static final String ExportOptions_7 = "ExportOptions.7";

	public static final String TableExportAction_10 = "TableExportAction.10";

	public static final String DiffPanel_8 = "DiffPanel.8";

	public static final String RemoteDebug_19 = "RemoteDebug.19";

	public static final String DiffPanel_7 = "DiffPanel.7";

	public static final String TableExportAction_12 = "TableExportAction.12";

	public static final String TableExportAction_11 = "TableExportAction.11";

	public static final String ExportPanel_21 = "ExportPanel.21";

	public static final String SQLDialogHelpProvider_4 = "SQLDialogHelpProvider.4";

	public static final String PublishQueryToApexApplication_27 = "PublishQueryToApexApplication.27";

    public static final String InitializeConnectionListener_0 = "InitializeConnectionListener.0";

	public static final String DisplayResultTable_4 = "DisplayResultTable.4";

	public static final String PublishQueryToApexApplication_26 = "PublishQueryToApexApplication.26";

	public static final String DisplayResultTable_3 = "DisplayResultTable.3";

	public static final String InitializeConnectionListener_2 = "InitializeConnectionListener.2";

	public static final String PublishQueryToApexApplication_28 = "PublishQueryToApexApplication.28";

    public static final String InitializeConnectionListener_3 = "InitializeConnectionListener.3";

	public static final String DisplayResultTable_5 = "DisplayResultTable.5";

	public static final String DisplayResultTable_0 = "DisplayResultTable.0";

	public static final String DisplayResultTable_2 = "DisplayResultTable.2";

	public static final String DisplayResultTable_1 = "DisplayResultTable.1";

	public static final String ExportPanel_16 = "ExportPanel.16";

	public static final String ExportPanel_14 = "ExportPanel.14";

	public static final String ExportPanel_13 = "ExportPanel.13";

	public static final String ExportPanel_19 = "ExportPanel.19";

	public static final String PublishQueryToApexApplication_25 = "PublishQueryToApexApplication.25";

	public static final String ExportPanel_17 = "ExportPanel.17";

	public static final String PublishQueryToApexApplication_24 = "PublishQueryToApexApplication.24";

	public static final String SqlFileBuilder_0 = "SqlFileBuilder.0";

	public static final String DBUtil_13 = "DBUtil.13";

	public static final String DBUtil_14 = "DBUtil.14";

	public static final String DBUtil_15 = "DBUtil.15";

	public static final String DBUtil_16 = "DBUtil.16";

	public static final String DBUtil_17 = "DBUtil.17";

	public static final String DBUtil_18 = "DBUtil.18";

	public static final String BaseSqlLexer_0 = "BaseSqlLexer.0";

	public static final String DBUtil_19 = "DBUtil.19";

    public static final String BFileEditPanel_5 = "BFileEditPanel.5";

    public static final String BFileEditPanel_4 = "BFileEditPanel.4";

    public static final String DBUtil_11 = "DBUtil.11";

    public static final String BFileEditPanel_7 = "BFileEditPanel.7";

    public static final String ApexImportFinalPanel_3 = "ApexImportFinalPanel.3";

    public static final String DBUtil_12 = "DBUtil.12";

    public static final String BFileEditPanel_6 = "BFileEditPanel.6";

	public static final String DiffEditor_12 = "DiffEditor.12";

	public static final String DiffEditor_13 = "DiffEditor.13";

	public static final String DiffEditor_10 = "DiffEditor.10";

	public static final String DBUtil_24 = "DBUtil.24";

	public static final String DBUtil_27 = "DBUtil.27";

	public static final String QuotaPanel_3 = "QuotaPanel.3";

	public static final String QuotaPanel_2 = "QuotaPanel.2";

	public static final String QuotaPanel_5 = "QuotaPanel.5";

	public static final String DiffEditor_4 = "DiffEditor.4";

	public static final String DiffEditor_5 = "DiffEditor.5";

	public static final String QuotaPanel_1 = "QuotaPanel.1";

	public static final String DiffEditor_6 = "DiffEditor.6";

	public static final String QuotaPanel_0 = "QuotaPanel.0";

	public static final String DBUtil_20 = "DBUtil.20";

	public static final String DiffEditor_0 = "DiffEditor.0";

	public static final String DiffEditor_1 = "DiffEditor.1";

	public static final String DiffEditor_2 = "DiffEditor.2";

	public static final String DiffEditor_3 = "DiffEditor.3";

	public static final String RolePanel_10 = "RolePanel.10";

	public static final String ExportPanel_10 = "ExportPanel.10";

	public static final String StatusPanel_14 = "StatusPanel.14";

	public static final String StatusPanel_13 = "StatusPanel.13";

	public static final String ExportContextMenuListener_4 = "ExportContextMenuListener.4";

	public static final String StatusPanel_12 = "StatusPanel.12";

	public static final String StatusPanel_11 = "StatusPanel.11";

	public static final String DBConnectionNameCellRenderer_1 = "DBConnectionNameCellRenderer.1";

	public static final String SQLFormatter_0 = "SQLFormatter.0";

	public static final String StatusPanel_10 = "StatusPanel.10";

    /**
     * AutotraceInfo_10 and AutotraceInfo_1 (declared much earlier) hold "AutotraceInfo.10" and
     * "AutotraceInfo.1". One string is a prefix of the other, but they are separate keys with
     * separate fields.
     */
    public static final String AutotraceInfo_10 = "AutotraceInfo.10";


    /**
     * Base name handed to the superclass; its text is the fully qualified name of this class. It
     * is a private compile-time constant read only in the constructor, so it is fixed for the life
     * of the program. Moving or renaming the class does not change it.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.db.Messages"; //$NON-NLS-1$
	
	/**
	 * Created once, when Messages is initialized. That happens on the first call to one of its
	 * static methods; reading a key constant alone does not trigger it, because constants are
	 * inlined. Class initialization guarantees that every thread sees the fully built object. If
	 * the superclass constructor throws, initialization fails with ExceptionInInitializerError,
	 * and later uses of the class fail with NoClassDefFoundError.
	 */
	private static final Messages INSTANCE = new Messages();
	
	/**
	 * Private, so INSTANCE is the only object of this type. It passes MessagesBase the loader that
	 * loaded Messages itself. Messages.class.getClassLoader() is fixed for the class, so that
	 * argument does not depend on which thread first touches Messages.
	 */
	private Messages() {
		// The super call must be the constructor's first statement, so the bundle name and loader
		// reach MessagesBase before anything else runs. Messages declares no instance fields of
		// its own, so the constructor has nothing further to set.
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}
	
	/**
	 * Returns the ResourceBundle held by the shared instance, for callers that need the bundle
	 * itself rather than one looked-up value. Examples are enumerating its keys with getKeys or
	 * passing it to an API that takes a ResourceBundle.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}
	
	/**
	 * Main text lookup: forwards the key unchanged to getStringImpl on the shared instance. Any
	 * string works, not only the constants above. What comes back for an unknown or null key is
	 * decided by getStringImpl, not by this method.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Short alias that goes through getString. Both names therefore return the same result for the
	 * same key, and any change to getString also changes what this method returns.
	 */
	public static String get(String key) {
		return getString(key);
	}
	
	/**
	 * Same pattern for images: the key goes to getImageImpl, and the java.awt.Image it returns is
	 * passed straight back to the caller.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Forwards the key and the varargs array to formatImpl. Java packs the trailing arguments into
	 * a new Object[]: format(k) passes an empty array, and format(k, a, b) passes an array of two.
	 * A bare format(k, null) passes a null array rather than an array holding null; write (Object)
	 * null to get a one-element array.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Returns the javax.swing.Icon that getIconImpl produces for the key. Use it where a Swing
	 * component takes an Icon rather than an AWT Image.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Forwards to getIntegerImpl. The return type is the boxed Integer, so assigning the result
	 * straight to an int unboxes it, and that throws NullPointerException whenever the result is
	 * null.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	
}
