package norterex;

/**
 * Told when a ref is removed, or updated to a new id.
 */
public interface ChangeHandler {
	void onRefRemoved(Repository2 repository, Ref3 ref);

	void onRefUpdated(Repository2 repository, Ref3 ref, CachedRevision id, boolean forced);
}
