/*
 * Collects the function calls among a walker's nodes that report themselves as aggregates; run
 * fills the match list that getMatches returns.
 */
package EvviLor;

import java.util.ArrayList;
import java.util.List;

import TelnoLin.DriverContext;
import TelnoLin.FunctionCall;
import TelnoLin.NodeWalker;
import TelnoLin.SqlNode;

/**
 * Finds the aggregate calls among the nodes a walker gives.
 */
public class AggregateFinder {
	private final DriverContext context;
	private final NodeWalker walker;
	private final List<FunctionCall> matches = new ArrayList<FunctionCall>();

	public AggregateFinder(DriverContext context, NodeWalker walker) {
		this.context = context;
		this.walker = walker;
	}

	/**
	 * It clears first, so a second run replaces the earlier matches rather than adding to them.
	 */
	void run() {
		matches.clear();
		for (SqlNode node : walker.nodes())
			if (node instanceof FunctionCall && ((FunctionCall) node).isAggregate())
				matches.add((FunctionCall) node);
	}

	public DriverContext getContext() {
		return context;
	}

	public List<FunctionCall> getMatches() {
		return matches;
	}
}
