/*
 * Localized exceptions for a required setting that a subcommand could not find, either in one
 * pool's folder or in the global settings folder.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

public class SettingNotFoundException extends TranslatableExceptionBase {

  private static final long serialVersionUID = -6988436706144126114L;
  
  /**
   * poolFolder must be non-null because its toString() is called while building the message.
   */
  SettingNotFoundException(
      String subCommand, String settingName, String dbPool, Path poolFolder ){
    super(JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SETTING_NOT_FOUND",
        subCommand, 
        settingName , 
        dbPool, 
        poolFolder.toString()));
  }
  
  
  SettingNotFoundException(
      String subCommand, String settingName, Path globalFolder ){
    super(JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SETTING_NOT_FOUND_GLOBAL",
        subCommand, 
        settingName , 
        globalFolder.toString()));
  }

}
