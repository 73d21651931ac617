package TelnoLin;

/**
 * Something that provides a service.
 */
public interface ServiceProvider {
}
