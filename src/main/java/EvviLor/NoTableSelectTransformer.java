/*
 * Rewrites a SELECT whose select list holds no-table items into an outer query over a nested copy
 * of itself. Ordinary columns are cloned into the inner query and referenced from the outer one,
 * while no-table items stay in the outer list. Returns null, meaning no rewrite, when no such
 * items exist or the query is a union. When every column is a no-table item, it warns, fills the
 * inner list from the columns of the first base table or view found in FROM, and lists each
 * no-table item once in the outer query.
 */
package EvviLor;

import java.util.HashSet;
import java.util.List;

import TelnoLin.*;

/**
 * This class is responsible for handling the no table select queries
 * by wrapping them into a nested query.
 *
 */
public class NoTableSelectTransformer extends QueryRewriter 
{
  public NoTableSelectTransformer(RewriteContext nestedQuery)
  {
    super(nestedQuery);
  }

  @Override
protected SelectNode transform(RewriteContext query, RewriteContext options) throws Exception
  {
    List selectListItems = query.getItems(SelectPhase.NoTableSelectListItem);
    if (selectListItems == null || selectListItems.isEmpty())
    {
      return null;
    }

    if (query.getQuery() instanceof UnionQuery)
    {
      return null;
    }

    NodeList aggrColumns = query.getQuery().getSelectList();
    NodeList newColumns = new SelectList();
    // The inner query is a clone whose select list is replaced by the initially empty newColumns,
    // filled in the loop below.
    SelectNode nestedQuerySelect = 
        new NestedSelect((SelectNode) query.getQuery().clone(), true, NestedSelect.Mode.Full);
    nestedQuerySelect.setSelectList(newColumns);
    
    SelectNode nestedQuery = nest(
        nestedQuerySelect, 
        newAlias("NESTED_QUERY_mq1234567890"), 
        null);

    // columns is the outer select list and newColumns is the inner one. Other columns are cloned
    // into the inner list and named in their place in the outer one; no-table items go there as they are.
    NodeList columns = nestedQuery.getSelectList();
    for (SelectItem clm : (NodeList<SelectItem>) aggrColumns)
    {
      // Items are matched with List.contains, so equals on the select items decides which ones
      // stay outside.
      if (selectListItems.contains(clm))
      {
        columns.add(clm);
      }
      else
      {
        newColumns.add((SelectItem) clm.clone());
        columns.add(ColumnExpander.reference(nestedQuery.getFrom(), clm));
      }
    }

    // Example: SELECT 1, 'x' leaves newColumns empty, because both items are no-table items.
    if (newColumns.isEmpty())
    {
      // every column is a no-table select list item: report a warning
      MessageMonitor reportMonitor = RewriteSupport.monitor(options);
      reportMonitor.report(Message.NO_TABLE_SELECT, Severity.WARNING);
      // Clearing first lets the loop below re-add the no-table items in their order without the
      // duplicates the first loop could have kept.
      columns.clear();
      SqlBuilder sourceColumn = findAggregateColumnIn(nestedQuerySelect.getFromTables());
      if (sourceColumn != null)
      {
        NodeList attributes = ColumnExpander.expand(query.getModel(), sourceColumn);
        newColumns.addAll(attributes);
        // The detailed list of columns is formatted only when the monitor is not a NullMonitor.
        if (reportMonitor instanceof NullMonitor == false)
        {
          if (attributes != null && attributes.isEmpty() == false)
          {
            SqlFormatter sqlGenerator = SqlFormatter.getInstance();
            StringBuilder info = new StringBuilder(Message.UNAGGREGATED_COLUMNS.getText());
            for (SelectItem column : (NodeList<SelectItem>) attributes)
            {
              info.append(Message.LIST_ITEM.getText()).append(sqlGenerator.format(column));
              info.append(Message.LINE_END.getText());
            }
            reportMonitor.report(Message.UNAGGREGATED_COLUMNS.withDetail(info.toString()), Severity.WARNING);
          }
        }
      }
      // Add the select list items, without duplicates, in their order.
      HashSet set = new HashSet();
      for(Object obj : selectListItems)
      {
        if (obj instanceof SelectItem && set.contains(obj) == false)
        {
          columns.add((SelectItem) obj);
          set.add(obj);
        }
      }
    }
    
    return new NestedSelect(
        nestedQuery, 
        false, 
        NestedSelect.Mode.None);
  }

  /**
   * Table functions and system tables give null. Base tables and non-derived views are returned;
   * derived views and joins are searched depth-first, and the first hit wins.
   */
  private static SqlBuilder findAggregateColumn(SqlBuilder column)
  {
    if (column == null || column.isTableFunction() || column.isSystemTable())
    {
      return null;
    }

    if (column.isBaseTable())
    {
      return column;
    }
    
    if (column.isView())
    {
      if (column.isDerived() == false)
      {
        return column;
      }
      SqlBuilder result = findAggregateColumnIn(column.getView().getTables());
      if (result != null)
      {
        return result;
      }
    }
    if (column.isJoin())
    {
      SqlBuilder result = findAggregateColumnIn(column.getJoinedTables());
      if (result != null)
      {
        return result;
      }
    }
    return null;
  }

  private static SqlBuilder findAggregateColumnIn(NodeList<SqlBuilder> columns)
  {
    if (columns == null)
    {
      return null;
    }

    for(SqlBuilder column : columns)
    {
      SqlBuilder result = findAggregateColumn(column);
      if (result != null)
      {
        return result;
      }
    }
    return null;
  }

}
