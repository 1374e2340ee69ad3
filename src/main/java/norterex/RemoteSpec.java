/*
 * Holds one Subversion remote, either built from its parts or read from a config section through
 * readUrl and readLayout. readLayout takes the first value of each fetch, branches and tags key as
 * trunk, branches and tags, and adds every later value to the extra patterns, ahead of those under
 * extraPatterns. It also keeps excludedBranches. writeTo writes the same keys back, so extra
 * patterns read from later fetch, branches or tags values come back out under extraPatterns.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * A Subversion remote of a mirror: its name, URL and branch layout, kept in a config section such
 * as [svn-remote "name"] under the keys url, fetch (the trunk binding, then extra ones), branches
 * and tags. A hidden remote is not among the visible ones.
 */
public class RemoteSpec implements SvnLocation {
    private final RemoteName name;
    private final SVNURL url;
    private final BranchLayout layout;
    private final boolean hidden;

    public RemoteSpec(@NotNull RemoteName name, @NotNull SVNURL url, @NotNull BranchLayout layout, boolean hidden) {
        this.name = name;
        this.url = url;
        this.layout = layout;
        this.hidden = hidden;
    }

    /**
     * Reads the remote from its section; a missing or bad value throws ConfigFormatException,
     * undeclared.
     */
    public RemoteSpec(@NotNull SvnMirror repository, @NotNull RemoteName name, @NotNull ConfigStore config, @NotNull String section, boolean hidden) {
        // readUrl runs before readLayout, so a missing or bad URL is reported ahead of any layout
        // error.
        this(name, readUrl(config, section, name.toString()), readLayout(config, section, name.toString()), hidden);
    }

    @SneakyThrows
    private static SVNURL readUrl(ConfigStore config, String section, String name) {
        // The key is read under the remote's name as subsection, which is the section.name.url
        // form the error messages show.
        String url = config.readValue(section, name, "url");
        if (url == null) {
            throw new ConfigFormatException(section + "." + name + ".url is missing");
        }
        try {
            // The stored URL is parsed as already encoded; an SVNException becomes a
            // ConfigFormatException with the cause kept.
            return SVNURL.parseURIEncoded(url);
        } catch (SVNException e) {
            throw new ConfigFormatException(section + "." + name + ".url is not a URL: " + url, e);
        }
    }

    @SneakyThrows
    private static BranchLayout readLayout(ConfigStore config, String section, String name) {
        // Any IllegalArgumentException raised while reading or parsing the values becomes a
        // ConfigFormatException naming the section and remote.
        try {
            List<BranchSpec> extra = new ArrayList<>();
            // The order of these calls fixes the order of extra. Example: fetch = [a, b], branches
            // = [c], extraPatterns = [d] gives trunk a, branches c and extra [b, d].
            BranchSpec trunk = first(config.readValues(section, name, "fetch"), extra);
            BranchSpec branches = first(config.readValues(section, name, "branches"), extra);
            BranchSpec tags = first(config.readValues(section, name, "tags"), extra);
            for (String value : config.readValues(section, name, "extraPatterns")) {
                extra.add(new BranchSpec(value));
            }
            String[] excluded = config.readValues(section, name, "excludedBranches");
            // Empty lists become null, so a layout without extras or exclusions holds null rather
            // than an empty list.
            return new BranchLayout(trunk, branches, tags, extra.isEmpty() ? null : extra, excluded.length == 0 ? null : List.of(excluded));
        } catch (IllegalArgumentException e) {
            throw new ConfigFormatException(section + "." + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * Gives null for a key without values; every value is still parsed, so a bad later value fails
     * too.
     */
    private static BranchSpec first(String[] values, List<BranchSpec> extra) {
        BranchSpec first = null;
        for (String value : values) {
            BranchSpec spec = new BranchSpec(value);
            if (first == null) {
                first = spec;
            } else {
                extra.add(spec);
            }
        }
        return first;
    }

    /**
     * Writes the remote into the section of the config, without saving it.
     */
    public void writeTo(SvnMirror repository, @NotNull ConfigStore config, @NotNull String section) {
        String subsection = name.toString();
        List<String> extra = new ArrayList<>();
        // nonNull lets a layout whose extra patterns are null write an empty list.
        for (BranchSpec spec : PathUtil.nonNull(layout.getExtraPatterns())) {
            extra.add(spec.toString());
        }
        config.writeValue(section, subsection, "url", url.toString());
        // A null trunk, branches or tags is written as an empty list of values for its key.
        config.writeValues(section, subsection, "fetch", layout.getTrunk() == null ? List.of() : List.of(layout.getTrunk().toString()));
        config.writeValues(section, subsection, "extraPatterns", extra);
        config.writeValues(section, subsection, "excludedBranches", layout.getExcludedBranches());
        config.writeValues(section, subsection, "branches", layout.getBranches() == null ? List.of() : List.of(layout.getBranches().toString()));
        config.writeValues(section, subsection, "tags", layout.getTags() == null ? List.of() : List.of(layout.getTags().toString()));
    }

    @NotNull
    public RemoteName getName() {
        return name;
    }

    @Override
    @NotNull
    public SVNURL getUrl() {
        return url;
    }

    @NotNull
    public BranchLayout getLayout() {
        return layout;
    }

    @NotNull
    public BranchLayout getBranchLayout() {
        return getLayout();
    }

    public boolean isHidden() {
        return hidden;
    }
}
