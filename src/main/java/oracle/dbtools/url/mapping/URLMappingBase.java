package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Base mapping that installs its mapper and itself into the request's services before delegating
 * to the mapper.
 */
public abstract class URLMappingBase implements URLMapping 
{
  private static final ServletRequests SERVLET_REQUESTS = ServletRequests.getInstance();
  
  private final RequestMapper mapper;
  
  
  /**
   * Creates a new URL mapping with the specified request mapper.
   * @param mapper  The non-{@code null} request mapper.
   */
  protected URLMappingBase(RequestMapper mapper) 
  {
    // Fails fast on null, so mapper() never returns null for this class and the comparator may
    // dereference it.
    Objects.requireNonNull(mapper);
    this.mapper = mapper;
  }


  @Override
  public final int compareTo(URLMapping o) 
  {
    // compare is guaranteed to tolerate null using the following rules:
    // 1 - nulls are placed in front of non-nulls
    // 2 - two nulls are equal
    int diff = COMPARATOR.compare(this, o);
    return diff;
  }


  @Override
  public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException
  {
    // The services builder collects this mapping's overrides before the scoped request is created
    // from it.
    Services services = SERVLET_REQUESTS.services(request);
    Services.Builder builder = services.modify();
    try 
    {
      // Set before addServices so a subclass can read or override these entries.
      builder.set(RequestMapper.class, mapper);
    
      // store in the services the current URL mapping:
      builder.set(URLMapping.class, this);
      
      // add scope-related services (this allows a URL mapping to override defaults 
      // set into the scopes):
      addServices(request, builder);
      
      // The scoped request is closed once filtering ends, including when it throws.
      try (URLMappedRequest withUrlMappedScope = URLMappedRequest.from(request, builder)) 
      {
        // add X-ORDS_DEBUG header to the response based on debug.printDebugToScreen config.
        addDebugHeader(withUrlMappedScope, (HttpServletResponse) response );

        // safe to get the modified request here because we are done configuring the URL mapping:
        ServletRequest modified = modify(withUrlMappedScope);
        
        try 
        {
          mapper.doFilter(modified, response, chain);
        } 
        catch (ServletResponseException e)
        {
          // Lets a subclass translate or enrich the error using the modified request.
          throw onServletResponseException(modified, e);
        }
      }
    }
    catch(TargetNotAvailableException e) {
      throw(e);
    }
  }


  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    else if (null == obj)
      return false;
    else if (!(obj instanceof URLMappingBase))
      return false;
    else 
    {
      URLMappingBase other = (URLMappingBase) obj;
      
      // Cannot be true for instances built through the constructor, which rejects a null mapper.
      if (this.mapper == null) 
      {
        if (other.mapper != null) 
          return false;
      } 
      else if (!this.mapper.equals(other.mapper))
        return false;
      
      return true;
    }
  }


  @Override 
  public int hashCode()
  {
    // Only the mapper contributes, keeping this consistent with equals.
    final int prime = 31;
    int result = 1;
    result = prime * result + (this.mapper == null ? 0 : this.mapper.hashCode());
    return result;
  }

  /**
   * Defaults: never stale, and refresh and resolve return this same instance.
   */
  @Override
  public boolean isStale() {
    return false;
  }


  @Override
  public final RequestMapper mapper() 
  {
    return mapper;
  }


  @Override
  public abstract Builder modify();


  @Override
  public URLMapping refresh() 
  {
    return this;
  }


  @Override
  public URLMapping resolve(ServletRequest request) throws TargetNotAvailableException
  {
    return this;
  }


  @Override
  public String toString()
  {
    return "URLMapping [mapper=" + mapper + "]";
  }


  /**
   * Hook for subclasses to add scope services; the default adds nothing.
   */
  protected void addServices(ServletRequest request, Services.Builder services) 
  {
    
  }
  
  
  protected ServletRequest modify(ServletRequest request) 
  {
    return request;
  }
  
  
  protected ServletResponseException onServletResponseException(ServletRequest request, ServletResponseException e) 
  {
    return e;
  }
  
  
  protected Services services(ServletRequest request) 
  {
    return SERVLET_REQUESTS.services(request);
  }
  
  
  public static abstract class BuilderBase implements Builder 
  {
    private RequestMapper mapper;
    
    @Override
    public Builder mapper(RequestMapper mapper)
    {
      this.mapper = mapper;
      return this;
    }
    
    protected RequestMapper mapper() 
    {
      return mapper;
    }
  }
  
  /**
   * Set Response Header X-ORDS_DEBUG to FALSE or TRUE if debug.printDebugToScreen is populated in Configuration
   * 
   * @param withUrlMappedScope  the URL mapped request whose scope supplies the configuration
   * @param response  the response on which the header is set
   * 
   */
  private void addDebugHeader(URLMappedRequest withUrlMappedScope,HttpServletResponse response) {
    // Header value is "false" only when the setting equals false ignoring case; any other non-null
    // value gives "true", e.g. "yes" gives true. No header when unset.
    String urlMappedScopePrintDebug = withUrlMappedScope.scope().acquire(Configuration.class).get("debug.printDebugToScreen");
    if (urlMappedScopePrintDebug!=null){
      response.addHeader("X-ORDS_DEBUG", Boolean.FALSE.toString().equalsIgnoreCase(urlMappedScopePrintDebug) ? Boolean.FALSE.toString() : Boolean.TRUE.toString());
    }
  }
}
