/*
 * Records text edits against one input string: each edit replaces a half-open character range [X,
 * Y) with a new string, and ranges are kept in a TreeMap keyed by lPair(X, Y). Callers either give
 * offsets directly or give a ParseNode, whose token span is turned into character offsets through
 * the Parsed target's source list. transformInput and toString walk the keys in map order to
 * rebuild the text, and origOffset maps a position in the rebuilt text back to the input. The
 * node-based methods need the Parsed constructor; otherwise they throw AssertionError.
 */
package oracle.dbtools.parser;

import java.util.TreeMap;

import static oracle.dbtools.util.Service.lPair;
import static oracle.dbtools.util.Service.lX;
import static oracle.dbtools.util.Service.lY;

public class Substitutions {

	private final String input;
  /**
   * Stays null when built from a plain string, which disables every ParseNode overload.
   */
  private Parsed target;
	
  /**
   * @return
   *   the input string that the substitutions apply to
   */
	public String getInput() {
    return input;
  }
	
  public Substitutions(String input) {
	  this.input = input; 
  }
  
	/**
	 * The input is taken from the parse so node token offsets index the same text.
	 */
	public Substitutions(Parsed target) {
    this.target = target;
    this.input = target.getInput();
  }

  /** Substitutions with original offsets. */ 
  protected TreeMap<Long,String> substitutions = new TreeMap<>();
  
  /**
   * @param X
   * @param Y
   * @param val
   * 
   * put a substitution, [X, Y) substituted by val
   */
  public void put(int X, int Y, String val) {
    // Any existing key with exactly the same bounds passes and is overwritten below; otherwise the
    // three-part test must hold for each stored range. For example, with [1,2) stored, putting
    // [11,12) passes, but putting [1,3) fails the first clause and throws.
    for (long l: substitutions.keySet()) {
        if ((X == lX(l) && lY(l) == Y) || //spcial case allowed
            (X >  lX(l) || lX(l) >= Y) && //no overlaps
            (X >= lY(l) ||  lY(l) > Y) &&
            (lX(l) >= X ||  Y >= lY(l)) ) 
           continue;
          throw new AssertionError("["+lX(l)+","+lY(l)+") overlaps with ["+ X + "," + Y + ")");
    }
    substitutions.put(lPair(X, Y), val);
  }
  
  /**
   * Only an exact match on both bounds finds a value; a range inside a stored one returns null.
   */
  public String get(int X, int Y){
    return substitutions.get(lPair(X, Y));
  }
  
  public void replace(int X, int Y, String replacement) {
    put(X,Y,replacement);
  }
  
  /**
   * @param node
   *   Being removed
   * @return
   *   Replacement string
   */
  public String get(ParseNode node) {
    if (target == null) {
      throw new AssertionError("target == null");
    }
    // The span runs from the begin of token node.from to the end of token node.to - 1, so node.to
    // is exclusive.
    return get(
      target.getSrc().get(node.from).begin,
      target.getSrc().get(node.to - 1).end
    );
  }
  
  /**
   * @param node
   *   Being removed (or replaced)
   * @param replacement
   *   Replacement value (could be "")
   * @param comment
   *   String used as a comment to the put
   */
  public void put(ParseNode node, String replacement, String comment) {
    if (target == null) {
      throw new AssertionError("target == null");
    }
    // The original text is read before the put so it can be quoted in the comment.
    final String was = input.substring(
        target.getSrc().get(node.from).begin,
        target.getSrc().get(node.to - 1).end
      );
    if (comment == null || "".equals(comment))
      comment = "";
    else
      comment = "/* " + comment + was + " */";
    put(
      target.getSrc().get(node.from).begin,
      target.getSrc().get(node.to - 1).end,
      replacement + comment
    );
  }
  
  /**
   * @param node
   *   Being removed (or replaced)
   * @param replacement
   *   Replacement value (could be "")
   */
  public void put(ParseNode node, String replacement) {
    put(node, replacement, "");
  }
  
  public void putWcomment(ParseNode node, String replacement) {
    put(node, replacement, "was:");
  }
  
  /**
   * @param node
   *   To be removed
   */
  public void delete(ParseNode node) {
    put(node, "", "");
  }
  
  public void deleteWcomment(ParseNode node) {
    put(node, "", "deleted: ");
  }
  
  public void append(ParseNode node, String appendix) {
    put(node, "/*added:*/" + appendix);
  }
  
  public void replace(ParseNode node, String replacement) {
    put(node, replacement);
  }
    
  /**
   * Same walk as transformInput, but shows each replaced range's original text and its replacement
   * between marker lines instead of splicing.
   */
  public String toString() {
    StringBuilder ret = new StringBuilder();
    int lastPos = 0;
    for(long l : substitutions.keySet()) {
      final int x=lX(l), y=lY(l);
      // Text between the previous range's end and this range's start is copied unchanged.
      if (lastPos < x) ret.append(input.substring(lastPos, x));
      ret.append("\n---\n").append(input.substring(x, y)).append("\n--->>>\n");
      ret.append(substitutions.get(l)).append("\n---\n");
      lastPos = y;
    }
    ret.append(input.substring(lastPos));
    return ret.toString();
  }
  
  public String transformInput(){
    StringBuilder ret = new StringBuilder();
    int lastPos = 0;
    for(long l : substitutions.keySet()) {
      final int x=lX(l), y=lY(l);
      if (lastPos < x) ret.append(input.substring(lastPos, x));
      ret.append(substitutions.get(l));
      lastPos = y;
    }
    ret.append(input.substring(lastPos));
    return ret.toString();
    
  }
  
  public boolean equals(Object obj) {

    // Equal only when both maps hold the same keys with equal strings; the second loop catches
    // keys present only in the other object.
    Substitutions s = (Substitutions) obj;
    for (Long k : substitutions.keySet()) {
      String t1 = s.substitutions.get(k);
      if (t1 == null)
        return false;
      else if (!t1.equals(substitutions.get(k)))
        return false;
    }
    for (Long k : s.substitutions.keySet()) {
      String t1 = substitutions.get(k);
      if (t1 == null)
        return false;
    }
    return true;
  }

  /**
   * Returns a description of the first mismatch found, or "=" when the maps agree.
   */
  public String diff(Object obj) {

    Substitutions s = (Substitutions) obj;
    for (Long k : substitutions.keySet()) {
      String t1 = s.substitutions.get(k);
      if (t1 == null)
        return "no match for " + lX(k) + "," + lY(k) + " `" + substitutions.get(k) + "`";
      else if (!t1.equals(substitutions.get(k)))
        return lX(k)+","+lY(k) + " `" + substitutions.get(k) + "` != `" + t1 + "`";
    }
    for (Long k : s.substitutions.keySet()) {
      String t1 = substitutions.get(k);
      if (t1 == null)
        return "no match for " + lX(k) + "," + lY(k) + " `" + s.substitutions.get(k) + "`";
    }
    return "=";
  }

  public String[] lines() {
    String ret[] = new String[substitutions.size()];
    // Starts at -1 because the index is incremented before each store.
    int i = -1;
    for (long l : substitutions.keySet())
      ret[i += 1] = lX(l) + "," + lY(l) + " `"+substitutions.get(l)+"`";
    return ret;
  }


  
  /**
   * @param pos
   *   offset in the transformed input
   * @return
   *   corresponding offset in the original input
   */
  public int origOffset(int pos){
    // diff accumulates original length minus replacement length for every range passed, so x -
    // diff is where a range begins in the transformed text.
    int diff = 0;
    for (long l: substitutions.keySet()) {
      final int x = lX(l), y = lY(l);
      // A position before the next range maps by the accumulated shift; in the main example, 10
      // gives 6 after the first range shifts by -4.
      if (pos+diff <= x)
        return (pos+diff);
      int l4x = substitutions.get(l).length();
      // A position inside a replacement maps to that range's start x; in the main example, 3
      // returns 1.
      if (x-diff<= pos && pos < x-diff+l4x)
        return pos + (diff -= (pos - (x-diff)));
      diff += ((y-x)-l4x) ;
    }
    return (pos+diff);
  }

  
  /** Recursive edit distance between x and y. */
  public  static int levenshteinDistance(String x, String y) {
    // trivial cases
    if (x.length() == 0) return y.length(); 
    if (y.length() == 0) return x.length();
    
    // Strings are compared first character by first character; a match drops both characters at no
    // cost.
    final String x1 = x.substring(1), y1 = y.substring(1);
    if (x.charAt(0) == y.charAt(0))
      return levenshteinDistance(x1, y1);
    
    final int a, b, c;
    // Each mismatch recurses three ways, so time grows quickly with length; a zero result ends
    // early with distance 1.
    if ((a=levenshteinDistance(x1,  y )) == 0 ||
        (b=levenshteinDistance(x ,  y1)) == 0 ||
        (c=levenshteinDistance(x1, y1)) == 0 )
      return 1;
    return 1 + Integer.min(a, Integer.min(b, c));
    
  }
  
  
  /**
   * Prints both renderings, several offset mappings against a ruler line, and two timed distance
   * runs.
   */
  public static void main(String[] args) { // test
    Substitutions repl = new Substitutions("0123456789012345");
    repl.put(1,2,"[1,2)");
    repl.put(11,12,"[11,12)");
    System.out.println("**** repl.toString():");
    System.out.println(repl.toString());
    System.out.println("**** repl.transformInput():");
    System.out.println(repl.transformInput());
    System.out.println("0123456789012345678901234");
    System.out.println("**** repl.origOffset(1)="+repl.origOffset(1));
    System.out.println("**** repl.origOffset(5)="+repl.origOffset(5));
    System.out.println("**** repl.origOffset(10)="+repl.origOffset(10));
    System.out.println("**** repl.origOffset(14)="+repl.origOffset(14));
    System.out.println("**** repl.origOffset(19)="+repl.origOffset(19));
    System.out.println("**** repl.origOffset(23)="+repl.origOffset(23));
    {
      long t1 = System.currentTimeMillis();
      final String x = "9012345", y = "234567890"+"[11,12)"+"2345";
      System.out.println("levenshteinDistance(\""+x+"\", \""+y+"\")=" +
          levenshteinDistance(x, y));
      System.out.println(System.currentTimeMillis() - t1);
    }
    {
      long t1 = System.currentTimeMillis();
      final String x =        "678" + "9012345"                       , y = "234567890" + "[11,12)"+"2345";
      System.out.println("levenshteinDistance(\""+x+"\", \""+y+"\")=" +
          levenshteinDistance(x, y));
      System.out.println(System.currentTimeMillis() - t1);
    }
    
  }

}
