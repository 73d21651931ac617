/*
 * Keeps one constraint disjunction per operand, ordered by the row metadata's comparator, next to
 * a table recording how each entry was combined: AND, OR or MIXED. Conjunction and disjunction of
 * two maps walk this map's keys and then the keys found only in the other map, combining each pair
 * of disjunctions and merging their modes. Negation and pruning work entry by entry. Every derived
 * map is built lazily from its first surviving entry, because the constructor needs one, so a null
 * result means no entry survived.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

class ConstraintMap extends TreeMap<ConstraintOperand, ConstraintDisjunction> {

	private final RowMetadata context;
	/**
	 * Filled only by putEntry alongside the tree; a key without a recorded mode reads as AND
	 * through modeOf.
	 */
	private final Hashtable<ConstraintOperand, Combiner> combinerByKey;

	public ConstraintMap(ConstraintOperand name, ConstraintDisjunction constraints, RowMetadata rowMetadata) {
		this(name, constraints, rowMetadata, Combiner.AND);
	}

	public ConstraintMap(ConstraintOperand columnRef, ConstraintDisjunction disjunction, RowMetadata context, Combiner mode) {
		super(context.getComparator());
		this.context = context;
		combinerByKey = new Hashtable<ConstraintOperand, Combiner>();
		putEntry(columnRef, disjunction, mode);
	}

	/**
	 * NULL is only the starting value: the first key sets the mode, and any MIXED key or any key
	 * that differs makes the whole MIXED. E.g. AND, AND gives AND; AND, OR gives MIXED; an empty
	 * map gives AND.
	 */
	public Combiner combinedMode() {
		Combiner combined = Combiner.NULL;
		for (ConstraintOperand columnRef : keySet()) {
			Combiner current = modeOf(columnRef);
			if (current == Combiner.MIXED) {
				return Combiner.MIXED;
			}

			if (combined == Combiner.NULL) {
				combined = current;
				continue;
			}

			if (combined != current) {
				return Combiner.MIXED;
			}
		}

		if (combined == Combiner.NULL) {
			combined = Combiner.AND;
		}

		return combined;
	}

	private Combiner modeOf(ConstraintOperand columnRef) {
		return modeOf(columnRef, Combiner.AND);
	}

	private Combiner modeOf(ConstraintOperand columnRef, Combiner defaultValue) {
		return combinerByKey.containsKey(columnRef) ? combinerByKey.get(columnRef) : defaultValue;
	}

	private void putEntry(ConstraintOperand columnRef, ConstraintDisjunction disjunction, Combiner mode) {
		put(columnRef, disjunction);
		combinerByKey.put(columnRef, mode);
	}

	/**
	 * NULL acts as identity and equal modes stay as they are; any two different non-NULL modes,
	 * such as AND with OR, give MIXED.
	 */
	private Combiner mergeModes(Combiner left, Combiner right) {
		if (left == Combiner.NULL) {
			return right;
		}

		if (right == Combiner.NULL) {
			return left;
		}

		return left == right ? left : Combiner.MIXED;
	}

	public ConstraintMap andWith(ConstraintMap other, TransformKind propagationType, EvalContext context) throws Exception {
		Preconditions.require(propagationType == TransformKind.ValuePropagation || propagationType == TransformKind.Optimized);
		ConstraintMap result = null;

		for (ConstraintOperand columnRef : keySet()) {
			// A key missing from other, or a null other, is intersected with null, so one-sided
			// entries still pass through intersectWith; a null result drops the key.
			ConstraintDisjunction merged = get(columnRef).intersectWith(other != null && other.containsKey(columnRef) ? other.get(columnRef) : null, propagationType, context, this.context);

			if (merged == null) {
				continue;
			}

			// When other lacks the key, its lookup falls back to this map's own mode, so the merge
			// leaves that mode unchanged; e.g. OR here and absent there stays OR.
			Combiner mergedMode = other == null ? modeOf(columnRef) : mergeModes(modeOf(columnRef), other.modeOf(columnRef, modeOf(columnRef)));
			if (result == null) {
				result = new ConstraintMap(columnRef, merged, this.context, mergedMode);
			} else {
				result.putEntry(columnRef, merged, mergedMode);
			}
		}

		if (other != null) {
			for (ConstraintOperand columnRef : other.keySet()) {
				// Keys present on both sides were already handled in the first loop; the check
				// uses this map's comparator.
				if (containsKey(columnRef)) {
					continue;
				}

				ConstraintDisjunction merged = other.get(columnRef).intersectWith(null, propagationType, context, this.context);

				if (merged == null) {
					continue;
				}

				Combiner mergedMode = other.modeOf(columnRef);
				if (result == null) {
					result = new ConstraintMap(columnRef, merged, this.context, mergedMode);
				} else {
					result.putEntry(columnRef, merged, mergedMode);
				}
			}
		}

		return result;
	}

	public ConstraintMap orWith(ConstraintMap other, TransformKind propagationType, EvalContext context) throws Exception {
		Preconditions.require(propagationType == TransformKind.ValuePropagation || propagationType == TransformKind.Optimized);
		ConstraintMap result = null;

		for (ConstraintOperand columnRef : keySet()) {
			ConstraintDisjunction merged = get(columnRef).unionWith(other != null && other.containsKey(columnRef) ? other.get(columnRef) : null, propagationType, context, this.context);

			if (merged == null) {
				continue;
			}

			Combiner mergedMode;
			// A key on one side only is merged with OR, so an OR entry stays OR and an AND entry
			// becomes MIXED. A key on both sides merges both modes and then AND: AND with AND
			// stays AND, while OR with OR becomes MIXED.
			if (other == null || !other.containsKey(columnRef)) {
				mergedMode = mergeModes(Combiner.OR, modeOf(columnRef));
			} else {
				mergedMode = mergeModes(Combiner.AND, mergeModes(modeOf(columnRef), other.modeOf(columnRef)));
			}

			if (result == null) {
				result = new ConstraintMap(columnRef, merged, this.context, mergedMode);
			} else {
				result.putEntry(columnRef, merged, mergedMode);
			}
		}

		if (other != null) {
			for (ConstraintOperand columnRef : other.keySet()) {
				if (containsKey(columnRef)) {
					continue;
				}

				ConstraintDisjunction conjunctionSet = other.get(columnRef);
				Combiner mergedMode = mergeModes(Combiner.OR, other.modeOf(columnRef));
				ConstraintDisjunction merged = conjunctionSet.unionWith(null, propagationType, context, this.context);
				if (merged == null) {
					continue;
				}

				if (result == null) {
					result = new ConstraintMap(columnRef, merged, this.context, mergedMode);
				} else {
					result.putEntry(columnRef, merged, mergedMode);
				}
			}
		}

		return result;
	}

	public ConstraintMap propagateValues(TransformKind propagationType, EvalContext context) throws Exception {
		ConstraintMap result = null;

		for (ConstraintOperand columnRef : keySet()) {
			// Each disjunction is replaced by its negation under the same mode; entries whose
			// negation is null are dropped, and a null return means none survived.
			ConstraintDisjunction negated = get(columnRef).negate(propagationType, context, this.context);

			if (negated == null) {
				continue;
			}

			Combiner mode = modeOf(columnRef);
			if (result == null) {
				result = new ConstraintMap(columnRef, negated, this.context, mode);
			} else {
				result.putEntry(columnRef, negated, mode);
			}
		}

		return result;
	}

	/**
	 * Mutates the ConstraintOperand objects in place, so every holder of the same reference sees the new
	 * index. Matches by table name against from.getDialect().
	 */
	public void remapColumns(SqlBuilder from, int to) throws Exception {
		for (ConstraintDisjunction disjunction : values()) {
			// The operand is taken from the disjunction itself rather than from the map key, and
			// then each term's column is checked the same way.
			ConstraintOperand columnRef = disjunction.getContext();
			
			if (StringUtils.equalsIgnoreCase(columnRef.getTableName(), from.getDialect())) {
				columnRef.setIndex(to);
			}

			for (Iterator<ConstraintConjunction> it = disjunction.iterator(); it.hasNext();) {
				ConstraintConjunction conjunct = it.next();

				for (ConstraintTerm term : conjunct) {
					columnRef = term.getColumn();
					if (StringUtils.equalsIgnoreCase(columnRef.getTableName(), from.getDialect())) {
						columnRef.setIndex(to);
					}
				}
			}
		}
	}

	public ConstraintMap removeUnresolved(TransformKind propagationType) {

		List<ConstraintOperand> pruneList = null;
		
		for (ConstraintOperand columnRef : keySet()) {

			ConstraintDisjunction disjunction = get(columnRef);
			// Empty disjunctions are kept as they are. For the others the transformed disjunction
			// is only tested for null, and the stored entry is not replaced.
			if (disjunction.size() <= 0) {
				continue;
			}

			disjunction = disjunction.applyTransform(propagationType);
			if (disjunction != null) {
				continue;
			}

			if (pruneList == null) {
				pruneList = new ArrayList<ConstraintOperand>();
			}

			pruneList.add(columnRef);
		}

		// Keys are collected first and removed after the loop, since removing while iterating
		// keySet would throw ConcurrentModificationException. If every key is marked, null is
		// returned and nothing is removed.
		if (pruneList == null) {
			return this;
		}

		if (pruneList.size() == size()) {
			return null;
		}

		for (ConstraintOperand columnRef : pruneList) {
			remove(columnRef);
		}

		return this;
	}

	public RowMetadata getContext() {
		return context;
	}

	enum Combiner {
		AND, OR, MIXED, NULL
	}
}
