package norterex;

import org.jetbrains.annotations.NotNull;

class AtticRefResolver implements RefResolver
  {
    @Override
    public RefName resolve(BranchLayout paramBranchLayout, BranchSpec paramBranchSpec, long paramLong)
    {
      // The layout's ref path for the branch path becomes the name inside the attic ref.
      return createAtticRef(lookupRemoteName(paramBranchLayout, paramBranchSpec), paramLong);
    }

    @NotNull
    private String lookupRemoteName(BranchLayout paramBranchLayout, @NotNull BranchSpec paramBranchSpec)
    {
      String str = paramBranchLayout.getRefPathForBranch(paramBranchSpec.getPath());

      return str;
    }

    @NotNull
    private RefName createAtticRef(@NotNull String paramString, long paramLong) {
    	{
	// An empty name falls back to the default git-svn remote
	if (paramString.length() == 0) {
    		paramString = "git-svn";
      }

      // The name and revision together form the ref, e.g. "trunk" and 42 give
      // "refs/remotes/attic/trunk@42".
      RefName localRef = RefName.create("refs/remotes/attic/" + paramString + "@" + paramLong);

      return localRef;
}   }

}
