package TelnoLin;

/**
 * The kinds of the rules of the rewrite pass.
 */
public enum RewriteRuleType {
	ReplaceAliasInProjection,
	FormulaAlias,
	RemoveCatalogColumnQualifier,
	PredictTrue
}
