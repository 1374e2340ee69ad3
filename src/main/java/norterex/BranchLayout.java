/*
 * Maps SVN repository paths to Git refs through an ordered list of branch specs. The optional
 * trunk, branches and tags specs come first in allSpecs, followed by any extra patterns, and glob
 * exclusions apply to every lookup. Lookups by SVN path or by ref go through a BindingIndex built
 * at construction, while lookups by Git ref scan allSpecs in order. The public find methods then
 * bind the result back the other way and keep it only when both directions give equal specs.
 * Static presets cover common layouts, and validate rejects overlapping specs of equal order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchLayout {
    private static final BranchSpec gitSvnSpec = new BranchSpec(":refs/remotes/git-svn");
    private static final BranchSpec standardTrunkSpec = new BranchSpec("trunk:refs/remotes/trunk");
    private static final BranchSpec standardBranchesSpec = new BranchSpec("branches/*:refs/remotes/*");
    private static final BranchSpec standardTagsSpec = new BranchSpec("tags/*:refs/remotes/tags/*");
    /**
     * compliantTrunkSpec and svnTrunkSpec are built from the same text, so compliant and svn
     * differ only in their branches and tags specs.
     */
    private static final BranchSpec compliantTrunkSpec = new BranchSpec("trunk:refs/remotes/svn/trunk");
    private static final BranchSpec compliantBranchesSpec = new BranchSpec("branches/*:refs/remotes/svn/*");
    private static final BranchSpec standardTagsLocalSpec = new BranchSpec("tags/*:refs/tags/*");
    private static final BranchSpec compliantTagsSpec = new BranchSpec("tags/*:refs/remote-tags/svn/*");
    private static final BranchSpec svnTrunkSpec = new BranchSpec("trunk:refs/remotes/svn/trunk");
    private static final BranchSpec svnBranchesSpec = new BranchSpec("branches/*:refs/remotes/svn/branches/*");
    private static final BranchSpec svnTagsSpec = new BranchSpec("tags/*:refs/remote-tags/svn/tags/*");
    /**
     * toString checks these presets by identity, so an equal layout built elsewhere prints as its
     * config string rather than as a preset name.
     */
    public static final BranchLayout standard = new BranchLayout(standardTrunkSpec, standardBranchesSpec, standardTagsSpec);
    public static final BranchLayout standardTags = new BranchLayout(standardTrunkSpec, standardBranchesSpec, standardTagsLocalSpec);
    public static final BranchLayout compliant = new BranchLayout(compliantTrunkSpec, compliantBranchesSpec, compliantTagsSpec);
    /**
     * Only the trunk slot is filled, so allSpecs for this layout holds the single git-svn spec.
     */
    public static final BranchLayout initial = new BranchLayout(gitSvnSpec, null, null);
    public static final BranchLayout svn = new BranchLayout(svnTrunkSpec, svnBranchesSpec, svnTagsSpec);
    protected final BranchSpec trunk;
    protected final BranchSpec branches;
    protected final BranchSpec tags;
    protected final List<BranchSpec> extraPatterns;
    /**
     * Built in the constructor as trunk, branches, tags, then the extra patterns, skipping nulls,
     * and never null itself.
     */
    protected final List<BranchSpec> allSpecs;
    /**
     * Never null after construction; a null argument becomes an empty list.
     */
    protected final List<String> excludedBranches;
    /**
     * Narrows the candidate specs for lookups by SVN branch and by ref; lookups by Git ref do not
     * use it.
     */
    protected final BindingIndex bindingIndex;

    /**
     * Reduces both remote URLs to paths and compares the layouts as the string overload does.
     */
    public static boolean intersects(@NotNull SvnLocation firstRemote, @NotNull BranchLayout firstLayout, @NotNull SvnLocation secondRemote, @NotNull BranchLayout secondLayout) {
        String firstPath = PathUtil.toPath(firstRemote.getUrl());
        String secondPath = PathUtil.toPath(secondRemote.getUrl());
        return intersects(firstPath, firstLayout, secondPath, secondLayout);
    }

    /**
     * Returns true when every spec of secondLayout, placed under secondPath, names the same path as
     * some spec of firstLayout under firstPath. Swapping the arguments can therefore change the
     * result, and an empty secondLayout gives true. Example: both at the same path with standard
     * gives true. Adding to secondLayout an extra spec with no counterpart in firstLayout gives
     * false.
     */
    public static boolean intersects(String firstPath, BranchLayout firstLayout, String secondPath, BranchLayout secondLayout) {
        // Reset to 0 for each spec of secondLayout and set to 1 once a path-equal spec of
        // firstLayout is found.
        int matched;
        Collection<BranchSpec> firstSpecs = firstLayout.getAllSpecs();
        boolean unmatched = false;
        // every binding of the second layout must resolve to a path bound by the first layout
        for (Iterator<BranchSpec> it = secondLayout.getAllSpecs().iterator(); it.hasNext(); ) {
            BranchSpec bs2 = it.next();
            matched = 0;
            String ref2 = PathUtil.join(secondPath, bs2.getSvnBranch());
            // Stops at the first spec of firstLayout whose joined path equals ref2.
            for (Iterator iterator = firstSpecs.iterator(); iterator.hasNext(); ) {
                BranchSpec bs1 = (BranchSpec) iterator.next();
                String ref1 = PathUtil.join(firstPath, bs1.getSvnBranch());
                if (PathUtil.pathsEqual(ref1, ref2)) {
                    matched = 1; break;
                }
            }
            // One spec without a counterpart is enough for false, so the outer loop stops there.
            if (matched == 0) {
                unmatched = true;
                break;
            }
        }
        return !unmatched;
    }

    public BranchLayout(@Nullable BranchSpec trunk, @Nullable BranchSpec branches, @Nullable BranchSpec tags) {
        this(trunk, branches, tags, null);
    }

    public BranchLayout(@Nullable BranchSpec trunk, @Nullable BranchSpec branches, @Nullable BranchSpec tags, @Nullable List<BranchSpec> extraPatterns) {
        this(trunk, branches, tags, extraPatterns, null);
    }

    public BranchLayout(@Nullable BranchSpec trunk, @Nullable BranchSpec branches, @Nullable BranchSpec tags, @Nullable List<BranchSpec> extraPatterns, @Nullable List<String> excludedBranches) {
        this.trunk = trunk;
        this.branches = branches;
        this.tags = tags;
        this.extraPatterns = extraPatterns;
        // The capacity of 3 only sizes the list for the three fixed slots; extra patterns grow it.
        this.allSpecs = new ArrayList(3);
        if (this.trunk != null) {
            this.allSpecs.add(this.trunk);
        }
        if (this.branches != null) {
            this.allSpecs.add(this.branches);
        }
        if (this.tags != null) {
            this.allSpecs.add(this.tags);
        }
        // Extra patterns go last, so findSpecInBindings, which returns the first spec that binds,
        // prefers trunk, branches and tags over them.
        if (this.extraPatterns != null) {
            this.allSpecs.addAll(this.extraPatterns);
        }
        this.excludedBranches = excludedBranches == null ? Collections.emptyList() : excludedBranches;
        // The index is created only after all other fields are assigned, because it receives this
        // and builds from the finished layout.
        this.bindingIndex = new BindingIndex(this);
        this.bindingIndex.build();
    }

    @SneakyThrows
    public void validate() {
        // ConfigException is thrown undeclared through SneakyThrows; the message names the later
        // spec of the pair first, as findAllIntersections stores it.
        BranchSpec[] conflicts = findIntersection();
        if (conflicts != null) {
            throw new ConfigException("Cannot parse repository config: branch bindings " + conflicts[0] + " and " + conflicts[1] + " intersect");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance is never equal to a plain
        // BranchLayout.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BranchLayout t = (BranchLayout) o;
        return Objects.equals(this.trunk, t.trunk) && Objects.equals(this.branches, t.branches) && Objects.equals(this.tags, t.tags) && Objects.equals(this.extraPatterns, t.extraPatterns) && Objects.equals(this.allSpecs, t.allSpecs) && Objects.equals(this.excludedBranches, t.excludedBranches);
    }

    @Override
    public int hashCode() {
        // XORs the hashes of the fields that equals compares, so equal layouts get equal hashes;
        // null fields add nothing.
        int result = 0;
        if (this.trunk != null) {
            result = this.trunk.hashCode();
        }
        if (this.branches != null) {
            result ^= this.branches.hashCode();
        }
        if (this.tags != null) {
            result ^= this.tags.hashCode();
        }
        if (this.extraPatterns != null) {
            result ^= this.extraPatterns.hashCode();
        }
        if (this.allSpecs != null) {
            result ^= this.allSpecs.hashCode();
        }
        if (this.excludedBranches != null) {
            result ^= this.excludedBranches.hashCode();
        }
        return result;
    }

    @Nullable
    public BranchSpec getTrunk() {
        return this.trunk;
    }

    @Nullable
    public BranchSpec getBranches() {
        return this.branches;
    }

    @Nullable
    public BranchSpec getTags() {
        return this.tags;
    }

    @Nullable
    public List<BranchSpec> getExtraPatterns() {
        return this.extraPatterns;
    }

    @NotNull
    public List<String> getExcludedBranches() {
        return this.excludedBranches;
    }

    @NotNull
    public List<BranchSpec> getAllSpecs() {
        return this.allSpecs;
    }

    @Nullable
    public BranchSpec findSpecByRemote(String guessRemoteRef) {
        // Binds the SVN path, then requires that the resulting Git ref maps back to an equal spec;
        // if another spec claims that Git ref first, the result is null.
        BranchSpec bs = findRemoteSpec(guessRemoteRef);
        if (bs == null) {
            return null;
        }
        BranchSpec checkBs = findSpecByGitRef(bs.getGitRef());
        if (!bs.equals(checkBs)) {
            return null;
        }
        return bs;
    }

    @Nullable
    public BranchSpec findSpecByRef(RefName ref) {
        // Same round trip as findSpecByRemote, but it starts from a ref and checks the match
        // through its SVN branch.
        BranchSpec bs = findBindingRef(ref);
        if (bs == null) {
            return null;
        }
        BranchSpec checkBs = findRemoteSpec(bs.getSvnBranch());
        if (!bs.equals(checkBs)) {
            return null;
        }
        return bs;
    }

    /**
     * The match is kept only if its SVN branch binds back to an equal spec.
     */
    @Nullable
    public BranchSpec findSpecByGitRef(@NotNull String guessRef) {
        BranchSpec bs = findSpecInBindings(guessRef);
        if (bs == null) {
            return null;
        }
        BranchSpec checkBs = findRemoteSpec(bs.getSvnBranch());
        if (!bs.equals(checkBs)) {
            return null;
        }
        return bs;
    }

    @Nullable
    public BranchSpec findSpecInParents(String remotePath) {
        String path = remotePath;
        BranchSpec bs;
        // Ends only when a spec binds or the path is empty. The empty path is tried once before
        // null is returned, so the loop relies on getParent shortening the path each time.
        while (true) {
            bs = findSpecByRemote(path);
            if (bs == null) {
                if (path.length() != 0) {
                    path = PathUtil.getParent(path);
                } else {
                    return null;
                }
            } else {
                return bs;
            }
        }
    }

    @NotNull
    public String getRefPathForBranch(@NotNull String branch) {
        BranchSpec bs = findSpecByRemote(branch);
        // Checks that some spec binds this SVN branch before it searches for a shorter ref path.
        Casts.check(bs != null, "SVN branch " + branch + " contradicts the layout " + toString());
        String ref = "";
        Iterable<String> segments = PathUtil.getSegments(branch);
        LinkedList<String> segmentList = new LinkedList<>();
        // Inserting each segment at index 0 reverses them, so the loop below starts from the last
        // segment.
        for (String segment : segments) {
            segmentList.add(0, segment);
        }
        // grow the path from its last segment until it binds back to the same branch
        for (String segment : segmentList) {
            // Tries ever longer suffixes of the branch. For "branches/foo", "foo" is tried first,
            // then "branches/foo"; the first suffix whose Git ref binds back to exactly this
            // branch is returned.
            String candidate = PathUtil.join(segment, ref);
            BranchSpec bs2 = findSpecByGitRef(candidate);
            if (bs2 != null && branch.equals(bs2.getSvnBranch())) {
                return candidate;
            }
            ref = candidate;
        }
        // No suffix bound back, so the full SVN branch path serves as the ref path.
        return branch;
    }

    @Nullable
    public BranchSpec[] findIntersection() {
        // Returns the first pair found, or null when no specs intersect.
        List<BranchSpec[]> intersections = findAllIntersections();
        if (intersections.size() == 0) {
            return null;
        }
        return intersections.get(0);
    }

    @NotNull
    public List<BranchSpec[]> findAllIntersections() {
        List<BranchSpec[]> result = new ArrayList<>();
        BranchSpec trunkBs = getTrunk();
        for (BranchSpec a : getAllSpecs()) {
            // only pairs with an earlier spec are compared
            for (BranchSpec b : getAllSpecs()) {
                // Identity stops the inner loop at a itself, so each unordered pair is compared
                // once and a spec is never compared with itself.
                if (a == b) {
                    break;
                }
                // A pair counts only when both specs have equal order and overlapping patterns and
                // neither equals the trunk spec; the array holds the later spec first.
                if (BranchSpec.ORDER.compareSpecs(a, b) == 0 && BranchSpec.patternsOverlap(a, b) && (trunkBs == null || (!trunkBs.equals(a) && !trunkBs.equals(b)))) {
                    result.add(new BranchSpec[]{a,b});
                }
            }
        }
        return result;
    }

    public boolean matchesBranch(@NotNull String branch, boolean allowRemoteRef) {
        // True as soon as any spec's SVN branch matches; an empty layout gives false.
        for (BranchSpec b : getAllSpecs()) {
            if (PathUtil.matches(b.getSvnBranch(), branch, allowRemoteRef)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNoWildcard() {
        List<BranchSpec> specs = getAllSpecs();
        // More than one spec gives false without checking whether any of them has a wildcard.
        if (specs.size() > 1) {
            return false;
        }
        return !specs.get(0).hasWildcard();
    }

    @Override
    public String toString() {
        // The svn preset has no name here and prints its config string.
        if (standard == this) {
            return "standard";
        }
        if (compliant == this) {
            return "compliant";
        }
        if (initial == this) {
            return "initial";
        }
        if (standardTags == this) {
            return "standard-tags";
        }
        return toConfigString();
    }

    public String toConfigString() {
        StringBuilder sb = new StringBuilder();
        // Each spec is followed by ';' and each exclusion glob by "excludedBranches=glob;", so
        // "standard" with one exclusion ends in "excludedBranches=<glob>;".
        for (BranchSpec b : this.allSpecs) {
            sb.append(b);
            sb.append(';');
        }
        if (this.excludedBranches != null) {
            Iterator<String> it = this.excludedBranches.iterator();
            while (it.hasNext()) {
                String glob = it.next();
                sb.append("excludedBranches=");
                sb.append(glob);
                sb.append(';');
            }
        }
        return sb.toString();
    }

    @Nullable
    private BranchSpec findRemoteSpec(@NotNull String guessRemoteRef) {
        // Candidates come from the index, and the first one that binds decides the result.
        Iterator<BranchSpec> iterator = this.bindingIndex.forSvnBranch(guessRemoteRef).iterator();
        while (iterator.hasNext()) {
            BranchSpec bs = iterator.next();
            BranchSpec branchSpec = bs.bindSvnBranch(guessRemoteRef);
            if (branchSpec != null) {
                // An excluded bound branch returns null at once; later candidates are not tried.
                if (isExcluded(branchSpec.getSvnBranch())) {
                    return null;
                }
                return branchSpec;
            }
        }
        return null;
    }

    @Nullable
    private BranchSpec findBindingRef(RefName ref) {
        Iterator<BranchSpec> iterator = this.bindingIndex.forRef(ref).iterator();
        while (iterator.hasNext()) {
            BranchSpec branchSpec = iterator.next().bindRef(ref);
            if (branchSpec != null) {
                if (isExcluded(branchSpec.getSvnBranch())) {
                    return null;
                }
                return branchSpec;
            }
        }
        return null;
    }

    @Nullable
    private BranchSpec findSpecInBindings(@NotNull String guessRef) {
        // Scans allSpecs in order rather than the index, so the earliest spec that binds the Git
        // ref wins, even over a later one that would not be excluded.
        for (BranchSpec bs : getAllSpecs()) {
            BranchSpec branchSpec = bs.bindGitRef(guessRef);
            if (branchSpec != null) {
                if (isExcluded(branchSpec.getSvnBranch())) {
                    return null;
                }
                return branchSpec;
            }
        }
        return null;
    }

    private boolean isExcluded(@NotNull String branch) {
        // A branch is excluded when any glob matches it; with no globs nothing is excluded.
        Iterator<String> iterator = getExcludedBranches().iterator();
        while (iterator.hasNext()) {
            String glob = iterator.next();
            if (BranchSpec.globMatches(glob, branch)) {
                return true;
            }
        }
        return false;
    }
}
