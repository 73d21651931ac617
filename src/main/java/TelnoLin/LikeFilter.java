package TelnoLin;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LikeFilter {

    // Translates an SQL LIKE pattern into a case-insensitive regular expression and matches it.
    public static boolean likeMatch(String like, String value) {
        StringBuilder sb1 = new StringBuilder();
        int escape = 0x5c; // Backslash character
        char ch;
        sb1.append("^");

        // Only these characters are escaped when copied; all others are appended as they stand.
        String to_escape = "-$^[]()?.*+{}|\\";

        boolean percent = false;
        boolean next_is_escape = false;
        for (int i = 0; i < like.length(); i++) {
            ch = like.charAt(i);
            // percent is true when the previous character was a pending backslash, so this
            // character is taken literally.
            percent = next_is_escape;
            // A backslash opens an escape and is itself dropped; a trailing lone backslash is
            // dropped entirely.
            if (next_is_escape == false && ch == escape) {
                next_is_escape = true;
            } else {
                next_is_escape = false;
            }
            if (next_is_escape) {
                continue;
            }
            // Unescaped % and _ become .* and ., e.g. a%b_ gives ^a.*b.$, while 50\% gives ^50%$.
            if (percent == false && ch == '%') {
                sb1.append(".*");
                continue;
            }
            if (percent == false && ch == '_') {
                sb1.append(".");
                continue;
            }
            if (to_escape.indexOf(ch) > -1) {
                sb1.append('\\');
            }
            sb1.append(ch);
        }
        sb1.append("$");

        // Compile or match failures, including a null value, yield false instead of throwing.
        try {
            String s1 = sb1.toString();
            Pattern pat = Pattern.compile(s1, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pat.matcher(value);
            return matcher.matches();
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * filter rows based on the filter condition
     *
     * @param cols         columns to be filtered
     * @param tableName    table name used to resolve the column names
     * @param whereFilter  filter condition
     * @param matchedCols  all matched columns to be returned
     * @throws ActionException
     */
    public static void filterRows(ColumnRecord[] cols, String tableName, Condition whereFilter, Vector matchedCols)
        throws ActionException {
        // A null array adds nothing; a null filter adds every column.
        if(cols == null) return;
        //when two tables in the join, get the main table name
        String mainTableName = null;
        // Only a Comparison filter derives mainTableName, from its left operand's plan; logical
        // filters always go through matchesRow.
        if(whereFilter instanceof Comparison) {
            Comparison comp = (Comparison)whereFilter;
            mainTableName = comp.getLeft().getPlan().asString((String) null);
        }
        for (int i = 0; i < cols.length; i++) {
            if (whereFilter == null) {
                matchedCols.add(cols[i]);
                continue;
            }
            ColumnRecord col = cols[i];
            //main table name is not set, only table name need check
            if(whereFilter instanceof Comparison && mainTableName == null) {
            	if(matchesNameOnly(whereFilter, col.nameFor(tableName))) {
            		matchedCols.add(col);
            	}
            	continue;
            }
            //main table name is set and table name match or no table name specified, then continue check
            if(matchesRow(whereFilter, col, tableName)) {
                matchedCols.add(col);
            }
        }
    }

    /**
     * filter columns based on the filter condition
     *
     * @param colNames columns to be filtered
     * @param cond  filter condition
     * @param newCols columns after filtered
     * @throws QueryException
     */
    public static void filterNames(String[] colNames, Condition cond, Vector newCols)
        throws QueryException {
        // A null cond matches every name, because matchesName returns true for any other node
        // kind.
        if(colNames == null) return;
        for (int i = 0; i < colNames.length; i++) {
            String col = colNames[i];
            if(matchesNameOnly(cond, col)) {
                newCols.add(col);
            }
        }
    }

    // Comparisons and logical nodes are evaluated; any other node kind matches.
    public static boolean matchesName(Expression cond, String col, SqlNode params) {
        if(cond instanceof Comparison) {
            Comparison comp = (Comparison)cond;
            String value = conditionValue(comp, params);
            // Only EQUAL, compared case-insensitively, and LIKE are handled; any other operator,
            // including NOT_EQUAL, fails.
            if(comp.getOperator() == ComparisonOperator.EQUAL) {
                return col.equalsIgnoreCase(value);
            } else if(comp.getOperator() == ComparisonOperator.LIKE) {
                return likeMatch(value, col);
            }

            return false;
        } else if(cond instanceof LogicalExpression) {
            LogicalExpression b = (LogicalExpression)cond;
            // Operators other than And and Or fail the match.
            if(b.getOperator() == LogicalOperator.And) {
                return matchesName(b.getLeft(), col, params)
                    && matchesName(b.getRight(), col, params);
            } else if(b.getOperator() == LogicalOperator.Or) {
                return matchesName(b.getLeft(), col, params)
                    || matchesName(b.getRight(), col, params);
            }

            return false;
        }

        return true;
    }

    public static boolean matchesNameOnly(Condition whereFilter, String col) {
        return matchesName(whereFilter, col, null);
    }

    public static boolean matchesRow(Condition whereFilter, ColumnRecord col,
        String tableName) {
        return matchesRowCondition(whereFilter, col, tableName, null);
    }

    public static boolean matchesRowCondition(Expression cond, ColumnRecord col,
        String tableName, SqlNode params) {
        if (cond instanceof Comparison) {
			Comparison comp = (Comparison)cond;
			//Check the tablename and its alias
            String colValue = "";
            // The column name is resolved for the table of the operand that is a column reference,
            // checking left first, and falls back to tableName when that name is empty.
            try {
				if(comp.getLeft() instanceof ColumnReference) {
					colValue = col.nameFor(comp.getLeftTable());
				} else if(comp.getRight() instanceof ColumnReference) {
					colValue = col.nameFor(comp.getRightTable());
				}
				//without table name OR table name mismatch continue check
				if(StringUtils.isEmpty(colValue))
					colValue = col.nameFor(tableName);
			}catch(Exception e) {
				// Any exception while resolving the name rejects the column.
				return false;
			}
            String value = conditionValue(comp, params);
            if(comp.getOperator() == ComparisonOperator.EQUAL) {
                return colValue.equalsIgnoreCase(value);
            } else if(comp.getOperator() == ComparisonOperator.NOT_EQUAL) {
				return !colValue.equalsIgnoreCase(value);
			} else if(comp.getOperator() == ComparisonOperator.LIKE) {
                return likeMatch(value, colValue);
            }

            return false;
        } else if(cond instanceof LogicalExpression) {
            LogicalExpression b = (LogicalExpression)cond;
            if(b.getOperator() == LogicalOperator.And) {
                return matchesRowCondition(b.getLeft(), col, tableName, params)
                    && matchesRowCondition(b.getRight(), col, tableName, params);
            } else if(b.getOperator() == LogicalOperator.Or) {
                return matchesRowCondition(b.getLeft(), col, tableName, params)
                    || matchesRowCondition(b.getRight(), col, tableName, params);
            }

            return false;
        }

        return true;
    }

    /**
     * Yields the right operand's plan text, or an empty string when comp or its right operand is
     * null or evaluation throws.
     */
    public static String conditionValue(Comparison comp, Object params) {
        String value = "";
        try {
            if(comp != null && comp.getRight() != null)
                value = comp.getRight().getPlan().asString("");
        } catch (Exception e) {
        }

        return value;
    }
}
