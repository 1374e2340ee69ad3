package norterex;

/**
 * The status of a repository at a revision, as a RepoStatusSource gives it.
 */
public final class RepoStatus {
}
