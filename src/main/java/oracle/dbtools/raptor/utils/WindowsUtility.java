/*
 * Reads string values and sub-key names from the Windows registry by calling, through reflection,
 * private registry methods of the platform Preferences implementation class. The static
 * initializer looks those methods up on the user-root Preferences class, first with an int key
 * handle and, if that signature is absent, with a long one, and records the outcome in jdk11Style.
 * Each read uses the user root or the system root as the receiver, chosen from the HKEY constant.
 * Arguments go through toJdk11 and results through longArrayToInt, so one code path serves both
 * handle widths. Every read opens a key, queries it, then closes the handle it opened.
 */
package oracle.dbtools.raptor.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

public class WindowsUtility {
    
    /**
     * from Windows API
     */
    public static final int HKEY_CURRENT_USER    = 0x80000001;

    /**
     * from Windows API
     */
    public static final int HKEY_LOCAL_MACHINE   = 0x80000002;
    
    /**
     * registry method return code success
     * @see #readString(int, String, String)
     */
    public static final int REG_SUCCESS      = 0;
    
    /**
     * registry method return code for not found 
     * @see #readString(int, String, String)
     */
    public static final int REG_NOTFOUND     = 2;
    
    /**
     * registry method return code for access denied
     * @see #readString(int, String, String)
     */
    public static final int REG_ACCESSDENIED = 5;
    
    private static final int KEY_ALL_ACCESS = 0xf003f;
    /**
     * Equals KEY_READ64 | KEY_WOW64_32KEY: 0x20019 | 0x200 = 0x20219.
     */
    private static final int KEY_READ32 = 0x20219;
    private static final int KEY_READ64 = 0x20019;
    private static final int KEY_WOW64_64KEY = 0x100;

    /**
     * Receiver for HKEY_CURRENT_USER calls; its runtime class is where the registry methods are
     * looked up.
     */
    private static Preferences userRoot = Preferences.userRoot();
    private static Class<? extends Preferences> userClass = userRoot.getClass();
    private static Method regOpenKey = null;
    private static Method regCloseKey = null;
    private static Method regQueryValueEx = null;
    private static Method regEnumValue = null;
    private static Method regQueryInfoKey = null;
    private static Method regEnumKeyEx = null;
    /**
     * Set when the int-handle lookup of WindowsRegOpenKey fails and the long-handle signature is
     * used; toJdk11 reads it to box the handle argument to match.
     */
    private static boolean jdk11Style = false;
    /**
     * Runs before the static block below, since static initializers execute in textual order;
     * receiver for HKEY_LOCAL_MACHINE calls.
     */
    private static Preferences systemRoot = systemRoot();
    static {
        // TODO: expand to include other preference locations
        Class<? extends Number> hkeyType = int.class;
        try {
            try {
                regOpenKey = userClass.getDeclaredMethod(
                        "WindowsRegOpenKey", hkeyType, byte[].class,
                        Integer.TYPE);
            }
            catch (NoSuchMethodException ex) {
                hkeyType = long.class;
                //try for jdk 11
                jdk11Style = true;
                regOpenKey = userClass.getDeclaredMethod(
                        "WindowsRegOpenKey", hkeyType, byte[].class,
                        Integer.TYPE);
            }
            regOpenKey.setAccessible(true);

            regCloseKey = userClass.getDeclaredMethod(
                    "WindowsRegCloseKey", hkeyType);
            regCloseKey.setAccessible(true);

            regQueryValueEx = userClass.getDeclaredMethod(
                    "WindowsRegQueryValueEx", hkeyType, byte[].class);
            regQueryValueEx.setAccessible(true);

            regEnumValue = userClass.getDeclaredMethod(
                    "WindowsRegEnumValue", hkeyType, Integer.TYPE,
                    Integer.TYPE);
            regEnumValue.setAccessible(true);

            regQueryInfoKey = userClass.getDeclaredMethod(
                    "WindowsRegQueryInfoKey1", hkeyType);
            regQueryInfoKey.setAccessible(true);

            regEnumKeyEx = userClass.getDeclaredMethod(
                    "WindowsRegEnumKeyEx", hkeyType, Integer.TYPE,
                    Integer.TYPE);
            regEnumKeyEx.setAccessible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Returns the system Preferences root with the root logger turned off for the call; the
     * finally block restores the earlier level even if systemRoot throws.
     */
    private static Preferences systemRoot() {
        Logger l = Logger.getLogger("");
        Level level = l.getLevel();
        try {
            l.setLevel(Level.OFF); //silence logging while obtaining the system root
            return Preferences.systemRoot();
        } finally {
            l.setLevel(level);
        }
    }
    private WindowsUtility() {
    }

    /**
     * Rewrites the first argument, the key handle, in place to the boxed type the looked-up
     * methods take. With jdk11Style false a Long becomes an Integer via intValue, otherwise an
     * Integer becomes a Long; for example new Long(0x80000001) becomes Integer -2147483647 under
     * int handles. A null array is returned as null, and the other arguments pass through
     * unchanged.
     */
    private static Object[] toJdk11(Object[] inParams){
        if(inParams == null){
            return null;
        }
        if(!jdk11Style){
            if(inParams[0] instanceof Long) {
                inParams[0] = new Integer(((Long)inParams[0]).intValue());
            }
            return inParams;
        }
        if(inParams[0] instanceof Integer) {
            inParams[0] = new Long(((Integer)inParams[0]).intValue());
        }
        return inParams;
    }

    /**
     * Turns a reflective result that is an int[] or long[] into a Long[], widening int elements,
     * so callers index handles and info the same way under either handle width. Null gives null;
     * any other type prints a stack trace and returns null.
     */
    private static Long[] longArrayToInt(Object o){
        if(o == null){
            return null;
        }
        if(o instanceof int[] ){
            ArrayList<Long> allL = new ArrayList<Long>();
            for(int i : (int[])o){
                long l = (long)i ;
                allL.add(new Long(l));
            }
            return allL.toArray(new Long[allL. size()]);
        }
        if(o instanceof long[] ){
            ArrayList<Long> allL = new ArrayList<Long>();
            for(long l : (long[])o){
                allL.add(new Long(l));
            }
            return allL.toArray(new Long[allL. size()]);
        }
        new Exception().printStackTrace();
        return null;
    }



    /**
     * Read a value from key and value name
     * @param hkey  HKEY_CURRENT_USER/HKEY_LOCAL_MACHINE
     * @param key
     * @param valueName
     * @return the value
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static String readString(int hkey, String key, String valueName)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException
    {
        // Only the two root constants are accepted; the constant both picks the Preferences
        // receiver and is passed on as the handle to open under.
        if (hkey == HKEY_LOCAL_MACHINE)
            return readString(systemRoot, hkey, key, valueName);
        else if (hkey == HKEY_CURRENT_USER)
            return readString(userRoot, hkey, key, valueName);
        else
            throw new IllegalArgumentException("hkey=" + hkey);
    }
    
    /**
     * Read the list of sub keys for the given key
     * @param hkey HKEY_CURRENT_USER/HKEY_LOCAL_MACHINE
     * @param key
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static List<String> readStringSubKeys(int hkey, String key)
        throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException
    {
        if (hkey == HKEY_LOCAL_MACHINE)
            return readStringSubKeys(systemRoot, hkey, key);
        else if (hkey == HKEY_CURRENT_USER)
            return readStringSubKeys(userRoot, hkey, key);
        else
            throw new IllegalArgumentException("hkey=" + hkey);
    }

    /**
     * Opens the key with the KEY_READ32 mask and, if the status is not REG_SUCCESS, retries with
     * KEY_READ64; it returns null when neither open succeeds. The open result holds the handle at
     * index 0 and the status at index 1. After the value bytes are read and the handle closed, the
     * bytes are decoded with the default charset and trimmed, which also strips NUL and other
     * control characters at either end. A missing value yields null.
     */
    private static String readString(Preferences root, int hkey, String key, String value)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Long[] handles = longArrayToInt(regOpenKey.invoke(root, toJdk11(new Object[] {
                new Long(hkey), toCstr(key), new Integer(KEY_READ32) })));
        //1 try opening the 32 bit if not found try 64
        if (handles[1] != REG_SUCCESS) {
            handles = longArrayToInt(regOpenKey.invoke(root, toJdk11(new Object[] {
                    new Long(hkey), toCstr(key), new Integer(KEY_READ64) })));
            if (handles[1] != REG_SUCCESS)
                return null;
        }
        byte[] valb = (byte[]) regQueryValueEx.invoke(root, toJdk11(new Object[] {
                new Long(handles[0]), toCstr(value) }));
        regCloseKey.invoke(root, toJdk11(new Object[]{new Long(handles[0])}));
        return (valb != null ? new String(valb).trim() : null);
    }

    /**
     * Maps each value name in the key to its string value, using the same 32-then-64 open fallback
     * and returning null when both opens fail. The key info gives the value count at index 0 and
     * the longest name length at index 3, and each name is fetched by index with a buffer size of
     * that length plus one. Each value is read through the public readString, which reopens the
     * key for every value; the untrimmed name is used for that lookup and the trimmed name as the
     * map key.
     */
    private static Map<String, String> readStringValues(Preferences root, int hkey, String key)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        HashMap<String, String> results = new HashMap<String, String>();
        Long[] handles = longArrayToInt(regOpenKey.invoke(root, toJdk11(new Object[] {
                new Long(hkey), toCstr(key), new Integer(KEY_READ32) })));
        //1 try opening the 32 bit if not found try 64
        if (handles[1] != REG_SUCCESS) {
            handles = longArrayToInt(regOpenKey.invoke(root, toJdk11(new Object[] {
                    new Long(hkey), toCstr(key), new Integer(KEY_READ64) })));
            if (handles[1] != REG_SUCCESS)
                return null;
        }
        Long[] info = longArrayToInt(regQueryInfoKey.invoke(root, toJdk11(new Object[] {
                        new Long(handles[0])})));

        long count = (long)info[0];
        long maxlen = (long)info[3];
        for(int index = 0; index < count; index++ ) { 
            byte[] name = (byte[]) regEnumValue.invoke(root, toJdk11(new Object[] {
                new Long(handles[0]), new Integer(index), new Integer(new Long( maxlen + 1).intValue()) }));
            String value = readString(hkey,key, new String(name));
            results.put(new String(name).trim(),value);
        }
        regCloseKey.invoke(root, toJdk11(new Object[]{new Long(handles[0])}));
        return results;
    }

    /**
     * Unlike the value readers, this opens the key under both access masks and collects sub-keys
     * from every view that opened, so a name returned by both views appears twice. It returns null
     * only when both opens fail; an empty list means a key opened but had no sub-keys.
     */
    private static List<String> readStringSubKeys(Preferences root, int hkey, String key)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        List<String> results = new ArrayList<String>();
        Long[] handles1 = longArrayToInt(regOpenKey.invoke(root, toJdk11(new Object[] {
                new Long(hkey), toCstr(key), new Integer(KEY_READ32) })));
        Long[] handles2 = longArrayToInt(regOpenKey.invoke(root, toJdk11(new Object[] {
                new Long(hkey), toCstr(key), new Integer(KEY_READ64) })));
        if (handles1[1] != REG_SUCCESS && handles2[1] != REG_SUCCESS)
            return null;
        if (handles1[1] == REG_SUCCESS)
            results.addAll(getResults(root, handles1));
        if (handles2[1] == REG_SUCCESS)
            results.addAll(getResults(root, handles2));
        return results;
    }

    /**
     * Enumerates sub-key names by index up to the count at info[0], with a buffer size of the
     * longest name length at info[3] plus one. Each name is trimmed, and the given handle is
     * closed here, so the caller must not close it again.
     */
    private static List<String> getResults(Preferences root, Long[] handles) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        List<String> results = new ArrayList<String>();
        Long[] info = longArrayToInt(regQueryInfoKey.invoke(root, toJdk11(new Object[] {
                new Long(handles[0])})));
        long count = (long)info[0];
        long maxlen = (long)info[3];
        for(int index = 0; index < count; index++ ) { 
            byte[] name = (byte[]) regEnumKeyEx.invoke(root, toJdk11(new Object[] {
                new Long(handles[0]), new Integer(index), new Integer(new Long( maxlen + 1).intValue()) }));
            results.add(new String(name).trim());
        }
        regCloseKey.invoke(root, toJdk11(new Object[]{new Long(handles[0])}));
        return results;
    }

    /**
     * Builds a zero-terminated byte array by keeping the low byte of each char, so only characters
     * up to 0xFF survive intact; for example "ab" becomes {97, 98, 0}.
     */
    private static byte[] toCstr(String str) {
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = 0;
        return result;
    }

}
