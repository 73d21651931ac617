/*
 * Maps SQL function names to SqlFunction objects and decides whether a call is evaluated by the
 * driver or sent to the server. Lookups try a parent FunctionResolver from the context first, then
 * a static builtin table, then a per-instance server function table, then temp and session tables.
 * The server table is built on first use from the ServerSideFunctions option and from server-side
 * functions registered statically. A precedence string, defaulting to the SourceResolvesFunctions
 * option read in init(), picks the search order and whether unknown names get a generic function.
 * init() sets the parent and options, so it runs before lookups; withScope copies a registry for
 * one SELECT.
 */
package EvviLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import TelnoLin.*;

/**
 * <p>FunctionRegistry is responsible for resolving the function expressions.</p>
 *
 */
public final class FunctionRegistry implements FunctionResolver 
{
  
  /**
   * Fills the shared builtin table once, when the class loads; any later call to registerBuiltins
   * replaces the map and drops client functions added through registerBuiltin.
   */
  static
  {
    // register the builtin functions
    registerBuiltins();
  }

  public FunctionRegistry(DriverContext context)
  {
    this(context, null);
  }

  /**
   * The session and temp tables are shared by reference, so registrations through either registry
   * are seen by both; if the parent's table is still null, each registry later creates its own.
   */
  public FunctionRegistry(DriverContext context, FunctionRegistry parentRegistry)
  {
    this.context = context;
    if (parentRegistry != null)
    {
      this.sessionFunctions = parentRegistry.sessionFunctions;
      this.tempFunctions = parentRegistry.tempFunctions;
    }
  }

  /**
   * Must run before lookups: findFunction falls back to defaultPrecedence when given null
   * precedence, and the parent resolver is only consulted once set here.
   */
  public void init()
  {
    this.parent = this.context.getService(FunctionResolver.class);
    this.defaultPrecedence = this.context.getString(DriverOption.SourceResolvesFunctions, "WithoutPrecedence");
    this.serverSideSeparateParams = this.context.getBoolean(DriverOption.SupportServerFuncWithSeparateParams, false);
  }

  public static void registerBuiltins()
  {
    builtins = MapFactory.newTreeMap();

    builtins.put("CASE", new CaseFunction());
    builtins.put("CAST", new CastFunction());
    builtins.put("ISNULL", new IsNullFunction());
    builtins.put("SCOPE_IDENTITY", new ScopeIdentityFunction());
    builtins.put("SYSTEM_VARIABLE", new SystemVariableFunction());
  }

  /**
   * The new registry reads its options again through init() and shares the temp and session
   * tables, but not the server function cache, which it rebuilds on first use.
   */
  public FunctionRegistry withScope(SelectNode scope)
  {
    FunctionRegistry result = new FunctionRegistry(this.context);
    result.init();
    // copy the registered functions
    result.tempFunctions = this.tempFunctions;
    result.sessionFunctions = this.sessionFunctions;
    result.allowDefaults = this.allowDefaults;
    // set the scope
    result.scope = scope;

    return result;
  }

  /**
   * Server-side functions go to the static userFunctions list, which is read only when a registry
   * first builds its cache, so registries whose cache already exists do not see them. Client
   * functions are keyed by upper-case name and replace any builtin of that name.
   */
  public static void registerBuiltin(SqlFunction function)
  {
    String name = function == null ? null : function.getName();
    if (TextUtil.isEmpty(name))
    {
      return;
    }
    name = name.toUpperCase();
    if (function.isServerSide())
    {
      if (userFunctions == null)
      {
        userFunctions = new ArrayList<SqlFunction>();
      }
      userFunctions.add(function);
    }
    else
    {
      builtins.put(name, function);
    }
  }

  /**
   * Unlike registerSessionFunction, there is no duplicate check: a later function with the same
   * upper-case name replaces the earlier one.
   */
  public void registerTemp(SqlFunction function)
  {
    String name = function == null ? null : function.getName();
    if (TextUtil.isEmpty(name))
    {
      return;
    }
    name = name.toUpperCase();
    if (tempFunctions == null)
    {
      tempFunctions = new Hashtable<String, SqlFunction>();
    }
    tempFunctions.put(name, function);
  }

  public void setAllowDefaults(boolean allow)
  {
    this.allowDefaults = allow;
  }

  /**
   * Filter 1 searches only builtins, filter 2 only server functions, and filter 0 searches both in
   * the order the precedence picks. When that step finds nothing, the temp table is tried, then
   * the session table. A temp or session hit is rejected if its side disagrees with the filter.
   */
  @Override
  public SqlFunction findFunction(String name, int filter, String precedence)
  {
    if (precedence == null)
    {
      precedence = this.defaultPrecedence;
    }

    SqlFunction result = null;
    // A parent hit is returned as-is; a parent exception is swallowed so the local tables are
    // still searched.
    if (this.parent != null)
    {
      try
      {
        result = this.parent.findFunction(name, filter, precedence);
        if (result != null)
        {
          // if got the function from the parent then just return it
          return result;
        }
      }
      catch (Exception e)
      {
        /* ignore for now, try to find the function from the local cache */
      }
    }

    // Builds the server function cache on the first lookup.
    Hashtable serverFuncs = serverFunctions();
    String upperName = name.toUpperCase();
    if (filter == 1)
    {
      if (builtins.containsKey(upperName))
      {
        return builtins.get(upperName);
      }
    }
    else if (filter == 2)
    {
      if (serverFuncs.containsKey(upperName))
      {
        return (SqlFunction) serverFuncs.get(upperName);
      }

      // In FullFunction mode any name missing from the server table gets a generic default, and
      // createDefaultFunction never returns null, so filter 2 returns a result in this mode
      // without reaching the temp and session tables.
      if (TextUtil.equalsIgnoreCase("FullFunction", precedence))
      {
        return createDefaultFunction(name);
      }
      else if(TextUtil.equalsIgnoreCase("UnregisteredFunction", precedence))
      {
        // create a server side, unevaluable function
        if (builtins.containsKey(upperName) == false)
        {
          return createDefaultFunction(name);
        }
      }
    }
    else if (filter == 0)
    {
      // Example: if ISNULL is also listed as a server function, WithoutPrecedence returns the
      // builtin IsNullFunction, while any precedence other than WithoutPrecedence or Disable
      // returns the server entry.
      if (TextUtil.equalsIgnoreCase("WithoutPrecedence", precedence))
      {
        if (builtins.containsKey(upperName))
        {
          return builtins.get(upperName);
        }
        else if (serverFuncs.containsKey(upperName))
        {
          return (SqlFunction) serverFuncs.get(upperName);
        }
      }
      else if (TextUtil.equalsIgnoreCase("Disable", precedence))
      {
        // in this case check only the builtin functions
        if (builtins.containsKey(upperName))
        {
          return builtins.get(upperName);
        }
      }
      else
      {
        if (serverFuncs.containsKey(upperName))
        {
          // the server functions take precedence over the builtins
          return (SqlFunction) serverFuncs.get(upperName);
        }
        else if (builtins.containsKey(upperName))
        {
          return builtins.get(upperName);
        }
      }
    }

    // The temp table is checked before the session table.
    if (tempFunctions != null && tempFunctions.containsKey(upperName))
    {
      result = tempFunctions.get(upperName);
    }

    // Session functions are searched only while allowDefaults is true.
    if (result == null && this.allowDefaults)
    {
      if (this.sessionFunctions != null && this.sessionFunctions.containsKey(upperName))
      {
        result = this.sessionFunctions.get(upperName);
      }
    }

    if (result != null)
    {
      if (filter == 1 && result.isServerSide())
      {
        return null;
      }
      if (filter == 2 && result.isServerSide() == false)
      {
        return null;
      }
    }

    return result;
  }

  /**
   * The client path passes the query analyzer so that aggregate detection in isClientEvaluable can
   * run; the server path passes null, which skips that step.
   */
  @Override
public SqlFunction resolve(FunctionCall function, boolean server) throws Exception
  {
    if (this.parent != null)
    {
      SqlFunction result = this.parent.resolve(function, server);
      if (result != null)
      {
        return result;
      }
    }

    QueryAnalyzer context = null;
    if (server == false)
    {
      context = this.context.getAnalyzer();
    }
    return resolveFunction(this, context, this.scope, function, this.defaultPrecedence);
  }

  public void registerSessionFunction(SqlFunction function) throws Exception
  {
    String name = function == null ? null : function.getName();
    if (TextUtil.isEmpty(name))
    {
      return;
    }

    String upperName = name.toUpperCase();
    // The duplicate check uses the full filter-0 search, so a name already known to the parent,
    // the builtins, the server table or the temp table is rejected. The session table is part of
    // that search only while allowDefaults is true.
    if (findFunction(name, 0, this.defaultPrecedence) != null)
    {
      throw TelnoLin.ErrorUtils.create(TelnoLin.ErrorSource.SQL, "The function '{0}' already exists.", new Object[] { name });
    }
    if (this.sessionFunctions == null)
    {
      this.sessionFunctions = new Hashtable<String, SqlFunction>();
    }
    this.sessionFunctions.put(upperName, function);
  }

  /**
   * Built once per instance. Names from the option get generic defaults, and a repeated option
   * name keeps its first entry. Statically registered server-side functions are then put
   * unconditionally, so they replace option entries of the same name.
   */
  public Hashtable<String, SqlFunction> serverFunctions()
  {
    if (this.cache == null)
    {
      this.cache = new Hashtable<String, SqlFunction>();
      String[] serverFunc = this.context.getStrings(DriverOption.ServerSideFunctions, (String[]) null);
      for(int i = 0; serverFunc != null && i < serverFunc.length; i++)
      {
        String name = serverFunc[i].toUpperCase();
        if (this.cache.containsKey(name) == false)
        {
          this.cache.put(name, createDefaultFunction(name));
        }
      }
      if (userFunctions != null)
      {
        for (int i = 0; i < userFunctions.size(); i++)
        {
          SqlFunction function = userFunctions.get(i);
          if (function == null)
          {
            continue;
          }
          String name = function.getName();
          if (TextUtil.isEmpty(name) == false)
          {
            this.cache.put(name.toUpperCase(), function);
          }
        }
      }
    }
    return this.cache;
  }

  public boolean isServerSideSeparateParams()
  {
    return this.serverSideSeparateParams;
  }

  /**
   * isNoTableQuery holds when there is no scope, no FROM clause, or an empty table list. Disable
   * builds fresh named functions. FullFunction, when the query has tables or SupportNoTableQuery
   * is on, prefers a server function or a generic default. Any other mode searches by
   * evaluability.
   */
  private static SqlFunction resolveFunction(FunctionRegistry registry, QueryAnalyzer context, SelectNode scope, FunctionCall function, String precedence) throws Exception
  {
    String name = function.getFunctionName();
    boolean supportNoTable = registry.context.getBoolean(DriverOption.SupportNoTableQuery, false);
    // check if the scope is null or is a noTableQuery
    boolean isNoTableQuery = (scope == null
                                || scope.getFromClause() == null || TableLists.isEmpty(scope.getFromClause().getTables()));
    SqlFunction result = null;
    if (precedence != null && precedence.equalsIgnoreCase("Disable"))
    {
      // check only the built-in functions but include the datasource specific ones
      result = createNamedFunction(registry, name, isNoTableQuery);
    }
    else if (precedence != null && precedence.equalsIgnoreCase("FullFunction") && (isNoTableQuery == false || (isNoTableQuery && supportNoTable)))
    {
      // findFunction gets null precedence and so uses the registry default; the fallback below
      // covers a lookup that fails or returns nothing.
      try
      {
        // full function mode simply first looks up the function in the server side functions
        result = registry.findFunction(name, 2, null);
      }
      catch(Exception e)
      {
        /* ignore, cannot find the function */
      }
      if (result == null)
      {
        result = createDefaultFunction(name);
      }
    }
    else
    {
      // When isClientEvaluable returns true the server table (filter 2) is searched; otherwise the
      // builtins (filter 1) are.
      boolean evaluable = isClientEvaluable(registry, context, scope, function);
      if (evaluable)
      {
        // just try to get the function from the server side functions
        result = registry.findFunction(name, 2, null);
      }
      else
      {
        // find the client function
        result = registry.findFunction(name, 1, null);
      }

      // Applies only when neither table held the name, under the same table or SupportNoTableQuery
      // condition as FullFunction.
      if (result == null && precedence != null && precedence.equalsIgnoreCase("UnregisteredFunction") && (isNoTableQuery == false || (isNoTableQuery && supportNoTable)))
      {
        // create a server side, unevaluable function
        result = new GenericFunction(name.toUpperCase(), -99, 0, 1000);
      }
    }
    return result;
  }

  /**
   * Returns false at once when the name resolves to a non-server function, and true at once for a
   * server-side aggregate. Otherwise it returns false if the aggregate finder lists this call in
   * the scope's query block, or if hasAggregateArgs is true. Nested calls are checked recursively:
   * UPPER(LOWER(c)) returns true only if LOWER(c) does too.
   */
  private static boolean isClientEvaluable(FunctionRegistry registry, QueryAnalyzer context, SelectNode scope, FunctionCall function) throws Exception
  {
    SqlFunction popular = registry.findFunction(function.getFunctionName(), 0, null);
    if (popular != null)
    {
      if (popular.isServerSide() == false)
      {
        return false;
      }
      if (popular.isAggregate())
      {
        return true;
      }
    }
    
    if (context != null && scope != null)
    {
      List rs = context.execute(new AggregateFinder(registry.context, new NodeWalker(new QueryBlockNode(scope), 1))).getMatches();
      if (rs != null && rs.contains(function))
      {
        return false;
      }
    }

    if (hasAggregateArgs(registry, function, registry.isServerSideSeparateParams(), scope))
    {
      return false;
    }

    NodeList<Expression> arguments = function.getArguments();
    for(Expression arg : arguments)
    {
      if (arg instanceof FunctionCall)
      {
        if (isClientEvaluable(registry, context, scope, (FunctionCall) arg) == false)
        {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Only column-reference arguments are examined. With the separate-params option off, f(a.x, b.y)
   * returns true because the table names differ, while f(a.x, A.z) passes this test. A column that
   * resolves through a derived-table alias to an aggregate call also returns true.
   */
  private static boolean hasAggregateArgs(FunctionResolver registry, FunctionCall function, boolean server, SelectNode scope)
  {
    // true if the column arguments come from different tables or resolve to aggregate functions
    SqlBuilder firstColumn = null;
    NodeList arguments = function.getArguments();
    for(int i = 0; i < arguments.size(); i++)
    {
      Expression arg = (Expression) arguments.get(i);
      if (arg instanceof ColumnReference)
      {
        ColumnReference columnArg = (ColumnReference) arg;
        SqlBuilder column = columnArg.getTableRef();
        if (column != null && server == false)
        {
          if (firstColumn != null)
          {
            if (TextUtil.equalsIgnoreCase(firstColumn.getTableName(), column.getTableName()) == false)
            {
              return true;
            }
          }
          else
          {
            firstColumn = column;
          }
        }

        arg = resolveAlias(columnArg, scope);
        if (arg instanceof FunctionCall)
        {
          SqlFunction popular = registry.findFunction(((FunctionCall) arg).getFunctionName(), 0, null);
          if (popular != null && popular.isAggregate())
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * A null scope fails the instanceof test and returns the argument unchanged. Derived FROM tables
   * are searched before derived join items, and the first select item whose label matches the
   * column name supplies the expression.
   */
  private static Expression resolveAlias(ColumnReference arg, SelectNode scope)
  {
    if ((scope instanceof SelectNode) == false)
    {
      return arg;
    }

    if (arg.getTableRef() == null || TextUtil.isEmpty(arg.getTableRef().getTableName()))
    {
      return arg;
    }

    String tableName = arg.getTableRef().getTableName();
    NodeList columns = scope.getFromTables();
    for(int i = 0; i < columns.size(); i++)
    {
      SqlBuilder column = (SqlBuilder) columns.get(i);
      if (column.isDerived() && TextUtil.equalsIgnoreCase(column.getTableName(), tableName))
      {
        SelectNode querySpec = column.getSubquery();
        SelectItem resolvedColumn = findColumnByName(arg.getColumnName(), querySpec.getSelectList());
        if (resolvedColumn != null)
        {
          return resolvedColumn.getExpression();
        }
      }
    }

    columns = scope.getJoinItems();
    for(int i = 0; i < columns.size(); i++)
    {
      JoinItem olapItem = (JoinItem) columns.get(i);
      if (olapItem.getTableRef().isDerived() && TextUtil.equalsIgnoreCase(olapItem.getTableRef().getTableName(), tableName))
      {
        SelectNode querySpec = olapItem.getTableRef().getSubquery();
        SelectItem resolvedColumn = findColumnByName(arg.getColumnName(), querySpec.getSelectList());
        if (resolvedColumn != null)
        {
          return resolvedColumn.getExpression();
        }
      }
    }
    return arg;
  }

  /**
   * Labels are compared case-insensitively and the first match wins; an empty name or list gives
   * null.
   */
  private static SelectItem findColumnByName(String colName, NodeList<SelectItem> columns)
  {
    if (TextUtil.isEmpty(colName) || columns == null || columns.size() == 0)
    {
      return null;
    }
    for(int i = 0; i < columns.size(); i++)
    {
      if (TextUtil.equalsIgnoreCase(colName, columns.get(i).getLabel()))
      {
        return columns.get(i);
      }
    }
    return null;
  }

  /**
   * A true answer from the parent wins; otherwise this registry resolves the call, and a
   * resolution exception counts as not a server function.
   */
  @Override
public boolean isServerFunction(SqlBuilder firstColumn, FunctionCall function1, boolean server)
  {
    if (this.parent != null)
    {
      if (this.parent.isServerFunction(firstColumn, function1, server))
      {
        return true;
      }
    }

    try
    {
      SqlFunction aggrFunction1 = resolve(function1, server);
      return aggrFunction1 != null && aggrFunction1.isServerSide();
    }
    catch(Exception e)
    {
      /* ignore the exception */
    }
    return false;
  }

  /**
   * The fixed names always get fresh objects, and the aggregate constructors receive the negation
   * of the flag passed in as server. Any other name is looked up with filter 1, so temp and
   * session functions can also be returned.
   */
  private static SqlFunction createNamedFunction(FunctionResolver registry, String name, boolean server) throws Exception
  {
    if (name.equalsIgnoreCase("CAST"))
    {
      return new CastFunction();
    } 
    else if (name.equalsIgnoreCase("CASE"))
    {
      return new CaseFunction();
    } 
    else if (name.equalsIgnoreCase("ISNULL"))
    {
      return new IsNullFunction();
    } 
    else if (name.equalsIgnoreCase("COUNT"))
    {
      return new CountFunction(!server);
    } 
    else if (name.equalsIgnoreCase("COUNT_BIG"))
    {
      return new BigCountFunction(!server);
    } 
    else if (name.equalsIgnoreCase("SUM"))
    {
      return new SumFunction(!server);
    }
    else if (name.equalsIgnoreCase("AVG"))
    {
      return new AvgFunction(!server);
    }
    else if (name.equalsIgnoreCase("MIN"))
    {
      return new MinFunction(!server);
    }
    else if (name.equalsIgnoreCase("MAX"))
    {
      return new MaxFunction(!server);
    }
    else if (name.equalsIgnoreCase("STRING_AGG"))
    {
      return new StringAggFunction(!server);
    }
    
    return registry.findFunction(name, 1, null);
  }

  /**
   * Never returns null. Known aggregate and special names get fixed settings. Other names that are
   * builtins are upper-cased and copy the builtin's data type when it is not -99. Names that are
   * not builtins keep the caller's case, so "myFunc" yields GenericFunction("myFunc", -99, 0,
   * 255).
   */
  public static SqlFunction createDefaultFunction(String name)
  {
    SqlFunction result = null;
    if (name.equalsIgnoreCase("SUM"))
    {
      result = new GenericFunction("SUM", -99, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("AVG"))
    {
      result = new GenericFunction("AVG", -99, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("MIN"))
    {
      result = new GenericFunction("MIN", -99, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("MAX"))
    {
      result = new GenericFunction("MAX", -99, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("COUNT"))
    {
      result = new GenericFunction("COUNT", Types.INTEGER, 0, 1, true);
    }
    else if (name.equalsIgnoreCase("COUNT_BIG"))
    {
      result = new GenericFunction("COUNT_BIG", Types.BIGINT, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("COUNT_DISTINCT"))
    {
      result = new GenericFunction("COUNT_DISTINCT", Types.INTEGER, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("STRING_AGG"))
    {
      result = new GenericFunction("STRING_AGG", Types.VARCHAR, 1, 1, true);
    }
    else if (name.equalsIgnoreCase("CASE"))
    {
      result = new CaseFunction(true);
    }
    else if (name.equalsIgnoreCase("CAST"))
    {
      result = new CastFunction(true);
    }
    else if (name.equalsIgnoreCase("EXPR"))
    {
      result = new ExpressionFunction(true);
    }
    else if (name.equalsIgnoreCase("ISNULL"))
    {
      result = new IsNullFunction(true);
    }
    else
    {
      // unknown function: take the data type of the builtin if it has one
      String upperName = name.toUpperCase();
      if (builtins.containsKey(upperName))
      {
        SqlFunction function = builtins.get(upperName);
        if (function != null && function.getDataType(null) != -99)
        {
          result = new GenericFunction(upperName, function.getDataType(null), 0, 255);
        }
        else
        {
          result = new GenericFunction(upperName, -99, 0, 255);
        }
      }
      else
      {
        result = new GenericFunction(name, -99, 0, 255);
      }
    }

    return result;
  }

  /**
   * May be the same table object as a parent's or a child's; see the second constructor and
   * withScope.
   */
  private Hashtable<String, SqlFunction> sessionFunctions;
  private Hashtable<String, SqlFunction> tempFunctions;
  /**
   * Per-instance server function table filled by serverFunctions(); never refreshed after it is
   * built.
   */
  private Hashtable<String, SqlFunction> cache;
  private String defaultPrecedence;
  private boolean serverSideSeparateParams;
  private boolean allowDefaults = true;
  private SelectNode scope;
  private final DriverContext context;
  private FunctionResolver parent;

  // registered builtin functions
  private static TreeMap<String, SqlFunction> builtins;
  private static List<SqlFunction> userFunctions;
}
