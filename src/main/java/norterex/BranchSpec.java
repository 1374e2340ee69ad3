package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds a Subversion branch path to a Git ref, written "svnPath:gitRef". A "*" name stands for
 * one path name on both sides, so "branches/*:refs/remotes/*" binds "branches/foo" to
 * refs/remotes/foo; a bound spec has no wildcard left.
 */
public class BranchSpec {
    /**
     * Ranks specs by their number of wildcards, exact bindings first.
     */
    public static final Order ORDER = new Order();

    private final String svnBranch;
    private final String gitRef;

    public BranchSpec(@NotNull String spec) {
        int colon = spec.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Branch binding " + spec + " lacks ':'");
        }
        this.svnBranch = spec.substring(0, colon);
        this.gitRef = spec.substring(colon + 1);
    }

    public BranchSpec(@NotNull String svnBranch, @NotNull String gitRef) {
        this.svnBranch = svnBranch;
        this.gitRef = gitRef;
    }

    /**
     * Whether the branch path matches the glob, "*" standing for any run of characters within
     * one name.
     */
    public static boolean globMatches(@NotNull String glob, @NotNull String branch) {
        String regex = Arrays.stream(glob.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining("[^/]*"));
        return branch.matches(regex);
    }

    public static boolean patternsOverlap(@NotNull BranchSpec spec1, @NotNull BranchSpec spec2) {
        return spec1.intersects(spec2);
    }

    /**
     * Whether some branch path bound by one spec is, or lies in, one bound by the other, while
     * their refs clash the same way (a Git ref cannot also be the folder of another).
     */
    public boolean intersects(@NotNull BranchSpec other) {
        return overlaps(svnBranch, other.svnBranch) && overlaps(gitRef, other.gitRef);
    }

    private static boolean overlaps(String pattern1, String pattern2) {
        List<String> names1 = PathUtil.getSegments(pattern1);
        List<String> names2 = PathUtil.getSegments(pattern2);
        for (int i = 0; i < Math.min(names1.size(), names2.size()); i++) {
            String name1 = names1.get(i);
            String name2 = names2.get(i);
            if (!name1.equals(name2) && !name1.equals("*") && !name2.equals("*")) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public String getSvnBranch() {
        return svnBranch;
    }

    @NotNull
    public String getPath() {
        return svnBranch;
    }

    @NotNull
    public String getName() {
        return svnBranch;
    }

    @NotNull
    public String getGitRef() {
        return gitRef;
    }

    @NotNull
    public String getId() {
        return gitRef;
    }

    @NotNull
    public RefName getRef() {
        return RefName.create(gitRef);
    }

    public boolean hasWildcard() {
        return wildcards() > 0;
    }

    private int wildcards() {
        return (int) PathUtil.getSegments(svnBranch).stream().filter("*"::equals).count();
    }

    /**
     * The names of a path below this spec's SVN path, outermost first; null if it is not at or
     * below it.
     */
    @Nullable
    public List<String> getPaths(@NotNull String path) {
        String below = PathUtil.getRelativePath(svnBranch, path);
        return below == null ? null : PathUtil.getSegments(below);
    }

    @Nullable
    public BranchSpec bindSvnBranch(@NotNull String branch) {
        return bind(true, branch, false);
    }

    /**
     * Binds a full ref ("refs/remotes/foo") or a short one naming only its last names ("foo").
     */
    @Nullable
    public BranchSpec bindGitRef(@NotNull String ref) {
        return bind(false, ref, true);
    }

    @Nullable
    public BranchSpec bindRef(@NotNull RefName ref) {
        return bind(false, ref.getName(), false);
    }

    /**
     * Matches the value against one side, with trailing against its last names only, and fills
     * the other side's wildcards with the names they matched, in order.
     */
    @Nullable
    private BranchSpec bind(boolean fromSvn, String value, boolean trailing) {
        List<String> pattern = PathUtil.getSegments(fromSvn ? svnBranch : gitRef);
        List<String> given = PathUtil.getSegments(value);
        int skip = pattern.size() - given.size();
        if (skip < 0 || skip > 0 && (!trailing || given.isEmpty())) {
            return null;
        }
        List<String> bound = new ArrayList<>(pattern.subList(0, skip));
        if (bound.contains("*")) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < given.size(); i++) {
            String patternName = pattern.get(skip + i);
            if (patternName.equals("*")) {
                names.add(given.get(i));
            } else if (!patternName.equals(given.get(i))) {
                return null;
            }
        }
        bound.addAll(given);
        List<String> other = new ArrayList<>(PathUtil.getSegments(fromSvn ? gitRef : svnBranch));
        if (other.stream().filter("*"::equals).count() != names.size()) {
            return null;
        }
        Iterator<String> fill = names.iterator();
        other.replaceAll(name -> name.equals("*") ? fill.next() : name);
        String side = String.join("/", bound);
        String otherSide = String.join("/", other);
        return fromSvn ? new BranchSpec(side, otherSide) : new BranchSpec(otherSide, side);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchSpec && svnBranch.equals(((BranchSpec) o).svnBranch) && gitRef.equals(((BranchSpec) o).gitRef);
    }

    @Override
    public int hashCode() {
        return svnBranch.hashCode() * 31 + gitRef.hashCode();
    }

    @Override
    public String toString() {
        return svnBranch + ":" + gitRef;
    }

    /**
     * The order of {@link #ORDER}.
     */
    public static final class Order {
        public int compareSpecs(@NotNull BranchSpec spec1, @NotNull BranchSpec spec2) {
            return Integer.compare(spec1.wildcards(), spec2.wildcards());
        }
    }
}
