/*
 * Checks ConstraintDisjunction through its isAlwaysTrue flag and the filter text it renders. Each
 * case builds integer-constant terms with the term, and and or helpers. simplified changes the
 * disjunction in place before the check, while intersectWith, negate and unionWith are called
 * without it.
 */
package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The interval rules of the constraints on one column (t.a): what a disjunction of conjunctions
 * simplifies to, and the AND, OR and NOT of two, written as the filter a data request carries.
 */
class ConstraintDisjunctionTest {
	/**
	 * Every disjunction below constrains this one operand, which the expected filters render as
	 * t.a.
	 */
	private static final ConstraintOperand A = new ConstraintOperand(new SqlBuilder(null, null, "t", null), "a", 0);
	private static final RowMetadata METADATA = new RowMetadata(new ColumnInfo[0], new ValueComparator(), false);
	/**
	 * This decomposer returns null for every operand, since each term already holds a constant.
	 */
	private static final TermDecomposer VALUES = operand -> null; // the terms hold constants already
	private static final TransformKind VP = TransformKind.ValuePropagation;

	private static ConstraintTerm term(ComparisonOperator op, int value) {
		return new ConstraintTerm(ConstraintOperand.constant(value, Types.INTEGER), op, VP);
	}

	private static ConstraintConjunction and(ConstraintTerm... terms) {
		ConstraintConjunction c = new ConstraintConjunction();
		for (ConstraintTerm t : terms)
			c.add(t);
		return c;
	}

	private static ConstraintDisjunction or(ConstraintConjunction... conjunctions) {
		// The first conjunction goes to the constructor, so or() needs at least one argument.
		ConstraintDisjunction d = new ConstraintDisjunction(A, conjunctions[0]);
		for (int i = 1; i < conjunctions.length; i++)
			d.add(conjunctions[i]);
		return d;
	}

	private static ConstraintDisjunction simplified(ConstraintDisjunction d) throws Exception {
		// simplify works in place, and the same object is returned so a check can follow directly.
		d.simplify(VALUES, METADATA);
		return d;
	}

	@Test
	void disjunctsThatCoverEveryValueAreAlwaysTrue() throws Exception {
		// The ranges a < 11 and a > 10 overlap, so every integer is covered. In the next case, a <
		// 10 and a >= 10 meet exactly at 10.
		assertTrue(simplified(or(and(term(ComparisonOperator.SMALLER, 11)), and(term(ComparisonOperator.BIGGER, 10)))).isAlwaysTrue());
		assertTrue(simplified(or(and(term(ComparisonOperator.SMALLER, 10)), and(term(ComparisonOperator.BIGGER_EQUAL, 10)))).isAlwaysTrue());
		// 10 itself is left out
		assertFalse(simplified(or(and(term(ComparisonOperator.SMALLER, 10)), and(term(ComparisonOperator.BIGGER, 10)))).isAlwaysTrue());
		// a > 10 AND a = 5 allows no value, so 5 is left out, whatever the order of the terms
		assertFalse(simplified(or(and(term(ComparisonOperator.BIGGER, 10), term(ComparisonOperator.EQUAL, 5)),
				and(term(ComparisonOperator.NOT_EQUAL, 5)))).isAlwaysTrue());
		assertFalse(simplified(or(and(term(ComparisonOperator.EQUAL, 5), term(ComparisonOperator.BIGGER, 10)),
				and(term(ComparisonOperator.NOT_EQUAL, 5)))).isAlwaysTrue());
		// Here a > 1 AND a = 5 still allows 5, which joins with a <> 5 to cover every value.
		assertTrue(simplified(or(and(term(ComparisonOperator.BIGGER, 1), term(ComparisonOperator.EQUAL, 5)),
				and(term(ComparisonOperator.NOT_EQUAL, 5)))).isAlwaysTrue());
	}

	@Test
	void andOrAndNotOfConstraints() throws Exception {
		ConstraintDisjunction above5 = or(and(term(ComparisonOperator.BIGGER, 5)));
		ConstraintDisjunction outside = or(and(term(ComparisonOperator.SMALLER, 3)), and(term(ComparisonOperator.BIGGER, 8)));
		// a > 5 AND a > 8 comes out as a > 8, while the empty a > 5 AND a < 3 stays in the filter
		// text.
		assertEquals("((t.a > 5 AND t.a < 3) OR t.a > 8)", above5.intersectWith(outside, VP, VALUES, METADATA).toFilterString());
		// Negating 1 <= a < 5 flips each bound and turns the AND into an OR.
		assertEquals("(t.a < 1 OR t.a >= 5)", or(and(term(ComparisonOperator.BIGGER_EQUAL, 1), term(ComparisonOperator.SMALLER, 5)))
				.negate(VP, VALUES, METADATA).toFilterString());
		// NOT a IN (1, 2)
		assertEquals("(t.a <> 1 AND t.a <> 2)", or(and(term(ComparisonOperator.EQUAL, 1)), and(term(ComparisonOperator.EQUAL, 2)))
				.negate(VP, VALUES, METADATA).toFilterString());
		// a < 1 joined with a >= 1 leaves no value out.
		assertTrue(or(and(term(ComparisonOperator.SMALLER, 1))).unionWith(or(and(term(ComparisonOperator.BIGGER_EQUAL, 1))), VP, VALUES,
				METADATA).isAlwaysTrue());
	}
}
