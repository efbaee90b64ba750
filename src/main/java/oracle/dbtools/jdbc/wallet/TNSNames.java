/*
 * Keeps an immutable, case-insensitive table from service aliases to TNSEntry objects. The table
 * comes from a Builder or from a tnsnames-style stream read with NLParamParser. read sends each
 * top-level name and the text of its value through Builder.set, which upper-cases the key. build
 * hands back one shared empty instance when nothing was added. Otherwise the constructor copies
 * the entries into a TreeMap, so names iterate in sorted order. modify starts a new Builder from
 * the current entries and leaves this instance unchanged.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.util.InputOutputStreams;
import oracle.net.jdbc.nl.NLException;
import oracle.net.jdbc.nl.NLParamParser;
import oracle.net.jdbc.nl.NVPair;

public final class TNSNames
{
  public final static class Builder
  {
    private final Map<String, TNSEntry> tnsEntries = new LinkedHashMap<String, TNSEntry>();

    private Builder()
    {
      this((Map<String, TNSEntry>)null);
    }

    private Builder(Map<String, TNSEntry> tnsEntries)
    {
      if (tnsEntries != null)
      {
        for (Map.Entry<String, TNSEntry> entry : tnsEntries.entrySet())
        {
          String key = entry.getKey().toString();
          TNSEntry value = entry.getValue();
          this.set(key, value);
        }
      }
    }

    /**
     * Keys are upper-cased, so "orcl" and "ORCL" are the same alias and the later call wins. A
     * null entry removes the alias instead of storing null. A null alias throws
     * NullPointerException.
     */
    public Builder set(String serviceAlias, TNSEntry tnsEntry)
    {
      if (tnsEntry == null)
      {
        this.tnsEntries.remove(serviceAlias.toUpperCase());
      }
      else
      {
        this.tnsEntries.put(serviceAlias.toUpperCase(), tnsEntry);
      }
      return this;
    }

    public TNSNames build()
    {
      // Any builder that ends up empty returns the shared EMPTY instance rather than allocating a
      // new one.
      return (this.tnsEntries.isEmpty() ? TNSNames.EMPTY : new TNSNames(this.tnsEntries));
    }
  }

  private final static TNSNames EMPTY = new TNSNames(Collections.<String, TNSEntry>emptyMap());

  private final static InputOutputStreams STREAMS = InputOutputStreams.instance();

  static final TNSNames empty()
  {
    return EMPTY;
  }

  static final Builder builder()
  {
    return new Builder();
  }

  static final Builder builder(InputStream content) throws IOException
  {
    Builder b = builder();
    try(Reader r = STREAMS.reader(content))
    {
      NLParamParser parser = new NLParamParser(r);
      for (String serviceAlias: parser.getNLPAllNames())
      {
        NVPair value = parser.getNLPListElement(serviceAlias);
        String connectionDescriptor = value.valueToString();
        // The whole value text of the entry becomes the connection descriptor. The second TNSEntry
        // argument is left null for entries read from a file.
        TNSEntry tnsEntry = new TNSEntry(connectionDescriptor, null);
        b.set(serviceAlias, tnsEntry);
      }
    }
    catch (NLException e)
    {
      // Parser failures surface as IOException wrapping the NLException. The reader is still
      // closed by try-with-resources.
      throw new IOException(e);
    }
    return b;
  }

  public final static TNSNames read(InputStream content) throws IOException
  {
    return builder(content).build();
  }

  private final Map<String, TNSEntry> tnsEntries;

  private TNSNames(Map<String, TNSEntry> tnsEntries)
  {
    // The TreeMap copy sorts the keys and detaches them from the builder's map. Later set calls on
    // that builder therefore cannot change this instance.
    this.tnsEntries = Collections.unmodifiableMap((tnsEntries != null ? new TreeMap<String, TNSEntry>(tnsEntries) : new TreeMap<String, TNSEntry>()));
  }

  public boolean isEmpty()
  {
    return this.tnsEntries.isEmpty();
  }

  public Set<String> nsNames()
  {
    return Collections.unmodifiableSet(this.tnsEntries.keySet());
  }

  public Collection<TNSEntry> tnsEntries()
  {
    return Collections.unmodifiableCollection(this.tnsEntries.values());
  }

  public TNSEntry getTNSEntry(String serviceAlias)
  {
    // Lookup upper-cases the alias to match how set stored it. A null alias throws
    // NullPointerException.
    String normalized = serviceAlias.toUpperCase();
    TNSEntry tnsEntry = this.tnsEntries.get(normalized);
    return tnsEntry;
  }

  public Builder modify()
  {
    Builder b = new Builder(this.tnsEntries);
    return b;
  }
}
