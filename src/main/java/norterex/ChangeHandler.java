/*
 * Callback notified when a mirror's ref is removed, or is updated to a revision with or without
 * forcing.
 */
package norterex;

public interface ChangeHandler {
	void onRefRemoved(SvnMirror repository, RefName ref);

	void onRefUpdated(SvnMirror repository, RefName ref, CachedRevision id, boolean forced);
}
