package norterex;

/**
 * Work run on a repository, as by GitRepository.runWithPartialCheck.
 */
public interface RepoAction {
    Object run(GitRepository repository) throws RepoException;
}
