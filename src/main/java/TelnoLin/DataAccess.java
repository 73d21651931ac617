package TelnoLin;

/**
 * A destination database that scripts may write to; scripts see it as "dataaccess".
 */
public interface DataAccess {
}
