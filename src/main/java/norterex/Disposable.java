package norterex;

/**
 * Something that holds on to resources until disposed.
 */
public interface Disposable {
    void dispose();
}
