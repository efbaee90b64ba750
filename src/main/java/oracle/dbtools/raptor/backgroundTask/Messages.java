package oracle.dbtools.raptor.backgroundTask;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Resource accessor for the backgroundTask package; each constant is a key into the bundle named
 * by BUNDLE_NAME, so renaming a constant's value breaks lookup unless the properties file changes
 * too.
 */
public class Messages extends MessagesBase {
      public static final String RaptorTaskManager_8 = "RaptorTaskManager.8";
      public static final String RaptorTaskManager_4 = "RaptorTaskManager.4";
      public static final String RaptorTaskManager_5 = "RaptorTaskManager.5";
      public static final String RaptorTaskManager_6 = "RaptorTaskManager.6";
      public static final String RaptorTaskManager_7 = "RaptorTaskManager.7";
      public static final String RaptorTaskManager_1 = "RaptorTaskManager.1";
      public static final String RaptorTaskManager_2 = "RaptorTaskManager.2";
      public static final String RaptorTaskManager_3 = "RaptorTaskManager.3";
      public static final String RaptorTaskDescriptor_0 = "RaptorTaskDescriptor.0";
      public static final String IRaptorTaskStatus_4 = "IRaptorTaskStatus.4";
      public static final String IRaptorTaskStatus_5 = "IRaptorTaskStatus.5";
      public static final String IRaptorTaskStatus_6 = "IRaptorTaskStatus.6";
      public static final String TaskLinkedList_0 = "TaskLinkedList.0";
      public static final String IRaptorTaskStatus_7 = "IRaptorTaskStatus.7";
      public static final String IRaptorTaskStatus_0 = "IRaptorTaskStatus.0";
      public static final String IRaptorTaskStatus_1 = "IRaptorTaskStatus.1";
      public static final String IRaptorTaskStatus_2 = "IRaptorTaskStatus.2";
      public static final String IRaptorTaskStatus_3 = "IRaptorTaskStatus.3";
      public static final String RaptorTask_9 = "RaptorTask.9";
      public static final String RaptorTask_8 = "RaptorTask.8";
      public static final String RaptorTask_6 = "RaptorTask.6";
      public static final String RaptorTask_5 = "RaptorTask.5";
      public static final String RaptorTask_3 = "RaptorTask.3";
      public static final String RaptorTask_1 = "RaptorTask.1";
      public static final String RaptorTask_0 = "RaptorTask.0";
      public static final String RaptorTask_10 = "RaptorTask.10";
      private static final String BUNDLE_NAME = "oracle.dbtools.raptor.backgroundTask.Messages";
      /**
       * Single eager instance created at class load; every static accessor below delegates to it,
       * so the bundle is loaded once per class loader.
       */
      private static final Messages INSTANCE = new Messages();

     /**
      * Private so INSTANCE stays the only instance; the class loader of this class is passed so
      * the bundle resolves from the same module as the code.
      */
     private Messages() {
        // Load resource bundle
        super(BUNDLE_NAME, Messages.class.getClassLoader());
      }

      /**
      * @return Returns the bundle for this class.
      */
      public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
      }

      /**
      * Returns the string.
      * @param key Resource String key.
      * @return Returns the string.
      */
      public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
      }

      /**
      * Returns the string.
      * @param key Resource String key.
      * @return Returns the string.
      */
      public static String get(String key) {
        // Short alias for getString; both return the same result for the same key.
        return Messages.getString(key);
      }

      /**
      * Returns the image.
      * @param key Resource Image key.
      * @return Returns the image.
      */
      public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
      }

      /**
      * Returns the formatted string.
      * @param key Resource Format String key
      * @param arguments Arguments to be injected into the resource string.
      * @return Returns the formatted string.
      */
      public static String format(String key, Object... arguments) {
        // Arguments fill the placeholders of the pattern stored under key, in order.
        return INSTANCE.formatImpl(key, arguments);
      }

      /**
       * Returns the icon.
       * @param key Resource Icon key.
       * @return Returns the icon.
       */
      public static Icon getIcon(String key) {
          return INSTANCE.getIconImpl(key);
      }

      /**
       * Reads the value stored under key as an Integer, through the shared instance.
       */
      public static Integer getInteger(String key)
      {
          return INSTANCE.getIntegerImpl(key);
      }
  }
