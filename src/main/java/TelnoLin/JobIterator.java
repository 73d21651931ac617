package TelnoLin;

/**
 * Keeps a running job between pages of a query, in the script run's state store.
 */
public class JobIterator {

    public final Job job;

    public JobIterator(Job job) {
        this.job = job;
    }
}
