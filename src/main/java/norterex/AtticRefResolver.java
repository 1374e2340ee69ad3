/*
 * Resolves a branch at a revision to a ref under refs/remotes/attic, using the layout's ref path
 * for the branch's own path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AtticRefResolver implements RefResolver
  {
    @Override
    public RefName resolve(BranchLayout layout, BranchSpec branch, long revision)
    {
      return createAtticRef(lookupRemoteName(layout, branch), revision);
    }

    @NotNull
    private String lookupRemoteName(BranchLayout layout, @NotNull BranchSpec branch)
    {
      return layout.getRefPathForBranch(branch.getPath());
    }

    @NotNull
    private RefName createAtticRef(@NotNull String name, long revision) {
      // An empty name falls back to the default git-svn remote
      if (name.length() == 0) {
        name = "git-svn";
      }

      // The revision follows an at sign, so a layout path of trunk at revision 42 gives
      // refs/remotes/attic/trunk@42.
      return RefName.create("refs/remotes/attic/" + name + "@" + revision);
    }

}
