package norterex;

/**
 * A GitRepository of a kind that the operation does not know.
 */
public class UnsupportedRepoType extends RuntimeException {
}
