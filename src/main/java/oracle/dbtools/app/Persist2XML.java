/*
 * Saves a map of option values as XML elements and reads them back as typed values. write wraps
 * dumpXML's output in an options element; read collects the file, runs the persist2xml.prg program
 * inherited through XML2Table with this instance as its own callback, and returns parameters,
 * which values fills. Enum values are written as the enum's canonical class name plus the
 * constant, which decodeEnum matches first when reading.
 */
package oracle.dbtools.app;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;

public class Persist2XML extends XML2Table {

  public static void main(String[] args) throws Exception {
    // Sample option values: a string, an integer, a boolean, a Format enum constant and two file
    // paths, written and read back from /temp/persist.xml.
    HashMap tmp = new HashMap();
    tmp.put("A","a");
    tmp.put("B",11);
    tmp.put("C",true);
    tmp.put("D", Format.Case.InitCap);
    tmp.put("E","C:\\temp\\format.prg");
    tmp.put("F","/temp/format.prg");
    URL file = Paths.get("/temp", "persist.xml").toUri().toURL();
    Persist2XML.write(file, tmp);
    System.out.println(Persist2XML.read(file));
  }

  public Persist2XML() throws IOException {
    // The program text is read as a resource relative to XML2Table.
    super(Service.readFile(XML2Table.class, currentDir+"persist2xml.prg"));
  }

  public static void write(URL url,Object what) throws IOException {
    FileOutputStream fos = new FileOutputStream(url.getFile());
    // Both the write and the read use the platform charset, through getBytes here and
    // ByteArrayOutputStream.toString in read.
    String xml = "<options>"+dumpXML(what)+"</options>";
    fos.write(xml.getBytes());
    fos.close();
  }

  static public String dumpXML(Object what) {
    if (what instanceof Pair) {
      Pair pair = (Pair) what;
      return "<"+pair.first().toString()+">"+pair.second().toString()+"</"+pair.first().toString()+">\n";
    }
    // what instanceof Map
    if (what instanceof Map) {
      Map map = (Map) what;
      StringBuilder ret = new StringBuilder();
      for (Object key : map.keySet()) {
        Object value = map.get(key);
        // An enum value such as Format.Case.InitCap is written as
        // oracle.dbtools.app.Format.Case.InitCap so values can find its type again.
        if (value instanceof Enum) {
          Class enumClass = value.getClass();
          value = enumClass.getCanonicalName() + "."+value;
        }
        ret.append("<"+key.toString()+">"+value.toString()+"</"+key.toString()+">\n");
      }
      return ret.toString();
    }
    // what instanceof Collection
    if (what instanceof Object) {
      StringBuilder ret = new StringBuilder();
      for (Object elem: (Collection) what) {
          ret.append(dumpXML(elem));
      }
      return ret.toString();
    }
    throw new AssertionError("what instanceof "+what.getClass().getName());
  }

  static public Map<String, Object> read(URL url) throws Exception {
    FileInputStream fis = new FileInputStream(url.getFile());
    byte[] bytes = new byte[4096];
    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    BufferedInputStream bin = new BufferedInputStream(fis);
    for (int bytesRead = bin.read(bytes,0,bytes.length);bytesRead!=-1;bytesRead = bin.read(bytes,0,bytes.length)) {
      // Chunks are collected as raw bytes and decoded once with the platform charset, so a
      // multibyte character split across reads stays whole.
      tmp.write(bytes,0,bytesRead);
    }
    // A new program instance per read gives each read its own parameters map.
    Persist2XML xmlProgram = new Persist2XML();
    String input = tmp.toString();
    xmlProgram.run(input, null, xmlProgram);
    return xmlProgram.parameters;
  }

  public Map<String, MaterializedPredicate> run(String input, List<LexerToken> src, Object callback) throws Exception {
    if (src ==null)
      src =  Lexer.parse(input);
    // The token list is built from the input when none is given; the goal symbol is null.
    Parsed target = new Parsed(input, src, xmlParser(), (String)null);
    if (Persist2XML.debug)
      target.getRoot().printTree();
    Map<String,MaterializedPredicate> predicateVectors = eval(target, callback);
    return predicateVectors;
  }

  /**
   * Filled by values, keyed by the text of each attribute token.
   */
  HashMap<String,Object> parameters = new HashMap<String,Object>();

  void tupleNodes(Parsed target, Map<String, ParseNode> tuple) {
  }

  void values(Parsed target, Map<String, ParseNode> tuple) {
    ParseNode node = tuple.get("value");
    // The value text runs from the start of the node's first token to the end of its last, node.to
    // being exclusive.
    String value = target.getInput().substring(target.getSrc().get(node.from).begin, target.getSrc().get(node.to-1).end);
    Object obj = value;
    if (value.equalsIgnoreCase("false"))
      obj = false;
    if (value.equalsIgnoreCase("true"))
      obj = true;
    // Conversions run in order and the last match wins: true or false gives a Boolean, digits give
    // an Integer, and an enum name overrides both.
    try {
      obj = Integer.parseInt(value);
    } catch (NumberFormatException e) {}
    Object tmp;

    // A bare constant name found in more than one of these enums resolves to the last enum
    // checked.
    tmp = decodeEnum(Format.Case.class, Format.Case.values(), value);
    if (tmp!=null)
      obj = tmp;

    tmp = decodeEnum(Format.InlineComments.class, Format.InlineComments.values(), value);
    if (tmp!=null)
      obj = tmp;

    tmp = decodeEnum(Format.Breaks.class, Format.Breaks.values(), value);
    if (tmp!=null)
      obj = tmp;

    tmp = decodeEnum(Format.BreaksX2.class, Format.BreaksX2.values(), value);
    if (tmp!=null)
      obj = tmp;

    tmp = decodeEnum(Format.Space.class, Format.Space.values(), value);
    if (tmp!=null)
      obj = tmp;

    tmp = decodeEnum(Format.FlowControl.class, Format.FlowControl.values(), value);
    if (tmp!=null)
      obj = tmp;

    parameters.put(target.getSrc().get(tuple.get("attribute").from).content, obj);
  }

  private Object decodeEnum(Class c, Object[] values, String cmp) {
    // Qualified names are tried over all constants before bare names, so a qualified match is
    // never lost to a bare one; null means no constant matched.
    for(Object o: values)
      if (cmp.equals((c.getCanonicalName() + "." + o).toString()))
        return o;
    for(Object o: values)
      if (cmp.equals(o.toString()))
        return o;
    return null;
  }

}
