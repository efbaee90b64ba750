/*
 * Rewrites a SQL statement so the database returns one page of rows, and computes that page's bind
 * values from the request's PaginationContext and the resource's PaginationMetadata. The rewrite
 * form is fixed per instance by PaginationSyntax: a ROW_NUMBER wrapper filtered by an inclusive
 * row-number range, or a derived-table wrapper with one of two LIMIT forms. paginate() and
 * paginationParameters() must use the same syntax, because for the LIMIT forms the values bound to
 * row_offset and row_count are remapped at the end. Every paginated branch asks for one row more
 * than the limit, and the limit is capped by a maximum taken from configuration.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.rest.resource.pagination.jdbc.PaginationSyntax;

@Provides({JDBCPagination.class, Pagination.class})
public class PaginationProvider implements JDBCPagination
{
  // Query rewrite for queries involving pagination
  
  private static final String   AUTO_PAGINATE_PREFIX =
    encode("select * from (\n" +
    "select q_.* , row_number() over (order by 1) {rn} from (\n");

  // Both bounds of between are inclusive, so row_count holds the last wanted row number, not a
  // count: rows 51 to 76 give 26 rows.
  private static final String   AUTO_PAGINATE_SUFFIX =
    encode("\n) q_\n) \n" + "where {rn} between :row_offset and :row_count");

  private static final ResourceGeneratorParameter FETCH_OFFSET =
    ImplicitParameter.FETCH_OFFSET.asParameter();

  private static final ResourceGeneratorParameter FETCH_SIZE =
    ImplicitParameter.FETCH_SIZE.asParameter();

  private static final String   LIMIT_PAGINATE_PREFIX =
    encode("select ords_limit_paginated.* from (\n");

  // Offset-comma-count form: row_offset is the number of rows skipped and row_count the number
  // returned.
  private static final String   LIMIT_PAGINATE_SUFFIX =
    encode("\n) ords_limit_paginated limit :row_offset, :row_count");
  
  // Takes the same two values as the LIMIT form, written as limit count offset skip.
  private static final String   LIMIT_WITH_OFFSET_PAGINATE_SUFFIX =
    encode("\n) ords_limit_paginated limit :row_count offset :row_offset");

  // Fallback cap on rows per page when neither configuration key is set.
  private static final String   MAX_ITEMS_PER_PAGE = Integer.toString(10000);

  private static final String   MAX_ITEMS_PER_PAGE_PROP =
    "misc.pagination.maxRows";

  // Reason text used when a request carries a pagination context for a resource whose strategy is
  // NOT_PAGINATED.
  private static final Translatable NOT_PAGINATED =
    new TranslatableMessage(ResourceGeneratorMessages.class,
                            "ResourceNotPaginated", "");

  private static final ResourceGeneratorParameter PAGE_OFFSET =
    ImplicitParameter.PAGE_OFFSET.asParameter();

  private static final ResourceGeneratorParameter PAGE_SIZE =
    ImplicitParameter.PAGE_SIZE.asParameter();

  // Request attribute key for the PaginationContext; when the attribute is missing,
  // paginationContext() returns null.
  private static final String   PAGINATION_CONTEXT_ATTR =
    PaginationContext.class.getName();

  private static final ResourceGeneratorParameter ROW_COUNT =
    ImplicitParameter.ROW_COUNT.asParameter();

  private static final ResourceGeneratorParameter ROW_OFFSET =
    ImplicitParameter.ROW_OFFSET.asParameter();

  // The row-number alias added by the ROW_NUMBER rewrite. It is a compile-time constant, so
  // encode() can read it while the static fields above it are being initialised; if it were not
  // constant, it would still be null at that point.
  public static final String    IMPLICIT_ROW_NUMBER_COLUMN = "RN___";

  // Upper bound that limit() applies to every page size.
  private final long            maximumLimit;

  private final PaginationSyntax paginationSyntax;

  // Defaults to the ROW_NUMBER rewrite, whereas the injected constructor derives the syntax from
  // the connection's driver.
  public PaginationProvider(long maximumLimit)
  {
    this(maximumLimit, PaginationSyntax.ROW_NUMBER_WITH_ORDER);
  }

  public PaginationProvider(long maximumLimit, PaginationSyntax paginationSyntax)
  {
    this.maximumLimit = maximumLimit;
    this.paginationSyntax = paginationSyntax;
  }
  
  // With no connection, PaginationSyntax.from gives NONE, so paginate() leaves the statement text
  // unchanged.
  @Inject
  PaginationProvider(Configuration conf, @Optional Connection con)
  {
    this(maximumLimit(conf), paginationSyntax(con));
  }
  
  @Override
  public boolean ignore(String name)
  {
    return IMPLICIT_ROW_NUMBER_COLUMN.equals(name);
  }

  public long maximumLimit()
  {
    return maximumLimit;
  }

  // Rewrites only when the metadata asks for pagination and the statement does not already
  // reference a pagination parameter. The add calls attach the implicit parameters that
  // paginationParameters() later fills.
  @Override
  public Statement paginate(Statement stmt, PaginationMetadata metadata)
  {
    // check if we need to rewrite the query

    if(PaginationStrategy.NONE != metadata.type() &&
       !ImplicitParameter.usesPaginationParameter(stmt))
    {
      Statement.Builder builder = stmt.modify();

      if (paginationSyntax == PaginationSyntax.LIMIT)
      {
        builder.prepend(LIMIT_PAGINATE_PREFIX);
        builder.append(LIMIT_PAGINATE_SUFFIX);
        ROW_OFFSET.add(builder);
        ROW_COUNT.add(builder);
      }
      else if (paginationSyntax == PaginationSyntax.LIMIT_WITH_OFFSET)
      {
        builder.prepend(LIMIT_PAGINATE_PREFIX);
        builder.append(LIMIT_WITH_OFFSET_PAGINATE_SUFFIX);
        ROW_OFFSET.add(builder);
        ROW_COUNT.add(builder);
      }
      else if (paginationSyntax == PaginationSyntax.ROW_NUMBER_WITH_ORDER)
      {
        builder.prepend(AUTO_PAGINATE_PREFIX);
        builder.append(AUTO_PAGINATE_SUFFIX);
        // PAGE_OFFSET is attached only for the page-offset strategy; paginationParameters() binds
        // it for that strategy or when there is no context.
        if(PaginationStrategy.PAGE_OFFSET == metadata.type())
        {
          PAGE_OFFSET.add(builder);
        }
        FETCH_OFFSET.add(builder);
        FETCH_SIZE.add(builder);
        PAGE_SIZE.add(builder);
        ROW_OFFSET.add(builder);
        ROW_COUNT.add(builder);
      }

      // With NONE syntax no branch runs, so the statement is rebuilt unchanged.
      return builder.build();
    }

    return stmt; // no rewritten or no pagination
  }

  @Override
  public Map<String, Object> paginationParameters(PaginationMetadata metadata,
                                                  HttpServletRequest request)
  {
    Map<String, Object> params = new LinkedHashMap<>();

    PaginationContext ctx = paginationContext(request);
    long limit = limit(ctx, metadata, maximumLimit());

    // With no context the first page is bound: for a limit of 25, rows 1 to 26 are asked for,
    // since rowCount(0, 26) is 1 + 26 - 1. An unpaginated resource gets an empty map.
    if(null == ctx)
    {
      boolean paginated = PaginationStrategy.NONE != metadata.type();
      
      if(paginated)
      {
        PAGE_OFFSET.bind(params, 0L);
        ROW_OFFSET.bind(params, 1L);
        PAGE_SIZE.bind(params, limit + 1);
        ROW_COUNT.bind(params, rowCount(0L, limit + 1));
        FETCH_OFFSET.bind(params, 0L);
        FETCH_SIZE.bind(params, limit + 1);
      }
    }
    else
    {
      // For PAGE_OFFSET with page 2 and limit 25: ROW_OFFSET is 51, ROW_COUNT 76, FETCH_OFFSET 50,
      // and FETCH_SIZE and PAGE_SIZE 26. Any other strategy with a context present is a bad
      // request.
      switch(metadata.type())
      {
        case PAGE_OFFSET:
          PAGE_OFFSET.bind(params, ctx.pageOffset());
          ROW_OFFSET.bind(params, rowOffset(ctx.pageOffset(), limit));
          PAGE_SIZE.bind(params, limit + 1);
          ROW_COUNT.bind(params, rowOffset(ctx.pageOffset(), limit) + limit);
          FETCH_OFFSET.bind(params, rowOffset(ctx.pageOffset(), limit) - 1);
          FETCH_SIZE.bind(params, limit + 1);
          break;
        // Item offsets start at 0, while row numbers start at 1. With itemOffset 10 and limit 25,
        // ROW_OFFSET is 11 and ROW_COUNT is 36.
        case ITEM_OFFSET:
          ROW_OFFSET.bind(params, ctx.itemOffset() + 1);
          ROW_COUNT.bind(params, ctx.itemOffset() + limit + 1);
          PAGE_SIZE.bind(params, limit + 1);
          FETCH_OFFSET.bind(params, ctx.itemOffset());
          FETCH_SIZE.bind(params, limit + 1);
          break;
        default:
          throw new BadRequestException();
      }
    }

    // The LIMIT forms read row_offset as the rows skipped (0-based) and row_count as the rows
    // fetched, the meaning of FETCH_OFFSET and FETCH_SIZE.
    if ((paginationSyntax == PaginationSyntax.LIMIT || paginationSyntax == PaginationSyntax.LIMIT_WITH_OFFSET)
        && params.containsKey(FETCH_OFFSET.name()))
    {
      // FETCH_OFFSET is present only after a paginated branch ran, so an empty map stays empty.
      // With itemOffset 10 and limit 25, row_offset becomes 10 and row_count 26.
      ROW_OFFSET.bind(params, params.get(FETCH_OFFSET.name()));
      ROW_COUNT.bind(params, params.get(FETCH_SIZE.name()));
    }

    return params;
  }

  @Override
  public PaginationState startPagination(HttpServletRequest request,
                                         PaginationMetadata pagination)
  {
    PaginationContext ctx = paginationContext(request);

    // A context on a resource that refuses pagination is rejected before any state is built.
    if(PaginationStrategy.NOT_PAGINATED == pagination.type() && ctx != null)
    {
      throw new BadRequestException(Reason.reason("query.string", NOT_PAGINATED));
    }

    return new PaginationStateImpl(request, ctx, maximumLimit(), pagination);
  }
  
  @Override
  public PaginationSyntax syntax() {
    return paginationSyntax;
  }

  private PaginationContext paginationContext(HttpServletRequest request)
  {
    PaginationContext ctx =
      (PaginationContext) request.getAttribute(PAGINATION_CONTEXT_ATTR);

    return ctx;
  }

  // Last row number of a page: for page 0 with 26 items, rowOffset is 1 and the result is 26.
  private long rowCount(long pageOffset, long itemsPerPage)
  {
    long rowOffset = rowOffset(pageOffset, itemsPerPage);
    long rowCount = rowOffset + itemsPerPage - 1;

    return rowCount;
  }

  // First row number of a page, counting from 1: page 2 of 25 items starts at row 51.
  private long rowOffset(long pageOffset, long itemsPerPage)
  {
    return 1 + (pageOffset * itemsPerPage);
  }

  // Convenience methods that take into account both metadata and request

  static long limit(PaginationContext ctx,
                    PaginationMetadata pagination,
                    long maximumLimit)
  {
    // A context limit of -1 means none was given, so the metadata limit applies; either value is
    // then capped, so a request for 50000 with a maximum of 10000 gets 10000.
    long limit = -1;

    if(null != ctx)
    {
      limit = ctx.limit();
    }

    if(limit == -1)
    {
      limit = pagination.limit();
    }

    if(limit > maximumLimit)
    {
      limit = maximumLimit;
    }

    return limit;
  }

  // An item offset wins over a page offset, and a page offset is turned into items, so page 3 with
  // limit 25 gives 75. With no context, or with neither offset set, the result is 0.
  static long offset(PaginationContext ctx,
                     PaginationMetadata pagination,
                     long maximumLimit)
  {
    long offset = 0;

    if(null != ctx)
    {
      if(ctx.itemOffset() != -1)
      {
        offset = ctx.itemOffset();
      }
      else if(ctx.pageOffset() != -1)
      {
        long limit = limit(ctx, pagination, maximumLimit);
        offset = ctx.pageOffset() * limit;
      }
    }

    return offset;
  }

  // Private helpers

  private static final String encode(String sqlWithImplicitRowNumber)
  {
    // Binds the {rn} placeholder in the SQL fragment to IMPLICIT_ROW_NUMBER_COLUMN.
    Template template = new Template(sqlWithImplicitRowNumber);
    return template.encode("rn", IMPLICIT_ROW_NUMBER_COLUMN);
  }

  // Looks up misc.pagination.maxRows, then jdbc.maxRows, then the 10000 default, and converts the
  // text to a long.
  private static long maximumLimit(Configuration conf)
  {
    String text = conf.get(MAX_ITEMS_PER_PAGE_PROP);
    if(null == text)
    {
      text = conf.get("jdbc.maxRows");
    }
    if(null == text)
    {
      text = MAX_ITEMS_PER_PAGE;
    }

    return PrimitiveTypes.valueOf(text, Long.class);
  }

  private static PaginationSyntax paginationSyntax(Connection conn)
  {
    return PaginationSyntax.from(conn);
  }
}
