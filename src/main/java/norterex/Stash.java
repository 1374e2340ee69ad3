package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * One entry of a repository's stash list: its name (stash@{n}), its message and its commit.
 */
public final class Stash {
    private final String name;
    private final RevCommit commit;

    private Stash(@NotNull String name, @NotNull RevCommit commit) {
        this.name = name;
        this.commit = commit;
    }

    /**
     * The stash list, newest first, as JGit gives it.
     */
    @NotNull
    public static List<Stash> list(@NotNull Repository repository) throws GitAPIException {
        List<Stash> result = new ArrayList<>();
        for (RevCommit commit : Git.wrap(repository).stashList().call()) {
            result.add(new Stash("stash@{" + result.size() + "}", commit));
        }
        return result;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * The first line of the stash commit's message, such as "On main: message".
     */
    @NotNull
    public String getMessage() {
        return commit.getShortMessage();
    }

    @NotNull
    public CommitInfo getInfo() {
        return new CommitInfo(commit);
    }

    @NotNull
    public Commit getCommit() {
        return CommitFactory.of(commit);
    }
}
