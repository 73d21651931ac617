package TelnoLin;

/**
 * Takes the token of the next page of a query's results.
 */
public interface PageProvider {

    void setNextPage(String token);
}
