package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Request mappers are ordered among themselves, and URLMapping ordering delegates entirely to this
 * comparison.
 */
public interface RequestMapper extends Comparable<RequestMapper> 
{
  /**
   * Filters the request with a mapped request and forwards that modified request to
   * the specified chain.
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
    throws ServletException, IOException;
  
  /**
   * Redeclared so implementations define value equality; URLMappingBase equality and hash depend
   * on the mapper's.
   */
  @Override
  public boolean equals(Object obj);

  @Override
  public int hashCode();
  
  public Set<String> hosts();
  
  /**
   * True when HOST is one of the mapping criteria, whatever other criteria are also present.
   */
  public default boolean isHostMapping() 
  {
    return mappingCriteria().contains(MappingCriterion.HOST);
  }

  public Collection<MappingCriterion> mappingCriteria();
  
  public boolean matches(ServletRequest request);
  
  /**
   * Returns the request as seen through this mapping, as opposed to matches, which only tests it.
   */
  public HttpServletRequest modified(ServletRequest request);
  
  /**
   * Returns a builder seeded from this mapper, so a changed copy can be produced with build.
   */
  public Builder modify();
  
  
  /**
   * The kinds of request attribute a mapper may match on; a mapper can report several at once.
   */
  public enum MappingCriterion 
  {
    BASE_PATH,
    HOST,
    PLSQL_GATEWAY,
    @Deprecated
    REGEX,
    USER
  }
  
  
  public interface Builder 
  {
    /**
     * Sets the base path for this mapping.  The base path is the path <em>relative</em> to the 
     * servlet context path after the servlet path has been stripped off.
     * <p>
     * For example, consider the request URI {@code https://localhost:8080/testing/ords/hr/}, assume
     * the context path is {@code testing} and assume the servlet path is {@code /ords}.  The 
     * full request path is, therefore, {@code /hr} and, relative to the servlet and context paths, 
     * the base path for this mapping is: {@code /hr}.
     * 
     * @param path  The base path used by this mapping, relative to the servlet and context paths.
     * 
     * @return  This builder, to support additional, chained invocations.
     */
    public Builder basePath(String path);
    
    public RequestMapper build();
    
    public Builder compose(ServletRequest request, String newMapping);
    
    public Builder compose(String mapping);
    
    /**
     * Adds a host to be matched by the request mapping.
     * 
     * @param host  The hostname or IP address under which requests may be mapped.
     *              This object cannot be {@code null}, it cannot be the empty string
     *              and it may not contain the HTTP scheme (e.g., {@code http://}).
     * 
     * @return  This builder, to support additional, chained invocations.
     */
    public Builder host(String host);
    
    public Builder node();
    
    public Builder plsqlGateway();
    
    @Deprecated
    public Builder regex(String regex);
    
    /**
     * Counterpart to host, for taking a previously added host out of the mapping.
     */
    public Builder removeHost(String host);
    
    public Builder user(String user);
  }
}
