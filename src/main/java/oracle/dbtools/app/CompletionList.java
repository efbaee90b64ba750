/*
 * Collects completion items in display order: add drops repeated entry text, puts items that start
 * with the typed prefix ahead of the rest and keeps the "..." marker at the end. prefix has to be
 * set before items are added for the ordering to take effect, and toJson writes the items out as a
 * JSON array.
 */
package oracle.dbtools.app;

import java.util.LinkedList;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.LexerToken;

public class CompletionList implements Jsonable {
  public LinkedList<CompletionItem> entries = new LinkedList<>();
  public int pos;
  public LexerToken prefix;

  public void add(CompletionItem item) {
    // The "..." marker, which JSCompleter adds when it cuts a class list short, is appended at
    // once without the duplicate check.
    if ("...".equals(item.entry)) {
      entries.addLast(item);
      return;
    }
    // entries starting with the prefix (ignoring case) go before those that don't
    int index = 0;
    for (CompletionItem cmp : entries) {
      index++;
      if (cmp.entry.equals(item.entry))
        return;

      // A prefix-matching item goes before the first entry that does not match,
      // case-insensitively; e.g. with prefix ab and entries abc, xyz, adding abd counts index to 2
      // at xyz, steps back to 1 and gives abc, abd, xyz. Only entries before the insertion point
      // are checked for the same text, and with a null prefix items go to the end.
      if ((prefix!=null)&&(item.entry.toLowerCase().startsWith(prefix.content.toLowerCase())&&(!cmp.entry.toLowerCase().startsWith(prefix.content.toLowerCase())))) {
        index--;
        break;
      }
    }
    entries.add(index,item);
  }

  public String toString() {
    return entries.toString()+"\npos=" + pos + "\nprefix=" + (prefix==null?"null":prefix.content);
  }

  public int size() {
    return entries.size();
  }

  public CompletionItem first() {
    // Throws IndexOutOfBoundsException on an empty list, so check size first.
    return entries.get(0);
  }

  @Override
  public String toJson() {
    StringBuilder ret = new StringBuilder("[");
    int pos = 0;
    for(CompletionItem entry: entries) {
      // The local pos shadows the field and only counts items, so a comma precedes every item but
      // the first.
      if (0<pos++)
        ret.append(',');
      ret.append(entry.toJson());
    }
    ret.append("]");
    return ret.toString();
  }
}
