package norterex;

import java.util.Objects;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * A ref by its full name, such as refs/heads/main or HEAD.
 */
public class NamedRef implements RevisionRef {
    public static final NamedRef HEAD = fromString(Constants.HEAD);
    @NotNull
    private final String refName;

    NamedRef(@NotNull String refName) {
        this.refName = refName;
    }

    public static @NotNull NamedRef fromString(@NotNull String refName) {
        return new NamedRef(refName);
    }

    /** A special ref lies outside refs/, such as HEAD or FETCH_HEAD. */
    public static boolean isSpecial(@NotNull NamedRef ref) {
        return !ref.refName.startsWith(Constants.R_REFS);
    }

    /** The label a revision is shown with. */
    public static @NotNull String getLabel(@NotNull Revision revision) {
        return revision.getDisplayLabel();
    }

    public @NotNull String getRefName() {
        return refName;
    }

    /** The short name: main for refs/heads/main, v1 for refs/tags/v1, origin/main for a remote branch. */
    public @NotNull String getLabel() {
        return Repository.shortenRefName(refName);
    }

    @Override
    public @NotNull String getExpression() {
        return refName;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && refName.equals(((NamedRef) o).refName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), refName);
    }

    @Override
    public String toString() {
        return refName;
    }
}
