/*
 * Models an OR of conjunctions of comparison terms, all about one context operand, and runs union,
 * intersection, negation and simplification over them. simplify rewrites each disjunct through
 * decomposeOrEliminate. It then drops duplicates and any disjunct that implies another. It clears
 * the list when the constant intervals of the disjuncts together cover the whole value line, and
 * isAlwaysTrue then reports true. intersectWith pairs every disjunct of one side with every
 * disjunct of the other. negate applies De Morgan, building on unionWith and intersectWith. A null
 * return means an operation cannot be expressed, and each caller passes that null on.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class ConstraintDisjunction extends ArrayList<ConstraintConjunction> {
	/**
	 * A range between two constant operands. A null bound means the range is unbounded on that
	 * side, and each inclusive flag says whether the bound value itself belongs to the range.
	 */
	static class Interval {
		private final ConstraintOperand lowerBound;
		private final boolean lowerInclusive;
		private final ConstraintOperand upperBound;
		private final boolean upperInclusive;
		Interval (ConstraintOperand lower, boolean lowerInc, ConstraintOperand upper, boolean upperInc) {
			this.lowerBound=lower;
			this.lowerInclusive=lowerInc;
			this.upperBound=upper;
			this.upperInclusive=upperInc;
		}
		ConstraintOperand getLowerBound() {
			return lowerBound;
		}
		boolean isLowerInclusive() {
			return lowerInclusive;
		}
		ConstraintOperand getUpperBound() {
			return upperBound;
		}
		boolean isUpperInclusive() {
			return upperInclusive;
		}
	}
	/**
	 * Orders intervals by lower bound only. An unbounded lower bound comes first, then bounds
	 * ascend by compareValue, and at equal values an inclusive bound sorts before an exclusive
	 * one. For example (-inf,5) comes before [3,...), which comes before (3,...).
	 */
	static class IntervalComparator implements Comparator {
		private IntervalComparator() {
		}
		public int compareIntervals(ConstraintDisjunction.Interval left, ConstraintDisjunction.Interval right) {
			if (left.getLowerBound()==null) {
				return (right.getLowerBound()==null)?0:-1;
			}
			else if (right.getLowerBound()==null) {
				return 1;
			}
			int cmp=left.getLowerBound().compareValue(right.getLowerBound());
			if (cmp!=0) {
				return cmp;
			}
			else if (left.isLowerInclusive()==right.isLowerInclusive()) {
				return 0;
			}
			return left.isLowerInclusive()?-1:1;
		}
		@Override
		public int compare(Object a, Object b) {
			return compareIntervals((ConstraintDisjunction.Interval) a, (ConstraintDisjunction.Interval) b);
		}
	}
	/**
	 * Creates an empty disjunction; transformAll and intersectWith use it before adding any kept
	 * disjuncts.
	 */
	private ConstraintDisjunction(ConstraintOperand context) {
		this.context=context;
	}
	/**
	 * The public constructor always starts the list with exactly one disjunct.
	 */
	public ConstraintDisjunction(ConstraintOperand context, ConstraintConjunction interval) {
		this.context=context;
		add(interval);
	}
	/**
	 * The operand that every term constrains; each disjunction derived by the operations below
	 * inherits it.
	 */
	private ConstraintOperand context;
	public ConstraintOperand getContext() {
		return context;
	}
	/**
	 * Works in place and does nothing with fewer than two disjuncts. If any disjunct cannot be
	 * rewritten, the method returns before clear(), so the list stays exactly as it was.
	 */
	public void simplify(TermDecomposer decomposer, RowMetadata metadata) throws Exception {
		if (size()<2) return;  // simplification only applies to multiple disjuncts
		List <ConstraintConjunction> rewritten=new ArrayList <ConstraintConjunction>();
		// run decomposeOrEliminate on every disjunct, collecting the rewritten ones and skipping the empty ones
		Iterator <ConstraintConjunction> theDisjuncts=this.iterator();
		while (theDisjuncts.hasNext()) {
			ConstraintConjunction nextDisjunct=theDisjuncts.next();
			nextDisjunct=nextDisjunct.decomposeOrEliminate(getContext(), decomposer, metadata);
			if (nextDisjunct==null) {  // bailing out if rewriting is impossible
				return;
			}
			if (nextDisjunct.size()==0) {  // skip disjuncts that became empty
				continue;
			}
			rewritten.add(nextDisjunct);
		}
		// A pairwise scan; each implies call builds a full intersection, so the cost grows with
		// the square of the disjunct count.
		if (rewritten.size()>1) {
			boolean [] redundant=new boolean[rewritten.size()];
			for (int i=0; i<rewritten.size(); i++) {
				if (redundant[i]) continue;
				for (int j=i+1; j<rewritten.size(); j++) {
					if (redundant[j]) continue;
					ConstraintConjunction dis1=rewritten.get(i);
					ConstraintConjunction dis2=rewritten.get(j);
					// When i and j hold the same terms, the later one (j) is dropped and i is kept
					// for further comparisons.
					if (hasSameTerms(dis1, dis2)) { // remove duplicates
						redundant[j]=true;
					}
					else if (implies(dis1, dis2, decomposer, metadata)) { // dis1 implies dis2; remove dis1
						redundant[i]=true;
						break;
					} else if (implies(dis2, dis1, decomposer, metadata)) { // dis2 implies dis1; remove dis2
						redundant[j]=true;
					}
				}
			}
			List <ConstraintConjunction > retained=new ArrayList <ConstraintConjunction>();
			for (int i=0; i<rewritten.size(); i++) { // build a new list of the disjuncts that are not redundant
				if (!redundant[i]) {
					retained.add(rewritten.get(i));
				}
			}
			rewritten=retained;
		}
		if (isContradictory(rewritten)) { // the disjuncts together cover every value
			rewritten.clear();
			// the disjunction is then always true, see isAlwaysTrue()
		}
		// The list is replaced only after every step has succeeded.
		clear();
		Iterator <ConstraintConjunction> itr=rewritten.iterator(); // retain all disjuncts that are not redundant
		while(itr.hasNext()) {
			ConstraintConjunction interval=itr.next();
			add(interval);
		}
	}
	/**
	 * Returns true when the constant intervals taken from the conjunctions, once sorted and merged
	 * left to right, form one unbroken range from unbounded below to unbounded above. A
	 * conjunction that yields no interval simply adds nothing, and an empty extraction returns
	 * false. Example: x>10 OR x<11 gives (-inf,11) and (10,+inf); the first lower bound is null,
	 * 11>10 lets them merge, and the merged upper bound is null, so the result is true.
	 */
	private boolean isContradictory(List <ConstraintConjunction> intervals) {
		List <Interval> extracted=new ArrayList <Interval>();
		for (ConstraintConjunction interval:intervals) {
			collectIntervals(interval, extracted);
		}
		if (extracted.size()==0) {
			return false;
		}
		extracted.sort(new IntervalComparator());
		Interval current=extracted.get(0);
		// The smallest lower bound is finite, so values below it are not covered.
		if (current.getLowerBound()!=null) {
			return false;
		}
		for (int i=1; i<extracted.size(); i++) {
			Interval next=extracted.get(i);
			// A gap between the merged range and the next interval leaves values uncovered.
			if (canMerge(current, next)) {
				current=mergeIntervals(current, next);
			}
			else {
				return false;
			}
		}
		return (current.getUpperBound()==null);
	}
	/**
	 * Turns one conjunction into intervals it adds to result. A lone NOT_EQUAL c becomes the two
	 * open intervals (-inf,c) and (c,+inf). Otherwise all terms are intersected into one interval:
	 * the largest lower bound and the smallest upper bound win. A non-constant operand or any
	 * other operator adds nothing, and so does an empty range.
	 */
	private void collectIntervals(ConstraintConjunction interval, List <Interval> result) {
		if (interval.size()==0) {
			return;
		}
		else if (interval.size()==1) {
		    ConstraintTerm theOnlyTerm=interval.get(0);
			if (theOnlyTerm.getOperator()==ComparisonOperator.NOT_EQUAL) {
				ConstraintOperand theOnlyValue=theOnlyTerm.getOperand();
				if (!theOnlyValue.isConstant())
					return;
				result.add(new Interval(null, false, theOnlyValue, false));
				result.add(new Interval(theOnlyValue, false, null, false));
				return;
			}
		}
		ConstraintOperand lower=null;
		boolean lowerInclusive=false;
		ConstraintOperand upper=null;
		boolean upperInclusive=false;
		Iterator <ConstraintTerm> tItr=interval.iterator();
		while(tItr.hasNext()) {
		    ConstraintTerm t=tItr.next();
			ComparisonOperator ops=t.getOperator();
			ConstraintOperand val=t.getOperand();
			if (!val.isConstant())
				return;
			if (ops==ComparisonOperator.BIGGER || ops ==ComparisonOperator.BIGGER_EQUAL) {
				if (lower==null) {
					lower=val;
					lowerInclusive=(ops ==ComparisonOperator.BIGGER_EQUAL);
					continue;
				} else {
					int cmp=val.compareValue(lower);
					if (cmp >0) {
						lower=val;
						lowerInclusive=(ops==ComparisonOperator.BIGGER_EQUAL);
					}else if (cmp==0) {
						// At the same value an exclusive term wins: x>=5 AND x>5 gives an
						// exclusive lower bound of 5, because the intersection excludes 5.
						lowerInclusive&= (ops==ComparisonOperator.BIGGER_EQUAL);
					}
				}
			} else if (ops ==ComparisonOperator.SMALLER || ops==ComparisonOperator.SMALLER_EQUAL) {
				if (upper==null) {
					upper=val;
					upperInclusive=(ops==ComparisonOperator.SMALLER_EQUAL);
					continue;
				} else {
					int cmp=val.compareValue(upper);
					if (cmp <0) {
						upper=val;
						upperInclusive=(ops ==ComparisonOperator.SMALLER_EQUAL);
					}else if (cmp==0) {
						upperInclusive &= (ops==ComparisonOperator.SMALLER_EQUAL);
					}
				}
			} else if (ops ==ComparisonOperator.EQUAL) {
				// EQUAL only tightens a bound. For x>3 AND x=5 the lower bound becomes an
				// inclusive 5. For x>5 AND x=5 the lower bound stays an exclusive 5, and the check
				// below then drops the empty range.
				if (lower==null || val.compareValue(lower)>0) {
					lower=val;
					lowerInclusive=true;
				}
				if (upper==null || val.compareValue(upper)<0) {
					upper=val;
					upperInclusive=true;
				}
			} else {
				return;
			}
		}
		// A lower bound above the upper bound, or a single point with an exclusive end, means the
		// conjunction matches nothing.
		if (lower!=null && upper!=null) {
			int cmp=lower.compareValue(upper);
			if (cmp >0) return;
			if (cmp==0) {
				if(!(lowerInclusive && upperInclusive)) {
					return;
				}
			}
		}
		result.add(new Interval(lower, lowerInclusive, upper, upperInclusive));
	}
	/**
	 * The intervals arrive sorted, so interval2 starts no earlier than interval1. They join when
	 * interval1's upper bound reaches interval2's lower bound. When those values are equal they
	 * join only if either end includes the point: (-inf,5) and (5,+inf) leave 5 uncovered, but
	 * (-inf,5] and (5,+inf) join. A null bound on either side always joins.
	 */
	private boolean canMerge(Interval interval1, Interval interval2) {
		if (interval1.getUpperBound()!=null && interval2.getLowerBound()!=null) {
			int cmp=interval1.getUpperBound().compareValue(interval2.getLowerBound());
			return (cmp==0)? interval1.isUpperInclusive()||interval2.isLowerInclusive() : cmp>0;
		}
		return true;
	}
	/**
	 * The lower bound is interval1's, because interval1 sorts first. The upper bound is the larger
	 * of the two, and if either upper bound is null the merged upper stays null, meaning
	 * unbounded.
	 */
	private Interval mergeIntervals(Interval interval1, Interval interval2) {
		ConstraintOperand upper=null;
		boolean upperIncl=false;
		if (interval1.getUpperBound()!=null && interval2.getUpperBound()!=null) {
			int cmp=interval1.getUpperBound().compareValue(interval2.getUpperBound());
			if (cmp >0) {
				upper=interval1.getUpperBound();
				upperIncl=interval1.isUpperInclusive();
			} else if (cmp<0) {
				upper=interval2.getUpperBound();
				upperIncl=interval2.isUpperInclusive();
			} else {
				upper=interval1.getUpperBound();
				upperIncl=interval1.isUpperInclusive()||interval2.isUpperInclusive();
			}
		}
		return new Interval(interval1.getLowerBound(), interval1.isLowerInclusive(), upper, upperIncl);
	}
	/**
	 * interval1 counts as implying interval2 when their ValuePropagation intersection comes back
	 * as a single disjunct with exactly interval1's terms, meaning interval2's terms added no
	 * further restriction.
	 */
	private boolean implies(ConstraintConjunction interval1, ConstraintConjunction interval2, TermDecomposer decomposer, RowMetadata metadata) throws Exception {
		ConstraintDisjunction op1=new ConstraintDisjunction(getContext(), interval1);
		ConstraintDisjunction op2=new ConstraintDisjunction(getContext(), interval2);
		ConstraintDisjunction intersect=op1.intersectWith(op2, TransformKind.ValuePropagation, decomposer, metadata);
		if (intersect!=null && intersect.size()==1) {
			ConstraintConjunction resultInterval=intersect.get(0);
			return hasSameTerms(resultInterval, interval1);
		}
		return false;
	}
	/**
	 * Compares the terms as multisets. Each term of interval1 must match a different, not yet
	 * matched term of interval2, so order is ignored but repeated terms count.
	 */
	private boolean hasSameTerms(ConstraintConjunction interval1, ConstraintConjunction interval2) {
		if (interval1==interval2) {
			return true;
		}
		if (interval1.size()!=interval2.size()) {
			return false;
		}
		boolean [] excluded=new boolean[interval2.size()];
		Iterator <ConstraintTerm> ts1=interval1.iterator();
		while(ts1.hasNext()) {
		    ConstraintTerm term=ts1.next();
			boolean matched=false;
			for (int j=0; j<interval2.size(); j++) {
				if (excluded[j]) continue;
				else if (sameTerm(term, interval2.get(j))) {
					excluded[j]=true;
					matched=true;
					break;
				}
			}
			if (!matched) return false;
		}
		return true;
	}
	/**
	 * Operands are compared by compareValue, not equals, so equal values count as the same term.
	 */
	private boolean sameTerm(ConstraintTerm term1, ConstraintTerm term2) {
		if (term1.getOperator()!=term2.getOperator())
			return false;
		int cmp=term1.getOperand().compareValue(term2.getOperand());
		return (cmp==0);
	}
	/**
	 * True only for EQUAL or an ordering comparison whose operand equals the context; NOT_EQUAL,
	 * IS and IS_NOT return false.
	 */
	private boolean isContextComparison(ConstraintTerm term) {
		if (!context.equals(term.getOperand()))
			return false;
		switch (term.getOperator()) {
			case EQUAL:
			case BIGGER_EQUAL:
			case BIGGER:
			case SMALLER_EQUAL:
			case SMALLER:
				return true;
		}
		return false;
	}
	/**
	 * Applies the transform to each disjunct and returns null at once if any disjunct cannot be
	 * transformed. Under ValuePropagation each disjunct is also decomposed. A disjunct reduced to
	 * zero terms is not added, but it still creates the result, so an empty, always-true result
	 * can come back.
	 */
	private ConstraintDisjunction transformAll(TransformKind transform, TermDecomposer decomposer, RowMetadata metadata) throws Exception {
		ConstraintDisjunction result=null;
		Iterator <ConstraintConjunction> thisItr=this.iterator();
		while(thisItr.hasNext()) {
			ConstraintConjunction nextDisjunct=thisItr.next();
			nextDisjunct=nextDisjunct.transform(transform);
			if (nextDisjunct==null) {
				return null;
			}
			if (transform==TransformKind.ValuePropagation) {
				nextDisjunct=nextDisjunct.decomposeOrEliminate(getContext(), decomposer, metadata);
			}
			if (nextDisjunct!=null) {
				if (result==null) {
					result=new ConstraintDisjunction(getContext());
				}
				if (nextDisjunct.size()>0) {
					result.add(nextDisjunct);
				}
			}
			// A disjunct that decomposes to null is skipped. If nothing has been kept yet, result
			// goes back to null, and a later disjunct may create a new one.
			if (nextDisjunct==null && result!=null && result.size()==0) {
				result=null;
			}
		}
		return result;
	}
	/**
	 * Returns a new disjunction holding the transformed disjuncts of this one followed by those of
	 * the other; this one is not changed. A null other side delegates to transformAll. Under
	 * ValuePropagation the combined list is simplified.
	 */
	public ConstraintDisjunction unionWith(ConstraintDisjunction anotherDisjunction, TransformKind transform, TermDecomposer decomposer, RowMetadata metadata) throws Exception {
		if (anotherDisjunction==null) { // union=this
			return transformAll(transform, decomposer, metadata);
		}
		ConstraintDisjunction result=null;
		Iterator <ConstraintConjunction> thisItr=this.iterator();
		while(thisItr.hasNext()) {
			ConstraintConjunction nextDisjunct=thisItr.next();
			nextDisjunct=nextDisjunct.transform(transform);
			if (nextDisjunct==null)
				return null;
			if (result==null) {
				result=new ConstraintDisjunction(getContext(), nextDisjunct);
			}
			else {
				result.add(nextDisjunct);
			}
		}
		Iterator <ConstraintConjunction> anotherItr=anotherDisjunction.iterator();
		while(anotherItr.hasNext()) {
			ConstraintConjunction nextDisjunct=anotherItr.next();
			nextDisjunct=nextDisjunct.transform(transform);
			if (nextDisjunct==null)
				return null;
			if (result==null) {
				result=new ConstraintDisjunction(getContext(), nextDisjunct);
			}
			else {
				result.add(nextDisjunct);
			}
		}
		if (transform==TransformKind.ValuePropagation && result!=null) {
			result.simplify(decomposer, metadata);
		}
		// result can be null here only when neither side had any disjunct, because a failed
		// transform returned earlier.
		Preconditions.require(result!=null, "wrong disjunction");
		return result;
	}
	/**
	 * Distributes AND over OR. Each pair (a from this, b from the other) yields one conjunction
	 * with a's terms followed by b's, so m and n disjuncts give up to m*n disjuncts. If one side
	 * of a pair fails to transform, the other side's conjunction is used alone.
	 */
	public ConstraintDisjunction intersectWith(ConstraintDisjunction anotherDisjunction, TransformKind transform, TermDecomposer decomposer, RowMetadata metadata) throws Exception {
		if (anotherDisjunction==null) { // intersect=this
			return transformAll(transform, decomposer, metadata);
		}
		ConstraintDisjunction result=null;
		Iterator <ConstraintConjunction> thisItr=this.iterator();
		while(thisItr.hasNext()) {
			ConstraintConjunction nextDisjunctA=thisItr.next();
			Iterator <ConstraintConjunction> anotherItr=anotherDisjunction.iterator();
			while(anotherItr.hasNext()) {
				ConstraintConjunction nextDisjunctB=anotherItr.next();
				ConstraintConjunction transformedA=nextDisjunctA.transform(transform);
				ConstraintConjunction transformedB=nextDisjunctB.transform(transform);
				ConstraintConjunction newDisjunct=null;
				if (transformedA == null) {
					newDisjunct=transformedB;
				} else if (transformedB == null) {
					newDisjunct=transformedA;
				} else {
					newDisjunct=transformedA;
					Iterator <ConstraintTerm> terms=transformedB.iterator();
					while(terms.hasNext()) {
					    ConstraintTerm t=terms.next();
						newDisjunct.add(t);
					}
				}
				if (newDisjunct!=null) {
					if (transform==TransformKind.ValuePropagation) {
						// decompose only if both sides share the context or one of them is a join operand
						ConstraintOperand context=getContext();
						ConstraintOperand anotherContext=anotherDisjunction.getContext();
						// Under ValuePropagation a pair is kept only when both contexts compare
						// equal or either one is a JoinOperand; otherwise the pair is dropped.
						if (context.compareContext(anotherContext)==0 || (context instanceof JoinOperand) || (anotherContext instanceof JoinOperand)) {
							newDisjunct=newDisjunct.decomposeOrEliminate(getContext(), decomposer, metadata);
						}
						else {
							newDisjunct=null;
						}
					}
					if (newDisjunct!=null) {
						if (result==null) {
							result=new ConstraintDisjunction(getContext());
						}
						if (newDisjunct.size()>0) {
							result.add(newDisjunct);
						}
					}
				}
				if (newDisjunct==null && result!=null && result.size()==0) {
					result=null;
				}
			}
		}
		return result;
	}
	// removes the comparisons with the context from every conjunction;
	// returns null if a conjunction becomes empty or cannot be transformed
	public ConstraintDisjunction applyTransform(TransformKind transform) {
		ConstraintDisjunction result=null;
		for(ConstraintConjunction thisDisjunction:this) {
			ConstraintConjunction newDisjunction=null;
			for(ConstraintTerm thisTerm:thisDisjunction) {
				if (isContextComparison(thisTerm)) {
					continue;
				}
				if (newDisjunction==null) {
					newDisjunction=new ConstraintConjunction();
				}
				newDisjunction.add(thisTerm);
			}
			// A conjunction made only of context comparisons leaves nothing, and then the whole
			// result is null.
			if (newDisjunction==null) {
				return null;
			}
			else if(newDisjunction.transform(transform)==null) {
				return null;
			}
			else if (result==null) {
				result=new ConstraintDisjunction(getContext(), newDisjunction);
			}
			else {
				result.add(newDisjunction);
			}
		}
		return result;
	}
	/**
	 * Also requires a context column that is not computed and has a primary key found from its
	 * SQL. The split itself is left to the splitter chosen by the context's source.
	 */
	public List <ConstraintDisjunction> tryDecompose(RowMetadata metadata) throws Exception {
		// only a single conjunction with two terms is handled
		if (size()!=1) {
			return null;
		}
		else if (get(0).size()!=2) {
			return null;
		}
		else if (getContext().getColumn().isComputed()) {
			return null;
		}
		SqlBuilder sql=getContext().getColumn().getSql();
		PrimaryKey primaryKey=metadata.getKeyInfo().findPrimaryKey(sql);
		if (primaryKey==null) {
			return null;
		}
		return DisjunctionSplitter.forSource(getContext().getSource()).split(this, primaryKey, metadata);
	}
	/**
	 * Builds an AND of comparison filters for each conjunction and joins the conjunctions with OR
	 * from left to right, so (a AND b) OR c becomes Or(And(a,b),c). BIGGER and BIGGER_EQUAL filter
	 * on the context's lower-bound form and the SMALLER operators on its upper-bound form. Returns
	 * null if any term lacks a constant node.
	 */
	public String toFilterString() throws Exception {
		FilterExpression result=null;
		FilterExpression orResult=null;
		for (ConstraintConjunction dis:this) {
			FilterExpression disResult=null;
			for (ConstraintTerm term:dis) {
				AbstractQueryNode cons=term.getConstantNode();
				if (cons==null) {
					return null;
				}
				ComparisonOperator ops=term.getOperator();
				ConstraintOperand theField=getContext();
				if (ops==ComparisonOperator.BIGGER || ops==ComparisonOperator.BIGGER_EQUAL)
					theField=theField.forLowerBound();
				else if (ops==ComparisonOperator.SMALLER || ops==ComparisonOperator.SMALLER_EQUAL)
					theField=theField.forUpperBound();
				result=new ComparisonFilter(theField.getColumn().getExpression(), ops, cons);
				if (disResult==null) {
					disResult=result;
				}
				else {
					result=new LogicalFilter(disResult, LogicalOperator.And, result);
					disResult=result;
				}
			}
			if (result==null) {
				return null;
			}
			else if (orResult==null) {
				orResult=result;
			}
			else {
				result=new LogicalFilter(orResult, LogicalOperator.Or, result);
				orResult=result;
			}
		}
		// An empty disjunction produces no filter and yields null.
		if (result==null) {
			return null;
		}
		FilterFormatter generator=FilterFormatter.getInstance();
		return generator.format(result);
	}
	/*
	 * check if the constraint disjunction is always true
	 * the constraint disjunction can be empty after redundant expression elimination
	 * for example, "?a > 10 OR ?a < 11" or "?a > 10 OR ?a < 100" is true
	 */
	public boolean isAlwaysTrue() {
		for (ConstraintConjunction dis:this) {
			if (dis.size() > 0) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Applies De Morgan. NOT(t1 AND t2) becomes NOT t1 OR NOT t2, built with unionWith, and NOT(c1
	 * OR c2) becomes NOT c1 AND NOT c2, built with intersectWith. For example (x>=5 AND x<10) OR
	 * x=20 becomes (x<5 OR x>=10) AND x!=20. Any operator outside the switch makes the whole
	 * result null.
	 */
	public ConstraintDisjunction negate(TransformKind transform, TermDecomposer decomposer, RowMetadata metadata) throws Exception {
		ConstraintDisjunction resultDisjunct=null;
		for (ConstraintConjunction disjunct:this) {
			disjunct=disjunct.transform(transform);
			if (disjunct==null) return null;
			ConstraintDisjunction theDis=null;
			for (ConstraintTerm t:disjunct) {
				ConstraintDisjunction negatedTerm=null;
				ConstraintOperand theValue=t.getOperand();
				switch(t.getOperator()) {
					case EQUAL: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.NOT_EQUAL, transform));
						break;
					}
					case BIGGER_EQUAL: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.SMALLER, transform));
						break;
					}
					case BIGGER: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.SMALLER_EQUAL, transform));
						break;
					}
					case SMALLER_EQUAL: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.BIGGER, transform));
						break;
					}
					case SMALLER: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.BIGGER_EQUAL, transform));
						break;
					}
					case IS: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.IS_NOT, transform));
						break;
					}
					case IS_NOT: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.IS, transform));
						break;
					}
					case NOT_EQUAL: {
						negatedTerm=new ConstraintDisjunction(getContext(), singleTerm(theValue, ComparisonOperator.EQUAL, transform));
						break;
					}
					default:
						return null; // other operators cannot be negated
				}
				if (negatedTerm==null) {
					return null; // error
				}
				if (theDis==null) {
					theDis=negatedTerm;
				} else {
					theDis=theDis.unionWith(negatedTerm, transform, decomposer, metadata);
				}
				if (theDis==null) {
					return null; // error
				}
			}
			// A disjunct with no terms has no negation here, so the result is null.
			if (theDis==null) return null;
			if (resultDisjunct==null) {
				resultDisjunct=theDis;
			} else {
				resultDisjunct=resultDisjunct.intersectWith(theDis, transform, decomposer, metadata);
			}
			if (resultDisjunct==null) {
				return null;
			}
		}
		return resultDisjunct;
	}
	/**
	 * Wraps one term, carrying the given transform, in a new one-term conjunction.
	 */
	private ConstraintConjunction singleTerm(ConstraintOperand value, ComparisonOperator ops, TransformKind transform) {
		ConstraintConjunction result=new ConstraintConjunction();
		result.add(new ConstraintTerm(value, ops, transform));
		return result;
	}
}
