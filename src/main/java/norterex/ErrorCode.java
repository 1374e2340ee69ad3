package norterex;

/**
 * What an EditException tells of, where its caller must tell it apart from other failures.
 */
public enum ErrorCode {
    /**
     * The trees of a detached head and of its background clone differ.
     */
    DETACHED_JOIN_CONSISTENCY_CHECK
}
