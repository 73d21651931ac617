package TelnoLin;

/**
	Visitor over the nodes of a record structure.
*/


interface RecordVisitor2 {

	
	/**
	 * Groups and sections have both visit and finish methods; items, options and values have only
	 * a visit method.
	 */
	public void visitGroup(GroupNode m);
	public void visitItem(ItemNode b); 
	public void finishGroup(GroupNode m);
	public void visitOption(OptionNode o);
	
	public void visitSection(SectionNode e); 
	
	public void finishSection(SectionNode e);
	
	public void visitValue(ValueNode v);

	
	
	public String describeItem(ItemNode b);

	
	
}
