/*
 * Computes completion candidates for JavaScript source, or SQL when given a SqlEarley, at a caret
 * position. The string form of complete parses the text and turns the character offset into a
 * token index; the other form then picks one path: inside a jLiteral it offers Java package and
 * class names, otherwise it may offer a Java.type snippet and, when the parser predicts an
 * identifier or arguments, it infers variable types with Variables and offers variables, reflected
 * method names or dotted package paths. The class lookups scan the context class loader's
 * resources, both folders and jar files, and read a ClassLoader's private classes field.
 */
package oracle.dbtools.app;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.js.JavaScript;
import oracle.dbtools.parser.js.Variables;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.util.Service;

public class JSCompleter {
  Earley earley;

  public JSCompleter(Earley earley) {
    this.earley = earley;
  }

  /**
   * Starts at -1; both complete methods work with a local or parameter of this name rather than
   * this field.
   */
  public int editorOffset = -1;

  public static void main(String[] args) throws Exception {
    Earley earley = JavaScript.getInstance();
    JSCompleter c = new JSCompleter(earley);

    String input = Service.readFile(JSCompleter.class, "example.js");
    LexerToken.parse(input, false, 41);
    // The caret in the sample file is marked with "!", whose offset is taken before the mark is
    // removed.
    int pos = input.indexOf("!");
    input = input.replace("!", "");
    System.out.println("pos="+pos);
    List<CompletionItem> candidates = c.complete(input, pos);
    System.out.println("offset=" + c.editorOffset);
    System.out.println(candidates.toString());
  }

  public List<CompletionItem> complete(String input, int pos) {
    // The goal symbol follows the grammar: sql_statements for a SqlEarley, javascript otherwise.
    Parsed target = new Parsed(input, earley, (earley instanceof SqlEarley)?"sql_statements":"javascript");
    // char2lex turns the character offset into an index into the token list.
    int editorOffset = LexerToken.char2lex(target.getSrc(), pos);
    return complete(target, editorOffset, pos);
  }

  public List<CompletionItem> complete(Parsed target, int editorOffset, int pos) {
    LinkedList<CompletionItem> ret = new LinkedList<>();
    String prefix = "";
    LexerToken current = target.getSrc().get(editorOffset);
    // The prefix is the part of the caret token before the caret, e.g. a token vari starting at 10
    // with pos 13 gives var; a caret at the token start or on a "." gives an empty prefix.
    if ((current.begin<pos)&&(!".".equals(current.content)))
      prefix = current.content.substring(0, pos-current.begin);
    ParseNode leafAtPos = target.getRoot().leafAtPos(editorOffset);
    if ((leafAtPos!=null)&&(leafAtPos.contains("jLiteral"))) {
      String p = prefix;
      // Inside a literal such as 'java.ut the opening quote and spaces are dropped, leaving
      // java.ut to search.
      if (p.startsWith("'"))
        p = p.substring(1);
      p = p.trim();
      for (String pkg : findPackageNamesStartingWith(p))
        ret.add(new CompletionItem(pkg, CompletionItem.Type.JAVA_PACKAGE));
      for (String cls : findClassNamesStartingWith(p))
        ret.add(new CompletionItem(cls, CompletionItem.Type.JAVA_CLASS));
      return ret;
    }
    // The snippet is offered only while the prefix, in any case, spells a leading part of java.ty
    // from ja up to java.ty.
    if (((prefix.length()==2)&&("ja".equalsIgnoreCase(prefix)))||
        ((prefix.length()==3)&&("jav".equalsIgnoreCase(prefix)))||
        ((prefix.length()==4)&&("java".equalsIgnoreCase(prefix)))||
        ((prefix.length()==5)&&("java.".equalsIgnoreCase(prefix)))||
        ((prefix.length()==6)&&("java.t".equalsIgnoreCase(prefix)))||
        ((prefix.length()==7)&&("java.ty".equalsIgnoreCase(prefix)))
    )
      ret.add(new CompletionItem("Java.type('oracle.')", CompletionItem.Type.SNIPPET));
    Set<Long> predicted = earley.predict(editorOffset, target.getMatrix());
    Set<String> predictions = new TreeSet<String>();
    for(long l: predicted)
      predictions.add(earley.allSymbols[Service.lX(l)]);
    if ((predictions.contains("identifier") | predictions.contains("arguments")) && (2<editorOffset)) {
      int index = editorOffset;
      // With a nonempty prefix the caret token is the partial word, so index steps back one; prior
      // at index-1 is then two tokens before it, the x in x.ge.
      if (0<prefix.length())
        index--;
      Variables vars = new Variables();
      try {
        vars.eval(target);
      } catch (Exception e) {
        e.printStackTrace();
        // If variable evaluation fails, only what was collected so far, at most the snippet, is
        // returned.
        return ret;
      }
      if (predictions.contains("identifier")) {
        for(String v: vars.variablesStartingWith(prefix))
          ret.add(new CompletionItem(v, CompletionItem.Type.JAVA_VARIABLE));
      }
      LexerToken prior = target.getSrc().get(index-1);
      String var = prior.content;
      // Only an identifier before the caret can name a typed variable or a package path; anything
      // else ends the search.
      if (prior.type != Token.IDENTIFIER)
        return ret;
      String cls = vars.getType(var);
      if (cls==null) {
        // With no inferred type, the dotted chain ending at prior becomes a package path, e.g.
        // java . util with prefix Ar gives java.util.Ar.
        String p = getQualifiedPrefix(target, index-1) + "." + prefix;
        for(String pkg: findPackageNamesStartingWith(p))
          ret.add(new CompletionItem(pkg, CompletionItem.Type.JAVA_PACKAGE));
        for(String c: findClassNamesStartingWith(p))
          ret.add(new CompletionItem(c, CompletionItem.Type.JAVA_CLASS));
        return ret;
      }
      try {
        Class<?> c = Class.forName(cls);
        // Declared methods include non-public ones of the class itself; the getMethods pass below
        // adds public inherited ones, and contains, using CompletionItem.equals, skips names
        // already added. Prefix matching here is case-sensitive.
        Method[] methods = c.getDeclaredMethods();
        for(Method method: methods) {
          String name = method.getName();
          CompletionItem ci = new CompletionItem(name, CompletionItem.Type.JAVA_METHOD);
          if ((!ret.contains(ci))&&(ci.entry.startsWith(prefix)))
            ret.add(ci);
        }
        methods = c.getMethods();
        for(Method method: methods) {
          String name = method.getName();
          CompletionItem ci = new CompletionItem(name, CompletionItem.Type.JAVA_METHOD);
          if ((!ret.contains(ci))&&(ci.entry.startsWith(prefix)))
            ret.add(ci);
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return ret;
      }
    }
    return ret;
  }

  private String getQualifiedPrefix(Parsed target, int index) {
    String ret = "";
    boolean expectDot = false;
    boolean expectId = true;
    // Walks backward over alternating identifier and "." tokens, starting with an identifier, and
    // stops at the first token that breaks the pattern; token 0 is never read because the loop
    // stops at i=1.
    for(int i = index;0<i;i--) {
      LexerToken curr = target.getSrc().get(i);
      if ((expectDot&&(".".equals(curr.content)))||(expectId&&(curr.type==Token.IDENTIFIER))) {
        ret = curr.content + ret;
        expectDot = !expectDot;
        expectId = !expectId;
      } else
        break;
    }
    return ret;
  }

  private  List<String> findPackageNamesStartingWith(String prefix) {
    List<String> ret = new LinkedList<>();
    for(Package pkg: Package.getPackages())  {
      String pkgName = pkg.getName();
      if (pkgName.startsWith(prefix)) {
        // Only the rest of the name after the prefix is returned, with a trailing dot: prefix
        // java.ut and package java.util give il.
        pkgName = pkgName.substring(prefix.length());
        if (!ret.contains(pkgName))
          ret.add(pkgName + ".");
      }
    }
    return ret;
  }

  /**
   * Once this many class names are collected the list ends with "...", which CompletionList.add
   * keeps last.
   */
  public static int limitClasses = 20;

  // hack
  private List<String> findClassNamesStartingWith(String prefix) {
    List<String> ret = new LinkedList<>();
    int dotPos = prefix.lastIndexOf('.');
    // With no dot in prefix, dotPos is -1 and the package is empty.
    String pkg = (dotPos < 0) ? "" : prefix.substring(0, dotPos);
    String ns = prefix.substring(0, dotPos+1);
    Set<String> classes = new TreeSet<>();
    try {
      // Failures in either source are swallowed, so each may add nothing; the TreeSet sorts the
      // names and removes duplicates.
      for (Class cls : getClasses(pkg))
        classes.add(cls.getName());
    } catch (Exception e) {
    }
    try {
      for (Class cls : allClasses(ClassLoader.getSystemClassLoader().getParent()))
        classes.add(cls.getName());
    } catch (Exception e) {
    }
    for(String className: classes) {
      // Names with $ are nested or generated classes and are not offered.
      if (className.contains("$"))
        continue;
      if (className.startsWith(prefix)) {
        // The package part is cut off so only the simple name remains: java.util.ArrayList for
        // prefix java.util.Ar becomes ArrayList.
        className = className.substring(dotPos + 1);
        if (!ret.contains(className))
          ret.add(className);
      }
      if (limitClasses <= ret.size()) {
        ret.add("...");
        return ret;
      }
    }
    return ret;
  }


  private static void processJar(String pkgname, List<Class> classes, File directory, String fullPath, String relPath) {
    try {
      // A jar resource path such as file:/x/lib.jar!/java/util is cut back to the jar file
      // /x/lib.jar; for a folder resource opening it as a jar throws IOException, which is
      // ignored, and findClasses handles it.
      String jarPath = fullPath.replaceFirst("[.]jar[!].*", ".jar").replaceFirst("file:", "");
      JarFile jarFile = new JarFile(jarPath);
      Enumeration<JarEntry> entries = jarFile.entries();
      while(entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        String entryName = entry.getName();
        // The classes of the package itself (as findClasses reads a folder) are loaded by name.
        if(entryName.startsWith(relPath + "/") && entryName.endsWith(".class") && entryName.indexOf('/', relPath.length() + 1) < 0) {
          String className = entryName.replace('/', '.').replace('\\', '.').replace(".class", "");
          try {
            classes.add(Class.forName(className));
          } catch(ClassNotFoundException impossible) {
            throw new RuntimeException("ClassNotFoundException loading " + className);
          }
        }
      }
    } catch (IOException e) {
    }
  }

  private static Class[] getClasses(String packageName) throws ClassNotFoundException, IOException {
    String relPath = packageName.replace('.', '/');
    ArrayList<Class> classes = new ArrayList<Class>();
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    assert classLoader != null;
    String path = packageName.replace('.', '/');
    Enumeration<URL> resources = classLoader.getResources(path);
    List<File> dirs = new ArrayList<File>();
    while (resources.hasMoreElements()) {
      URL resource = resources.nextElement();
      dirs.add(new File(resource.getFile()));
      String fullPath = resource.getFile();
      // Each resource is tried as a jar here and as a folder below; a jar resource's path does not
      // name an existing folder, so findClasses adds nothing for it.
      processJar(packageName, classes, new File(fullPath), fullPath, relPath);
    }
    for (File directory : dirs) {
      classes.addAll(findClasses(directory, packageName));
    }
    return classes.toArray(new Class[classes.size()]);
  }

  private static List<Class> findClasses(File directory, String packageName) throws ClassNotFoundException {
    List<Class> classes = new ArrayList<Class>();
    if (!directory.exists()) {
      return classes;
    }
    File[] files = directory.listFiles();
    for (File file : files) {
      // Only top-level .class files in the folder are loaded; the 6 characters of .class are cut,
      // so Foo.class loads packageName.Foo.
      if (!file.isDirectory() && file.getName().endsWith(".class")) {
        classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
      }
    }
    return classes;
  }


  private static Vector<Class> allClasses(ClassLoader loader) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
    Class aClass = ClassLoader.class;
    Field field = null;
    try {
      // The private classes field of ClassLoader holds the classes that loader has loaded; any
      // reflective failure goes up to findClassNamesStartingWith, which ignores it.
      field = aClass.getDeclaredField("classes");
    } catch (Exception e) {
      field = aClass.getField("classes");
    }
    field.setAccessible(true);
    Object value = field.get(loader);
    return (Vector<Class>) value;
  }


}
