/*
 * Keeps two parallel stacks, one of edit frames and one of path names, describing the current
 * position inside a commit tree. A start call clears both stacks and pushes a root frame. That
 * frame is seeded from the base commit's tree, or from an empty tree when there is no base, and
 * carries a PropertyFilters walker built with handlers chosen by the constructor flags. enterPath
 * descends one name at a time. leavePath pops the child and records its resulting id under its
 * name in the parent. setRecurse and setEntryRequest must be called before a start call, because
 * only walkers created afterwards read them.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.jgit.lib.ObjectId;

public class EditStackBuilder {
	private final SvnMirror repository;
	private final SyncOptions remote;
	private final boolean useProperties;
	private final boolean useIgnores;
	private final boolean useAttributes;
	private final boolean usePathMatcher;
	/**
	 * Frames from the root to the current directory; always the same depth as pathStack, whose
	 * root entry is the empty string.
	 */
	private final Stack treeStack;
	private final Stack pathStack;
	/**
	 * Walker made by the most recent start call; finishEdit stops it.
	 */
	private PropertyFilters currentEdit;
	/**
	 * Copied into each walker when configureWalker runs, not into walkers that already exist.
	 */
	private boolean recurse;
	private EntryRequest entryRequest;
	private final PathFilter pathFilter;

	public EditStackBuilder(SvnMirror repository, SyncOptions remote, PathFilter pathFilter, boolean useProperties, boolean useIgnores, boolean useAttributes, boolean usePathMatcher) {
		this.repository = repository;
		this.remote = remote;
		this.pathFilter = pathFilter;
		this.useProperties = useProperties;
		this.useIgnores = useIgnores;
		this.useAttributes = useAttributes;
		this.usePathMatcher = usePathMatcher;
		this.treeStack = new Stack();
		this.pathStack = new Stack();
	}

	public boolean atTopLevel() {
		// The root frame alone gives depth 1.
		return depth() == 1;
	}

	public EditFrame currentTree() {
		return (EditFrame) treeStack.peek();
	}

	public EditFrame parentTree() {
		Casts.require(treeStack.size() > 0);
		
		// With only the root on the stack, the root is returned as its own parent.
		if (treeStack.size() == 1)
			return (EditFrame) treeStack.peek();
		else
			return (EditFrame) treeStack.get(treeStack.size() - 2);
	}

	public void setEntryRequest(EntryRequest entryRequest) {
		this.entryRequest = entryRequest;
	}

	public void setRecurse(boolean recurse) {
		this.recurse = recurse;
	}

	/**
	 * Resets both stacks, seeds them from the base commit (or from an empty tree when there is
	 * none), then closes the root frame before returning it.
	 */
	public EditFrame startRevision(BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision) {
		RevisionLookup lookup = remote.lookup(otherBranch.getRef());

		// findBaseRevision picks the commit to start from; a null result falls back to an empty
		// tree in startFromCommit.
		startFromCommit(BaseRevisionEditor.findBaseRevision(repository, remote, lookup, baseBranch, baseRevision,
															otherBranch, otherRevision), baseBranch, baseRevision,
						otherBranch, otherRevision);

		// The root frame is closed before being returned.
		EditFrame frame = (EditFrame) treeStack.peek();
		frame.close();
		return frame;
	}

	public EditFrame startBranch(BranchSpec baseBranch, long baseRevision, String branchName, long otherRevision) {
		try {
			// The layout finds the branch spec whose path contains branchName; a null result means
			// the remote's config has no binding for it.
			BranchSpec otherBranch = remote.getConfig().getLayout().findSpecInParents(branchName);

			if (otherBranch == null)
				throw new ConfigException(
						"Cannot compute branch binding for " + branchName + " for remote " + remote.getName());

			EditFrame frame = startRevision(baseBranch, baseRevision, otherBranch, otherRevision);

			// Each path component below the spec's root is entered in turn, so the frame returned
			// is the deepest one.
			for (String path : PathUtil.nonNull(otherBranch.getPaths(branchName)))
				frame = enterPath(path);

			frame.close();
			return frame;
		} catch (Throwable t) {
			// Any throwable, checked ones included, is rethrown unchanged without being declared.
			throw rethrow(t);
		}
	}

	/**
	 * Like startRevision, but it never looks up a base commit: the root is always an empty tree.
	 */
	public EditFrame startEmpty(BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision) {
		treeStack.clear();
		pathStack.clear();
		startFromEmpty(baseBranch, baseRevision, otherBranch, otherRevision);
		EditFrame frame = (EditFrame) treeStack.peek();
		frame.close();
		return frame;
	}

	public EditFrame enterPath(String name) {
		EditFrame frame = (EditFrame) treeStack.peek();
		// The parent frame moves to the named entry before its child frame is made.
		frame.enter(name);

		// A parent whose node is empty after entering is marked dirty.
		if (frame.getNode().isEmpty())
			frame.markDirty();

		// The child frame and its name are pushed together so both stacks keep the same depth.
		EditFrame child = frame.child();
		treeStack.push(child);
		pathStack.push(name);
		return child;
	}

	/**
	 * Must pair with an earlier enterPath; popping the root leaves nothing to peek, and Stack.peek
	 * then throws EmptyStackException.
	 */
	public void leavePath() {
		String name = (String) pathStack.pop();
		CachedRevision id = ((EditFrame) treeStack.pop()).getId();
		PropertyBag node = ((EditFrame) treeStack.peek()).getNode();
		node.setId(id);
		node.setName(name);
		((EditFrame) treeStack.peek()).addEntry(node);
	}

	/**
	 * Joins the names with slashes, then trims the trailing slash and one leading slash; for
	 * example ["", "trunk", "src"] gives "/trunk/src/", then "/trunk/src", then "trunk/src", and
	 * the root alone gives "".
	 */
	public String currentPath() {
		StringBuilder builder = new StringBuilder();
		Iterator it = pathStack.iterator();

		while (it.hasNext()) {
			builder.append(it.next());
			builder.append('/');
		}

		if (builder.length() > 0)
			builder.deleteCharAt(builder.length() - 1);

		if (builder.length() > 0 && builder.charAt(0) == '/')
			builder.deleteCharAt(0);

		return builder.toString();
	}

	public int depth() {
		return treeStack.size();
	}

	/**
	 * Does nothing before any start call has created a walker.
	 */
	public void finishEdit() {
		if (currentEdit != null) {
			currentEdit.stop();
		}
	}
	/**
	 * Clears both stacks itself, so a start call always begins from a fresh root.
	 */
	private void startFromCommit(CachedRevision baseId, BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision) {
		treeStack.clear();
		pathStack.clear();

		if (baseId != null) {
			// The commit's tree id may be null; startFromTree then falls back to an empty tree.
			startFromTree(repository.loadCommit(baseId).getTree(), baseBranch, baseRevision, otherBranch, otherRevision);
		} else {
			startFromEmpty(baseBranch, baseRevision, otherBranch, otherRevision);
		}
	}
	/**
	 * Does not clear the stacks; its callers do that first.
	 */
	private void startFromEmpty(BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision) {
		EditFrame source = TreeSource.of(repository);
		currentEdit = createWalker(baseBranch, baseRevision, otherBranch, otherRevision, pathFilter);
		// The root frame gets the empty path, matching the "" pushed on pathStack.
		TreeFilterSpec spec = new TreeFilterSpec(source, currentEdit, "", true);
		treeStack.push(spec);
		pathStack.push("");
	}
	/**
	 * Unlike createBaseWalker, this passes the base branch and revision in the other position too,
	 * so CommitHandler receives baseRevision for both revisions, while the PropertyFilters itself
	 * still gets the other branch and revision.
	 */
	private PropertyFilters createWalker(BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision, PathFilter filter) {
		currentEdit = new PropertyFilters(repository, remote, Collections.emptyList(), otherBranch, otherRevision);
		return configureWalker(baseBranch, baseRevision, baseBranch, baseRevision, filter, currentEdit);
	}

	private PropertyFilters createBaseWalker(BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision, PathFilter filter) {
		currentEdit = new PropertyFilters(repository, remote, Collections.emptyList(), otherBranch, otherRevision);
		return configureWalker(baseBranch, baseRevision, otherBranch, otherRevision, filter, currentEdit);
	}

	/**
	 * Copy, exec-bit and commit handlers are always added first, the flag-controlled handlers
	 * follow in a fixed order, and the entry request, when set, is added last.
	 */
	private PropertyFilters configureWalker(BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision, PathFilter filter, PropertyFilters walker) {
		walker.add(new CopyHandler());
		walker.add(new ExecBitHandler());
		walker.add(new CommitHandler(repository, remote, baseRevision, baseBranch, otherRevision));

		if (useProperties)
			walker.add(new PropertyHandler(repository, baseBranch, filter));

		if (useIgnores)
			walker.add(new IgnoreHandler(repository, remote, baseBranch));

		if (useAttributes)
			walker.add(new AttributeHandler(repository, walker.getFilters(), baseBranch, filter));

		if (usePathMatcher)
			walker.add(new PathMatcher(repository, walker.getFilters(), walker.getPathFilters(), baseBranch, filter));

		// A submodule handler is added only when the repository reports submodule data.
		if (repository.getSubmodules() != null)
			walker.add(new SubmoduleHandler(repository, walker.getFilters(), baseBranch, filter));

		if (entryRequest != null)
			walker.add(entryRequest);

		walker.setRecurse(recurse);
		return walker;
	}
	private void startFromTree(ObjectId id, BranchSpec baseBranch, long baseRevision, BranchSpec otherBranch, long otherRevision) {
		// A null tree id, for example from a commit without a tree, is treated like having no
		// base.
		if (id == null) {
			startFromEmpty(baseBranch, baseRevision, otherBranch, otherRevision);
			return;
		}

		TreeSource source = new TreeSource(repository, CachedRevision.of(id));
		currentEdit = createBaseWalker(baseBranch, baseRevision, otherBranch, otherRevision, pathFilter);
		TreeFilterSpec spec = new TreeFilterSpec(source, currentEdit, "", true);
		treeStack.push(spec);
		pathStack.push("");
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
