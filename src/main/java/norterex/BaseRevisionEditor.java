/*
 * Base for editors that work out two candidate revisions for a branch each time a node is opened
 * or added. The base revision comes from the branch's revision lookup at the target revision. The
 * other revision is found by walking the path mappings up from the branch path. openNode and
 * addNode both reset state and recompute the pair, and currentRevision prefers the other revision
 * when one was found. setMappings must be called first, because both computations read the
 * mappings.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRevisionEditor extends EmptyEditor implements TreeDiffEditor {

    protected final TreeBuilderSink sink;
    protected final SvnMirror repo;
    protected final SyncOptions options;
    protected CachedRevision baseRev;
    protected CachedRevision otherRev;
    /**
     * Cleared by reset at each openNode or addNode, so it only holds entries for the current node;
     * getResults returns this same list.
     */
    protected final List results;
    protected PathMappings mappings;

    public BaseRevisionEditor(TreeBuilderSink sink, SvnMirror repo, SyncOptions options) {
        this.sink = sink;
        this.repo = repo;
        this.options = options;
        results = new ArrayList();
        baseRev = otherRev = null;
    }

    @Override
    public void setMappings(PathMappings mappings) {
        this.mappings = mappings;
    }

    @Override
    public CachedRevision getBaseRev() {
        return baseRev;
    }

    @Override
    public CachedRevision getOtherRev() {
        return otherRev;
    }

    @Override
    public List getResults() {
        return results;
    }

    @Override
    public void openNode(@NotNull BranchSpec branch, long revision) {
        // reset runs first so that revisions and results from the previous node never carry over.
        reset();
        baseRev = computeBase(branch);
        otherRev = findBase(mappings, branch);
    }

    @Override
    public void addNode(@NotNull BranchSpec branch, @Nullable String copyPath, long copyRevision) {
        reset();
        baseRev = computeBase(branch);
        otherRev = findBase(mappings, branch);
    }

    protected CachedRevision currentRevision() {
        return otherRev != null ? otherRev : baseRev;
    }

    /**
     * Starts at the target path and moves to the parent on each step until the path is empty. At
     * each ancestor with a mapping that names a source path, the part of the target below that
     * ancestor is appended to the source, and the result is resolved at the mapping's revision.
     * The first hit is returned. A mapping with no source that is excluded or detached ends the
     * search with null. Unresolved mappings and other source-less mappings are passed over.
     */
    protected CachedRevision findBase(PathMappings mappings, BranchSpec target) {
        MappingIndex index = mappings.getIndex();

        String targetPath = target.getPath();
        String ancestor = targetPath;
        while (ancestor.length() > 0) {
            MappingEntry m = index.getEntry(ancestor);
            if(m == null) {
                ancestor = PathUtil.getParent(ancestor);
                continue;
            }
            String p = m.getSourcePath();
            if(p == null) {
                if(m.isExcluded() || m.isDetached()) {
                    return null;
                }
                ancestor = PathUtil.getParent(ancestor);
                continue;
            }

            String relative = PathUtil.getRelativePath(ancestor, targetPath);
            p = PathUtil.append(p, Casts.notNull(relative));
            CachedRevision r = resolveRevision(p, m.getRevision());
            if (r != null) {
                return r;
            }
            ancestor = PathUtil.getParent(ancestor);
        }
        return null;
    }

    @Nullable
    protected CachedRevision computeBase(BranchSpec target) {
        // Passes the target as both fromBranch and target, so in findBaseRevision only the check
        // of mappings.getRevision() against the target revision plus one decides whether the head
        // is considered.
        RevisionLookup fromLookup = options.getRevisionLookup(target.getId());
        long toRev = options.getTargetRevision();
        return findBaseRevision(repo, options, fromLookup, target, mappings.getRevision(), target, toRev);
    }
    protected void reset() {
        baseRev = otherRev = null;
        results.clear();
    }

    /**
     * Starts from the lookup's revision at toRev and returns null when there is none. The branch
     * head is only considered when fromBranch equals target and revNumber is exactly toRev + 1,
     * for example toRev 41 with revNumber 42. The head is used only if its node info is at toRev,
     * its path resolves to the same branch, and the branch log has an entry at toRev.
     */
    public static CachedRevision findBaseRevision(SvnMirror repo, SyncOptions options, RevisionLookup fromLookup, BranchSpec fromBranch, long revNumber, BranchSpec target, long toRev) {
        CachedRevision base = fromLookup.get(toRev);
        if (base == null) {
            return null;
        }
        if(!target.equals(fromBranch) || revNumber != (toRev + 1L)) {
            return base;
        }
        CachedRevision other = repo.getHeadRevision(target.getId());
        // Cleared when there is no head, or when toRev is past the configured target revision.
        boolean conflicted = true;
        if(((other == null) || toRev > options.getTargetRevision())) {
            conflicted = false;
        }
        boolean otherAfter = false;

        if(other != null) {
            NodeInfo node = repo.getRevisionStore().getNodeInfo(other);
            otherAfter = ((node != null) && node.getRevision() == toRev);
            if(otherAfter) {
                PathInfo paths = repo.getPathInfo(node.getPath(), options.getConfig());
                if(paths == null) {
                    otherAfter = false;
                } else {
                    if(!paths.getBranch().equals(fromBranch)) {
                        otherAfter = false;
                    } else {
                        // The range covers toRev alone, with both bounds included.
                        RevisionRange range = new RevisionRange(toRev, RangeBound.INCLUDING, toRev, RangeBound.INCLUDING, 1L);
                        List msgs = repo.getRevisionStore().getLog(options.getLogSource(), fromBranch.getId(), range);
                        // An empty log, or a first entry at another revision, rules the head out.
                        if(msgs.size() == 0 || ((LogEntry)msgs.get(0)).getRevision() != toRev) {
                            otherAfter = false;
                        }
                    }
                }
            }
        }
        // conflicted stays true only if the head equals base, and then base is returned, which is
        // the same value. Otherwise otherAfter alone chooses between the head and base.
        if(conflicted) {
            conflicted = base.equals(other);
        }

        if(conflicted && otherAfter) {
            return base;
        }
        if(otherAfter) {
            return other;
        }
        return base;
    }

    /**
     * Finds the branch spec that covers the path through the layout's parent search and asks that
     * branch's lookup for the revision. Returns null for a null path or when no branch covers it.
     */
    private CachedRevision resolveRevision(String path, long revision) {
        if(path == null) {
            return null;
        }
        BranchSpec branch = options.getConfig().getLayout().findSpecInParents(path);
        if(branch == null) {
            return null;
        } else {
            RevisionLookup lookup = options.getRevisionLookup(branch.getId());
            return lookup.get(revision);
        }
    }

}
