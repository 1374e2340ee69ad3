/*
 * Keeps the SVN remotes of a repository in one map keyed by remote name and moves them between
 * that map and two config files. Loading clears the map, then reads svn-remote sections from the
 * repository config, svn-git-remote and hidden-remote sections from the secondary config, and
 * finally rejects any two remotes whose branch specs intersect. The svnCompatible flag is set when
 * svn-remote sections exist and decides where saving writes visible remotes. Hidden remotes always
 * go to the secondary config.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteManager {
    /**
     * Raw map from RemoteName to RemoteSpec; readRemotes and addRemote both write to it, and a
     * later put under the same name replaces the earlier remote.
     */
    private Map remotes = new HashMap();
    private boolean svnCompatible;

    public RemoteManager() {
        this.svnCompatible = false;
    }

    public Collection getRemotes() {
        return this.remotes.values();
    }

    public Collection getVisibleRemotes() {
        // Copies the values into a new set so that dropping hidden remotes leaves the map
        // untouched; the copy keeps no order.
        Collection result = new HashSet(this.remotes.values());
        Iterator it = result.iterator();
        while (it.hasNext()) {
            RemoteSpec remote = (RemoteSpec) it.next();
            if (remote.isHidden()) {
                it.remove();
            }
        }
        return result;
    }

    public boolean isSvnCompatible() {
        return this.svnCompatible;
    }

    public void setSvnCompatible(boolean value) {
        this.svnCompatible = value;
    }

    public String getRemoteSection() {
        // Names the section that visible remotes use in the current mode, matching the choice made
        // in saveRemotes.
        return this.svnCompatible ? "svn-remote" : "svn-git-remote";
    }

    public void load(@NotNull SvnMirror repository, @NotNull ConfigFile repositoryConfig, @NotNull SecondaryConfigFile additionalConfig) throws ConfigException {
        File repositoryFile = repositoryConfig.getFile();
        File additionalFile = additionalConfig.getFile();
        Casts.logger().debug("Loading repository configuration; repository path is '" + repository.getLocation().getPath() + "'; repository config file is '" + repositoryFile + "'; additional config file is '" + additionalFile + "'");
        if (repositoryFile != null) {
            Casts.logger().debug("Repository config file " + (repositoryFile.exists() ? "" : "does not") + " exists");
        }
        if (additionalFile != null) {
            Casts.logger().debug("Additional config file " + (additionalFile.exists() ? "" : "does not") + " exists");
        }
        // load never sets svnCompatible back to false, so an earlier true value carries through a
        // reload.
        this.remotes.clear();
        // The repository config is read first because it sets svnCompatible, which
        // readSecondaryRemotes checks next.
        readRepositoryRemotes(repository, repositoryConfig);
        readSecondaryRemotes(repository, additionalConfig);
        readHiddenRemotes(repository, additionalConfig);
        // Runs after all three sections are read, so hidden remotes are checked for overlaps as
        // well.
        checkRemoteOverlaps(this.remotes);
    }

    public void saveRemotes(@NotNull SvnMirror repository, @NotNull ConfigFile repositoryConfig, @NotNull SecondaryConfigFile additionalConfig) {
        // Hidden remotes go to hidden-remote in the secondary config whatever the mode; visible
        // ones go to the secondary config in incompatible mode and to the repository config
        // otherwise.
        for (RemoteSpec remote : (Collection<RemoteSpec>) this.remotes.values()) {
            if (remote.isHidden()) {
                remote.writeTo(repository, additionalConfig, "hidden-remote");
            } else if (!this.svnCompatible) {
                remote.writeTo(repository, additionalConfig, "svn-git-remote");
            } else {
                remote.writeTo(repository, repositoryConfig, "svn-remote");
            }
        }
        // Both files are saved even when the map is empty.
        repositoryConfig.save();
        additionalConfig.save();
    }

    public void updateConfig(@NotNull SvnMirror repository, @NotNull ConfigFile repositoryConfig, @NotNull SecondaryConfigFile additionalConfig) {
        saveRemotes(repository, repositoryConfig, additionalConfig);
    }

    /**
     * Writes the named remote into the section of the config, without saving it.
     */
    public void recordRemote(@NotNull SecondaryConfigFile config, @NotNull String section, @NotNull RemoteName remoteName) {
        // getRemote throws ConfigException for an unknown name; the repository is passed as null
        // here.
        getRemote(remoteName).writeTo(null, config, section);
    }

    public void addRemote(RemoteSpec remote) {
        // Keyed by the remote's own name, which replaces any remote already stored under it.
        this.remotes.put(remote.getName(), remote);
    }

    @NotNull
    @SneakyThrows
    public RemoteSpec getRemote(@NotNull RemoteName remoteName) {
        // The exception escapes undeclared through SneakyThrows.
        RemoteSpec remote = findRemote(remoteName);
        if (remote == null) {
            throw new ConfigException("No such remote " + remoteName);
        }
        return remote;
    }

    @Nullable
    public RemoteSpec findRemote(@NotNull RemoteName remoteName) {
        return (RemoteSpec) this.remotes.get(remoteName);
    }

    @Nullable
    public RemoteSpec lookupRemote(@NotNull RemoteName remoteName) {
        return findRemote(remoteName);
    }

    public void removeRemote(ConfigStore config, String section, RemoteName remoteName) {
        // The section key is the string form of the name; the map entry is removed after the
        // config section.
        config.removeSection(section, remoteName.toString());
        this.remotes.remove(remoteName);
    }

    private void checkRemoteOverlaps(Map remoteSpecs) throws ConfigException {
        // Compares every ordered pair of differently named remotes, so each pair is checked in
        // both directions, and the first intersecting pair throws.
        for (Map.Entry remoteEntry : (Set<Map.Entry>) remoteSpecs.entrySet()) {
            RemoteSpec remote = (RemoteSpec) remoteEntry.getValue();
            BranchLayout remoteLayout = remote.getLayout();
            for (Map.Entry remoteEntry2 : (Set<Map.Entry>) remoteSpecs.entrySet()) {
                RemoteSpec remote2 = (RemoteSpec) remoteEntry2.getValue();
                if (!remote.getName().equals(remote2.getName())) {
                    BranchLayout remoteLayout2 = remote2.getLayout();
                    checkLayoutOverlap(remoteLayout, remoteLayout2);
                }
            }
        }
    }

    private void checkLayoutOverlap(BranchLayout layout1, BranchLayout layout2) throws ConfigException {
        for (final BranchSpec bs1 : layout1.getAllSpecs()) {
            for (final BranchSpec bs2 : layout2.getAllSpecs()) {
                // Any single intersecting pair of specs across the two layouts rejects the whole
                // configuration.
                if (bs1.intersects(bs2)) {
                    throw new ConfigException("Cannot parse repository config: branch bindings " + bs1 + " and " + bs2 + " have intersecting patterns for remote branches");
                }
            }
        }
    }

    private Map readRepositoryRemotes(@NotNull SvnMirror repository, @NotNull ConfigFile configFile) throws ConfigFormatException {
        // The file is loaded here, before its sections are listed; the secondary config is never
        // loaded in this class.
        configFile.load();
        Set sections = configFile.listSections("svn-remote");
        // Any svn-remote section at all switches the manager into git-svn compatible mode.
        if (sections.size() > 0) {
            this.svnCompatible = true;
        }
        return readRemotes(repository, configFile, "svn-remote", false);
    }

    private Map readSecondaryRemotes(@NotNull SvnMirror repository, @NotNull SecondaryConfigFile secondaryConfig) throws ConfigException {
        // In compatible mode any svn-git-remote section is a conflict, and load fails before
        // reading either section.
        if (this.svnCompatible) {
            Set sections = secondaryConfig.listSections("svn-git-remote");
            if (sections.size() > 0) {
                throw new ConfigException("Repository can't be in git-svn -compatible and -incompatible modes simultaneously, check the configuration");
            }
        }
        return readRemotes(repository, secondaryConfig, "svn-git-remote", false);
    }

    private Map readHiddenRemotes(@NotNull SvnMirror repository, @NotNull SecondaryConfigFile secondaryConfig) throws ConfigFormatException {
        return readRemotes(repository, secondaryConfig, "hidden-remote", true);
    }

    private Map readRemotes(@NotNull SvnMirror repository, @NotNull ConfigStore config, @NotNull String section, boolean isHidden) throws ConfigFormatException {
        // Returns the shared map, not just the remotes of this section; load ignores the return
        // value.
        Set subSections = config.listSections(section);
        Casts.logger().debug("Listing [" + section + "] sections: " + subSections.size() + " subsections found");
        for (String subSection : (Set<String>) subSections) {
            Casts.logger().debug("Processing " + section + "." + subSection + " section");
            RemoteName remoteName = new RemoteName(subSection);
            try {
                // the constructor throws ConfigFormatException without declaring it
                if (false) {
                    throw (ConfigFormatException) null;
                }
                // A name that appeared in an earlier section is replaced, so a hidden-remote entry
                // overrides an svn-git-remote entry with the same name.
                this.remotes.put(remoteName, new RemoteSpec(repository, remoteName, config, section, isHidden));
            } catch (ConfigFormatException cfe) {
                // When the config has a directory, the error is rethrown with that directory
                // prefixed and the original as cause; otherwise it propagates unchanged.
                File f = config.getDirectory();
                if (f != null) {
                    throw new ConfigFormatException(f + " file has wrong format: " + cfe.getMessage(), cfe);
                }
                throw cfe;
            }
        }
        return this.remotes;
    }
}
