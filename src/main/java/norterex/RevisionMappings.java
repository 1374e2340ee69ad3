package norterex;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a history rewrite works on: the commits that the refs point at, where it starts; the
 * revision commits, which the commit put for them replaces as they are and below which it does
 * not go; and the commit that replaces each commit put or rewritten.
 */
public class RevisionMappings {
    private final Set<ObjectId> refs = new LinkedHashSet<>();
    private final Set<ObjectId> revisions = new LinkedHashSet<>();
    private final Map<ObjectId, CachedRevision> replacements = new HashMap<>();

    public void addRef(@Nullable CachedRevision target) {
        if (target != null) {
            refs.add(target);
        }
    }

    public void addRevision(@NotNull CachedRevision commit) {
        revisions.add(commit);
    }

    public void put(@NotNull ObjectId commit, @NotNull CachedRevision replacement) {
        replacements.put(commit.copy(), replacement);
    }

    /**
     * The commit that replaces this one, null when it stays.
     */
    @Nullable
    public CachedRevision lookup(@NotNull ObjectId commit) {
        return replacements.get(commit);
    }

    @NotNull
    public Set<ObjectId> getRefs() {
        return refs;
    }

    @NotNull
    public Set<ObjectId> getRevisions() {
        return revisions;
    }
}
