package TelnoLin;

/**
 * Hands the items of a script run to a ResultCollector; it is also the run's PageProvider.
 */
public class ResponderAdapter implements PageProvider {

    private final ResultCollector collector;

    public ResponderAdapter(ResultCollector collector) {
        this.collector = collector;
    }

    public void push(ColumnRecord item) throws ActionException {
        collector.add(item);
    }

    @Override
    public void setNextPage(String token) {
        collector.setNextPage(token);
    }
}
