package oracle.dbtools.url.mapping;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A URL mapping defines how the request is modified, adding scoped objects as necessary, to produce a
 * new request that can be consumed by the application.
 *
 */
public interface URLMapping extends Comparable<URLMapping> 
{
  /**
   * Shared null-tolerant comparator; its constructor is private, so this is the only instance.
   */
  public static final Comparator COMPARATOR = new Comparator();

  @Override
  public int compareTo(URLMapping o);
  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
    throws IOException, ServletException;
  
  @Override
  public boolean equals(Object obj);
  
  @Override
  public int hashCode();
  
  /**
   * Paired with refresh: a stale mapping is expected to be replaced by the result of refresh.
   */
  public boolean isStale();
  
  /**
   * Returns the mapper for this mapping.  The mapper defines the means by which
   * incoming requests are matched with this instance.
   * 
   * @return  The mapping for this URL mapping.
   */
  public RequestMapper mapper();
  
  public Builder modify();
  
  public URLMapping refresh();

  /**
   * Resolves this URL mapping so that it targets an actual database definition.  This
   * may not be required by all {@link URLMapping URL mappings}, but only those that
   * do not contain a target upon construction.
   * 
   * @param request The servlet request that will be used to resolve the URL mapping target definition.
   * 
   * @return  A non-{@code null} reference to the resolved URL mapping.
   */
  public URLMapping resolve(ServletRequest request) throws TargetNotAvailableException;
  
  @Override
  public String toString();
  
  
  public interface Builder 
  {
    public Builder mapper(RequestMapper mapper);
    
    public URLMapping build();
  }
  
  
  /**
   * Compares the one mapping with another.  A URL mapping is compared according to its 
   * {@link #mapper() request mapper}, but {@code null} values are tolerated and will be
   * placed in front of any non-{@code null} values.
   */
  public static class Comparator implements java.util.Comparator<oracle.dbtools.url.mapping.URLMapping> 
  {
    private Comparator() 
    {
    }
    
    /**
     * Two non-null mappings are compared by mapper alone, so each mapper must be non-null here.
     */
    @Override
    public int compare(URLMapping o1, URLMapping o2)
    {
      // short-circuit null cases before diving into the mapper:
      if (null == o1 && null == o2)
        return 0;
      else if (null == o1 && null != o2)
        return -1;
      else if (null != o1 && null == o2)
        return 1;
      else 
        return o1.mapper().compareTo(o2.mapper());
    }
    
  }
}
