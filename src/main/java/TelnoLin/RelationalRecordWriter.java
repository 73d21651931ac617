/*
 * Flattens a plan-node tree into relational rows written to a PageOfRows. Inside the record path,
 * each non-list node that has children becomes its own record. Such a record gets a generated
 * "_id" key and a parent key named after the parent path. The key counters start from values in
 * the relational model properties (default 1), and writeCounters stores them back, so a later
 * writer on the same model resumes numbering. Each record opened increments the record tracker.
 * When finishRecord returns true, the page is pushed and a new one fetched, and reaching the
 * tracker limit throws.
 */
package TelnoLin;

class RelationalRecordWriter extends RecordWriterBase {

    /**
     * True when the current record node was entered at index 0. For foreign-key columns, writeKey
     * then uses the root primary key counter instead of the foreign key counter.
     */
    private boolean atRoot = false;

    /** JSON query context. */
    private final PageBuffer context;

    /** Current json writer. */
    private PageOfRows writer;

    /** Action context. */
    private final ActionContext relation;

    /** Relational data model properties. */
    private final ModelProperties model;

    /** Record tracker. */
    private final ServerOptions recordTracker;

    /** Value store. */
    private final ValueFormatter valueStore;

    /**
     * primaryKeyCount numbers "_id" values and advances after each one. foreignKeyCount numbers
     * parent references and advances once each time a record node is left. rootPrimaryKeyCount
     * supplies parent references at the root.
     */
    private int primaryKeyCount;
    private int foreignKeyCount;
    private int rootPrimaryKeyCount;

    /**
     * Constructor.
     *
     * @param query Query name.
     * @param context JSON records context.
     * @param writer Current json writer.
     * @param isRoot Flag if we are in the root node.
     * @param processed Flag if we were in the target node.
     * @param recordTracker Record tracker.
     * @throws QueryException Query exception.
     */
    RelationalRecordWriter(PageBuffer context,
                           PageOfRows writer,
                           String query,
                           ActionContext relation,
                           int depth,
                           boolean processed,
                           boolean isRoot,
                           ServerOptions recordTracker,
                           ValueFormatter valueStore) throws QueryException {

        super(query, isRoot, depth, processed);
        this.context = context;
        this.writer = writer;
        this.relation = relation;
        this.model = QueryUtils.fetchModel(relation);
        this.recordTracker = recordTracker;
        this.valueStore = valueStore;
        primaryKeyCount = StringUtils.toInt( (String) QueryUtils.get( model,
                "RelationalDataModel_PrimaryKey" ), 1 );
        foreignKeyCount = StringUtils.toInt( (String) QueryUtils.get( model,
                "RelationalDataModel_ForeignKey" ), 1 );
        rootPrimaryKeyCount = StringUtils.toInt( (String) QueryUtils.get( model,
                "RelationalDataModel_Root_PrimaryKey" ), 1 );
        // A root writer opens its first record immediately, with its own "_id".
        if( isRoot ) {
            beginRecord();
            writeKey( "_id" );
        }
    }

    @Override
    protected void processNode(
        String parentPath,
        String path,
        String nodeName,
        PlanNode parentNode,
        int index) throws ActionException {

        String newPath;
        // Outside a record, this builds the node's path, checks whether it matches the record path
        // ignoring case, and walks the children.
        if (!inRecord) {
            String pathPrefix = path;
            // Appends the parent's name when the index is not 0 or when the path already equals
            // the parent name; otherwise it appends nodeName. For example, path "a", parent "b"
            // and index 1 give "a.b".
            if( index != 0 || StringUtils.equalsIgnoreCase( path, parentNode.name ) )
                pathPrefix += "." + parentNode.name;
            else
                pathPrefix += "." + nodeName;

            // Check if we are in record node
            inRecord = StringUtils.equalsIgnoreCase( pathPrefix, this.recordPath );

            atRoot = ( inRecord && index == 0 );

            // Write child nodes
            for( int i = 0; i < parentNode.children.size(); i++ ) {
                PlanNode node = parentNode.children.get( i );
                String name = node.name;
                newPath = pathPrefix;
                if( inRecord ) {
                    // Inside the record path, each non-list child that has children becomes a
                    // separate record. It gets an "_id", then a key named parentPath plus ":_id",
                    // then its own children, and then endRecord closes it.
                    if( !node.isList && node.children.size() > 0 ) {
                        beginRecord();
                        writeKey( "_id" );
                        writeKey( parentPath + ":_id" );
                        for( int j = 0; j < node.children.size(); j++ ) {
                            PlanNode child = node.children.get( j );
                            visitNode( pathPrefix, newPath, child.name, child, index + 1 );
                        }
                        endRecord();
                    }
                } else {
                    // Move the field name into the path
                    if( node.isList ) {
                        newPath += "." + node.name;
                        name = "";
                    }
                    visitNode( pathPrefix, newPath, name, node, index + 1 );
                }
            }
            // Advance the foreign key counter
            if( inRecord ) {
                foreignKeyCount++;
                inRecord = false;
            }
        } else {
            // Inside a record, at most maxArrayElements children are written as indexed fields
            // named nodeName.0, nodeName.1 and so on. A child whose only child is a leaf is
            // written as that leaf. With maxArrayElements 2 and five children, only .0 and .1 are
            // written.
            if (maxArrayElements > 0) {
                int depth = 0;
                int size = parentNode.children.size();
                while ( depth < size && depth < maxArrayElements) { // Write n-element where n <= depth count
                    PlanNode node = parentNode.children.get(depth);

                    // A single value child is written directly
                    if (node.children.size() == 1 && node.children.get(0).isLeaf) {
                        node = node.children.get(0);
                        writeValue( path, nodeName + "." + depth, node);
                    } else{
                        writeRawValue( path, nodeName + "." + depth, node );
                    }
                    depth ++;
                }
            }
            // The whole node is also written under its plain name, after any indexed fields.
            writeValue( path, nodeName, parentNode );
        }
    }

    @Override
    protected void writeValue(String path, String name, PlanNode node) throws QueryException {
        if( inRecord ) {
            // A leaf is stored as its value; any other node is converted to JSON with the value
            // store. Writes made outside a record are ignored.
            writer.put( name, node.isLeaf ? node.value : JsonPageWriter.toJson(node, valueStore) );
        }
    }

    @Override
    protected void writeRawValue(String parentPath, String path, PlanNode node) throws QueryException {
        if( inRecord ) {
            writeValue( parentPath, path, node );
        }
    }

    /**
     * Write relational key.
     * @param name Name of the key.
     * @throws QueryException Query exception.
     */
    private void writeKey(String name) throws QueryException {
        // A three-character name (as with "_id") writes the primary key counter and then advances
        // it. For example, with primaryKeyCount 5 it writes 5 and leaves 6. Longer names are
        // parent keys: they use the root counter when atRoot is set and the foreign key counter
        // otherwise, and neither counter advances here.
        if (name.length() == 3) {
            writer.put(name, Integer.valueOf( primaryKeyCount ));
            primaryKeyCount ++;
        } else {
            if( atRoot ) {
                writer.put( name, Integer.valueOf( rootPrimaryKeyCount ) );
            } else {
                writer.put( name, Integer.valueOf( foreignKeyCount ) );
            }
        }
    }

    /**
     * Begin record.
     * @throws QueryException Query exception.
     */
    private void beginRecord() throws QueryException {
        writer.startRecord();
        recordTracker.increment();
    }

    /**
     * End record.
     * @throws QueryException Query exception.
     */
    protected void endRecord() throws ActionException {
        // When finishRecord returns true, the current page is pushed to the context and a fresh
        // one replaces it. The tracker limit is checked after every record.
        if( writer.finishRecord() ) {
            JsonPageWriter.pushPage( relation, context, writer );
            writer = JsonPageWriter.fetchPage( relation, context );
        }
        if( recordTracker.limitReached() ) {
            throw JsonPageWriter.newLimitError();
        }
    }

    /**
     * Write counters.
     * @throws QueryException Query exception.
     */
    protected void writeCounters() throws QueryException {
        QueryUtils.put( model, "RelationalDataModel_PrimaryKey",
            StringUtils.toString( primaryKeyCount ) );
        QueryUtils.put( model, "RelationalDataModel_ForeignKey",
            StringUtils.toString( foreignKeyCount ) );
        // The root counter is incremented before it is stored, so the next root starts one higher.
        // The other two counters are stored unchanged.
        QueryUtils.put( model, "RelationalDataModel_Root_PrimaryKey",
            StringUtils.toString( ++rootPrimaryKeyCount ) );
    }

    /**
     * Getter for the current writer.
     * @return Current writer.
     */
    protected PageOfRows getWriter() {
        return writer;
    }
}
