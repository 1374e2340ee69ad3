/*
 * Merges a repository that was fetched separately in a detached directory back into the main
 * repository, then deletes it. join reads the branch and revision from the main secondary config,
 * joins the object trees, and checks that the main cached head and the detached join commit have
 * equal trees. It then replays commits through a CommitRewriter, using mappings that pair main and
 * detached commits of the same SVN revision, and moves ref files, revision logs and refs across.
 * Last, it records the remotes, saves the configs, unlocks the fetch state and deletes the
 * detached directory, which is opened lazily and shared by every step.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DetachedJoin extends RepositoryCommand {

  /**
   * Static, so one call to enableTreeCheck affects every instance in the JVM; it switches on
   * verifyCloneTrees and changes which paths buildTree adds.
   */
  private static boolean treeCheckEnabled = false;

  private final RemoteName remote; // SVN remote of the main repository
  /**
   * Used for joinTrees and again by the CommitRewriter and ReplayFilter in rewriteRevisions.
   */
  private final DetachedContext treeJoiner;
  /**
   * Opened lazily. Read it through getDetachedRepository(); only finish reads the field, to close
   * it when it was opened.
   */
  private SvnMirror detachedRepository;

  public static void enableTreeCheck() {
    treeCheckEnabled = true;
  }

  public DetachedJoin(SvnMirror repository, RemoteName remote, DetachedContext treeJoiner) {
    super(repository);
    this.remote = remote;
    this.treeJoiner = treeJoiner;
  }


  @Override
  @SneakyThrows
  protected void join(ProgressListener progressListener) {
    // The branch and revision come from the main repository's secondary config, where the detached
    // fetch state is kept; a missing branch stops the join before anything is changed.
    SecondaryConfigFile secondary = this.repository.getSecondaryConfig();
    BranchSpec branch = secondary.getBranchSpec(remote);
    long revision = secondary.getRevision();

    if (branch == null)
      throw new ConfigException("Cannot read branch name from the detached fetch state");

    // The detached repository is looked up under the same remote name, and its branch is matched
    // by the main branch's name.
    RemoteName detachedRemote = remote;
    RemoteSpec detachedRemoteSpec = getDetachedRepository().getRemoteManager().findRemote(detachedRemote);
    BranchSpec detachedBranch = detachedRemoteSpec.getBranchLayout().findSpecByRemote(branch.getName());
    if (detachedBranch == null)
      throw new ConfigException("Cannot find commit for  " + branch.getName() + " revision " + revision);

    // Join detached and background repositories
    Casts.getLogger().log("Collecting all git objects in the main repository " + this.repository.getFileLayout().getDirectory());
    // This must run before the mappings are collected, because it copies every detached ref into
    // the main repository.
    joinRepositories(getDetachedRepository(), this.repository, progressListener);

    progressListener.onRevisionRange(17, 20);

    // Replay revisions related to the detached fetch from the main repository
    Casts.getLogger().log("Joining detached and main histories");
    // The mappings hold every main ref target plus the commit pairs found for the tracked branch;
    // the rewrite below consumes them.
    RevisionMappings mappings = collectRevisionMappings(revision, remote, detachedRemote, detachedBranch);
    rewriteRevisions(progressListener, mappings);

    // Both repositories are flushed so the ref and log steps below see the rewritten state.
    this.repository.flush();
    getDetachedRepository().flush();

    // The branch spec is read again after the rewrite rather than reusing branch, and it is the
    // spec that transferBranches treats as the tracked branch.
    BranchSpec newBranch = secondary.getBranchSpec(remote);

    Casts.getLogger().log("Joining unhandled log");
    moveFiles(remote, detachedRemote, newBranch);
    Casts.getLogger().log("Joining revision-commit mappings");
    joinReferences(remote, detachedRemote, mappings);
    Casts.getLogger().log("Joining references");
    transferBranches(remote, newBranch, detachedRemote);
    Casts.getLogger().log("Preparing main repository");
    // After these closes, getDetachedRepository still returns this same instance, because the
    // field stays set; it does not reopen the repository.
    this.repository.close();
    getDetachedRepository().close();
    RemoteManager remoteManager = this.repository.getRemoteManager();
    // The detached remote name is recorded under two keys and the main remote under the backup
    // key.
    remoteManager.recordRemote(this.repository.getSecondaryConfig(), "svn-remote-settings", detachedRemote);
    remoteManager.recordRemote(this.repository.getSecondaryConfig(), "hidden-remote", detachedRemote);
    remoteManager.recordRemote(this.repository.getSecondaryConfig(), "backup-remote", remote);

    // Only a revision later than the main one is copied; an earlier one would make the main
    // repository fetch its later revisions again.
    long revisionFor = getDetachedRepository().getSecondaryConfig().getRevisionFor(detachedRemote);
    if (revisionFor > this.repository.getSecondaryConfig().getRevisionFor(remote)) {
      this.repository.getSecondaryConfig().setRevisionFor(remote, revisionFor);
    }


    // The configs are updated while the secondary config is still locked; releaseFetchState must
    // come after this call.
    remoteManager.updateConfig(this.repository, this.repository.getRepositoryConfig(), this.repository.getSecondaryConfig());

    // Unlocks and closes the main secondary config before the main git config is saved and the
    // detached directory removed.
    releaseFetchState();

    setSvnRemoteConfig(this.repository.getSyncOptions(remoteManager.getRemote(remote)), detachedRemote);

    // Delete detached repository
    Casts.getLogger().log("Deleting temporary repository");
    // Deletion comes last, after all refs, logs and ref files have been moved out of the detached
    // directory.
    deleteRepository(getDetachedRepository());

    progressListener.onRevisionRange(20, 20);
    Casts.getLogger().log("Joining is complete");
  }

  /**
   * Unlocks and closes the main secondary config, ending the detached fetch state it held.
   */
  private void releaseFetchState() {
    SecondaryConfigFile secondary = repository.getSecondaryConfig();
    secondary.unlock();
    secondary.close();
  }

  /**
   * The order is tree join, then tree check, then ref copy, so a failed check throws before any
   * detached ref reaches the main repository.
   */
  private void joinRepositories(@NotNull SvnMirror detachedRepository, @NotNull SvnMirror repository, ProgressListener progressListener) throws ConfigException {
    treeJoiner.joinTrees(detachedRepository, repository);
    progressListener.onRevisionRange(10, 20);
    checkTreesEqual(detachedRepository, repository);
    copyRevisionMappings(detachedRepository, repository);
  }

  /**
   * Each detached ref is copied into the main repository under the same name, overwriting whatever
   * copyRef does with an existing one.
   */
  private void copyRevisionMappings(SvnMirror detachedRepository, SvnMirror repository) {
    for (RefName ref : detachedRepository.getRefs())
      RefUtils.copyRef(repository, ref, detachedRepository.getRef(ref));
  }

  /**
   * Compares the main repository's cached head with the detached commit for the stored revision,
   * and throws CloneRuntimeException with the first difference found.
   */
  private void checkTreesEqual(@NotNull SvnMirror detachedRepository, @NotNull SvnMirror repository) throws ConfigException {
    // Compare final trees: background clone tree and HEAD tree, they must be the same
    CachedRevision detachedHead = repository.getSecondaryConfig().getCachedHead();
    RemoteName detachedRemote = repository.getSecondaryConfig().getRemote();
    BranchSpec detachedBranch = repository.getSecondaryConfig().getBranchSpec(detachedRemote);
    // The cached head, the remote and the branch spec must all be present in the secondary config;
    // Casts.check enforces this before any lookup.
    Casts.check(detachedHead != null && detachedRemote != null && detachedBranch != null);
    long detachedRevision = repository.getSecondaryConfig().getRevision();
    CachedRevision joinCommit = findJoinCommit(detachedRepository, detachedRemote, detachedBranch, detachedRevision);
    Casts.getLogger().log("Checking that joining commits " + detachedHead + " and " + joinCommit + " have the same contents");
    String diff = null;
    // Both trees are loaded through the main repository, including the join commit found in the
    // detached one.
    Tree detachedTree = buildTree(repository, detachedHead);
    Tree backgroundTree = buildTree(repository, joinCommit);
    // With the check enabled, the handler-based merge runs first; the plain entry comparison runs
    // only when the merge reports no difference.
    if (treeCheckEnabled) {
      diff = verifyCloneTrees(repository, remote, detachedBranch, detachedRevision, PathFilter.DEFAULT, detachedHead, joinCommit);
    }

    if (diff == null) {
      diff = compareTrees(repository, detachedTree, backgroundTree);
    }
    // Both full trees are logged before throwing so that the mismatch can be inspected.
    if (diff != null) {
      // Show tree logs
      logTreeWithLabel("HEAD", detachedTree, repository);
      logTreeWithLabel("Background", backgroundTree, repository);
      throw new CloneRuntimeException("An error occurred while cloning. Trees of detached head " + detachedHead + " and background clone " + joinCommit + " are not equal. Details: " + diff);
    }
  }

  /**
   * Returns the message of a consistency-check EditException as the difference, or null when the
   * merge completes; any other EditException is rethrown and an IOException is wrapped in a
   * ConfigException.
   */
  @Nullable
  private String verifyCloneTrees(@NotNull SvnMirror repository,
                                  @NotNull RemoteName detachedRemote,
                                  @NotNull BranchSpec detachedBranch,
                                  long detachedRevision,
                                  @NotNull PathFilter pathFilter,
                                  @NotNull CachedRevision head,
                                  @NotNull CachedRevision joinCommit) throws ConfigException {

    RemoteSpec detachedRemoteSpec = repository.getRemoteManager().findRemote(detachedRemote);
    SyncOptions syncOptions = repository.getSyncOptions(detachedRemoteSpec);

    TreeMerger merger = new TreeMerger();
    merger.reset();
    // Each side gets its own fresh handler set from createJoinHandlers, so no handler state is
    // shared between the head tree and the join tree.
    merger.addFilter(new TreeFilterSpec(new TreeSource(repository, repository.getTreeId(head)),
            createJoinHandlers(repository, syncOptions, detachedBranch, detachedRevision, pathFilter, repository.getPropertyFilter()), "", false));
    merger.addFilter(new TreeFilterSpec(new TreeSource(repository, repository.getTreeId(joinCommit)),
            createJoinHandlers(repository, syncOptions, detachedBranch, detachedRevision, pathFilter, repository.getPropertyFilter()), "", false));
    // A NullTreeFilter is added as the third input after the two real trees.
    merger.addFilter(NullTreeFilter.INSTANCE);
    merger.setRecursive(true);
    merger.setReporter(new TreeReporter(this));
    try {
      merger.merge();
    } catch (EditException ex) {
      if (ex.getErrorCode() == ErrorCode.DETACHED_JOIN_CONSISTENCY_CHECK) {
        return ex.getMessage();
      }
      throw ex;
    } catch (IOException e) {
      throw ConfigException.wrap(e);
    }
    return null;
  }

  /**
   * Builds the handler chain in a fixed order. The attribute, path-match and submodule handlers
   * receive the filters added before them, so moving an add changes what they see.
   */
  static PropertyFilters createJoinHandlers(@NotNull SvnMirror repository, @NotNull SyncOptions syncOptions, @NotNull BranchSpec branch, long revision, @NotNull PathFilter pathFilter, @NotNull PropertyFilter joinFlags) {
    // An empty list of property stores is passed, so the chain gets no AbstractPropertyStore.
    List<AbstractPropertyStore> emptyList = Collections.emptyList();
    PropertyFilters handlers = new PropertyFilters(repository, syncOptions, emptyList, branch, revision);
    handlers.add(new CopyHandler());

    if (RepoFlags.isEnabled(repository))
      handlers.add(new ExecBitHandler());

    // The CommitHandler receives -1 for both of its numeric arguments instead of the revision
    // passed in.
    handlers.add(new CommitHandler(repository, syncOptions, -1, branch, -1));

    if (joinFlags.isPropertyEnabled())
      handlers.add(new PropertyHandler(repository, branch, pathFilter));
    if (joinFlags.isIgnoreEnabled())
      handlers.add(new IgnoreHandler(repository, syncOptions, branch));
    if (joinFlags.isAttributeEnabled())
      handlers.add(new AttributeHandler(repository, handlers.getFilters(), branch, pathFilter));
    if (joinFlags.isPathMatchEnabled())
      handlers.add(new PathMatcher(repository, handlers.getFilters(), handlers.getPathFilters(), branch, pathFilter));
    if (repository.getSubmoduleConfig() != null)
      handlers.add(new SubmoduleHandler(repository, handlers.getFilters(), branch, pathFilter));

    // The factory is added last and only stores the arguments; it calls this method again only
    // when its createHandler is invoked, so building the chain does not recurse.
    handlers.add(new JoinHandlerFactory(repository, syncOptions, branch, revision, pathFilter, joinFlags));

    return handlers;
  }

  /**
   * Resolves the detached commit for the revision on the branch's ref; a missing remote or
   * revision throws a ConfigException that asks for a fresh clone.
   */
  @NotNull
  private CachedRevision findJoinCommit(@NotNull SvnMirror repository,
                                        @NotNull RemoteName remote,
                                        @NotNull BranchSpec branch,
                                        long revision) throws ConfigException {
    RemoteSpec remoteSpec = repository.getRemoteManager().lookupRemote(remote);

    if (remoteSpec == null)
      throw new ConfigException("Cannot find remote " + remote + " in the repostiory at " + repository.getFileLayout().getDirectory() + ".\nRe-clone the repository from scratch.");

    SyncOptions syncOptions = repository.getSyncOptions(remoteSpec);
    CachedRevision head = syncOptions.getRefRevisions(branch.getRef()).findRevision(revision);
    if (head == null)
      throw new ConfigException("Cannot find revision " + revision + ", branch " + branch.getName() + " in repository at " + repository.getFileLayout().getDirectory() + ".\nRe-clone the repository from scratch.");
    return head;
  }

  /**
   * Writes the remote name under both keys and saves the git config at once.
   */
  private void setSvnRemoteConfig(SyncOptions syncOptions, RemoteName remote) {
    GitConfig gitConfig = syncOptions.getGitConfig();
    gitConfig.setString("svn-remote", remote.toString());
    gitConfig.setString("svn-git-remote", remote.toString());
    gitConfig.save();
  }

  /**
   * Pruning of empty commits and keeping of merges are both switched on before the rewrite runs
   * with the collected mappings.
   */
  private void rewriteRevisions(ProgressListener progressListener, RevisionMappings mappings) {
    CommitRewriter rewriter = new CommitRewriter(repository, mappings, treeJoiner);
    rewriter.setFilter(new ReplayFilter(repository, treeJoiner, null));
    rewriter.setPruneEmpty(true);
    rewriter.setKeepMerges(true);
    rewriter.rewrite(progressListener);
  }

  /**
   * Closes the detached repository only if getDetachedRepository opened it; otherwise nothing is
   * opened here just to be closed.
   */
  @Override
  protected void finish() {
    if (detachedRepository != null) {
      detachedRepository.close();
    }
  }

  /**
   * Every main ref target is registered first, then the revision pairs of the tracked branch are
   * added.
   */
  private RevisionMappings collectRevisionMappings(long fromRevision, RemoteName remote, RemoteName detachedRemote, BranchSpec detachedBranch) {
    RevisionMappings mappings = new RevisionMappings();
    Collection<RefName> refs = repository.getRefs();
    for (RefName ref : refs) {
      mappings.addRef(repository.getRefTarget(ref));
    }
    collectMappingsFor(mappings, remote, detachedRemote, detachedBranch, fromRevision);
    return mappings;
  }

  /**
   * The same ref name is queried in both revision logs, each over the same range built from the
   * same arguments.
   */
  private void collectMappingsFor(RevisionMappings mappings, RemoteName remote, RemoteName detachedRemote, BranchSpec detachedBranch, long fromRevision) {
    RemoteSpec backgroundSpec = repository.getRemoteManager().findRemote(remote);
    RemoteSpec cloneSpec = getDetachedRepository().getRemoteManager().findRemote(detachedRemote);
    SyncOptions backgroundOptions = repository.getSyncOptions(backgroundSpec);
    SyncOptions cloneOptions = getDetachedRepository().getSyncOptions(cloneSpec);
    RefName cloneRef = detachedBranch.getRef();
    RefName backgroundRef = cloneRef;
    RevisionLog backgroundLog = repository.getRevisionLog();
    RevisionLog cloneLog = getDetachedRepository().getRevisionLog();
    RevisionRange backgroundRange = new RevisionRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.INCLUDING, Long.MAX_VALUE);
    List backgroundLogEntries = backgroundLog.query(backgroundOptions.getRepoPath(), backgroundRef, backgroundRange);
    RevisionRange cloneRange = new RevisionRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.INCLUDING, Long.MAX_VALUE);
    List cloneLogEntries = cloneLog.query(cloneOptions.getRepoPath(), cloneRef, cloneRange);
    pairCommits(mappings, backgroundLogEntries, cloneLogEntries);
  }

  /**
   * Pairs by SVN revision with a nested scan over both lists. For example, main revisions 5 and 6
   * against clone revisions 6 and 7 map only main 6 to clone 6.
   */
  private void pairCommits(RevisionMappings mappings, List backgroundLogEntries, List cloneLogEntries) {
    List<CachedRevision> pairs = new ArrayList<CachedRevision>();
    for (Object backgroundRaw : backgroundLogEntries) {
      LogEntry backgroundEntry = (LogEntry) backgroundRaw;
      long revision = backgroundEntry.getRevision();
      for (Object cloneRaw : cloneLogEntries) {
        LogEntry cloneEntry = (LogEntry) cloneRaw;
        if (cloneEntry.getRevision() == revision) {
          CachedRevision c = backgroundEntry.getCommit();
          mappings.put(c, cloneEntry.getCommit());
          pairs.add(c);
        }
      }
    }

    // Revisions are registered only after every put is done, so each paired main commit already
    // has its mapping when it is added.
    for (CachedRevision r : pairs) {
      mappings.addRevision(r);
    }
  }

  /**
   * For each branch of the detached layout, its log entries replace the main log for that ref.
   * Main entries are then written back through the mappings, and the detached log is cleared.
   */
  private void joinReferences(RemoteName remote,
                              RemoteName detachedRemote,
                              RevisionMappings revisionMappings) {
    RemoteSpec backgroundSpec = repository.getRemoteManager().findRemote(remote);
    RemoteSpec cloneSpec = getDetachedRepository().getRemoteManager().findRemote(detachedRemote);
    BranchLayout cloneBranchLayout = cloneSpec.getBranchLayout();
    SyncOptions backgroundOptions = repository.getSyncOptions(backgroundSpec);
    Collection<RefName> cloneRefs = getDetachedRepository().getBranchRefs();
    for (RefName cloneRef : cloneRefs) {
      if (cloneBranchLayout.findSpecByRef(cloneRef) == null)
        continue;
      RefName backgroundRef = cloneRef;
      String backgroundRepoPath = backgroundOptions.getRepoPath();
      // The main repository path is used for both logs.
      String cloneRepoPath = backgroundRepoPath;
      RevisionRange zeroRange = new RevisionRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, 1);
      RevisionLog backgroundLog = repository.getRevisionLog();
      RevisionLog cloneLog = getDetachedRepository().getRevisionLog();
      List backgroundZeroLog = backgroundLog.query(backgroundRepoPath, backgroundRef, zeroRange);
      boolean hasZeroBackgroundLogEntries = backgroundZeroLog.size() > 0;
      List cloneZeroLog = cloneLog.query(cloneRepoPath, cloneRef, zeroRange);
      boolean hasZeroCloneLogEntries = cloneZeroLog.size() > 0;
      // The same range is queried on both sides; only when the detached log returns something for
      // this ref is the main log rebuilt.
      if (hasZeroCloneLogEntries) {
        RevisionRange minusOneRange = new RevisionRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, -1);
        List refEntries = backgroundLog.query(backgroundRepoPath, backgroundRef, minusOneRange);
        List cloneEntries = cloneLog.query(cloneRepoPath, cloneRef, minusOneRange);
        // The main log for the ref is cleared first, so entries with no counterpart on either side
        // do not survive.
        backgroundLog.clear(backgroundRepoPath, backgroundRef);
        for (Object logEntryRaw : cloneEntries) {
          LogEntry logEntry = (LogEntry) logEntryRaw;
          backgroundLog.replace(backgroundRepoPath, backgroundRef, logEntry.getRevision(), logEntry.getCommit());
        }
        // Main entries are written after the detached ones, and a commit with no mapping is
        // written back unchanged.
        for (Object entryRaw : refEntries) {
          LogEntry entry = (LogEntry) entryRaw;
          CachedRevision replace = revisionMappings.lookup(entry.getCommit());
          if (replace == null)
            replace = entry.getCommit();
          backgroundLog.replace(backgroundRepoPath, backgroundRef, entry.getRevision(), replace);
        }
        // The detached log for the ref is emptied once its entries have been moved.
        cloneLog.clear(cloneRepoPath, cloneRef);
      } else {
        // When the detached side has nothing in the probed range, the main log for the ref is only
        // cleared, and only if the main side had entries there.
        if (hasZeroBackgroundLogEntries)
          backgroundLog.clear(backgroundRepoPath, backgroundRef);
      }
    }
    // The main repository's own branches, which the clone lacks, deleted ones too, keep their log,
    // moved through the mappings onto the rewritten commits.
    RevisionLog backgroundLog = repository.getRevisionLog();
    String backgroundRepoPath = backgroundOptions.getRepoPath();
    for (String refName : repository.getRevisionStore().getRefs(backgroundRepoPath)) {
      RefName backgroundRef = RefName.create(refName);
      if (cloneRefs.contains(backgroundRef))
        continue;
      RevisionRange wholeRange = new RevisionRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, -1);
      for (Object entryRaw : backgroundLog.query(backgroundRepoPath, backgroundRef, wholeRange)) {
        LogEntry entry = (LogEntry) entryRaw;
        CachedRevision replace = revisionMappings.lookup(entry.getCommit());
        // Entries with no mapping are left as they are.
        if (replace != null)
          backgroundLog.replace(backgroundRepoPath, backgroundRef, entry.getRevision(), replace);
      }
    }
  }

  /**
   * Each ref in the detached branch layout leaves the detached repository. The tracked branch is
   * only deleted there, because the join already set it up in the main repository; every other ref
   * is copied to the main repository first.
   */
  private void transferBranches(RemoteName remote,
                                BranchSpec detachedBranch,
                                RemoteName detachedRemote) {
    RemoteSpec cloneSpec = getDetachedRepository().getRemoteManager().findRemote(detachedRemote);
    BranchLayout cloneBranchLayout = cloneSpec.getBranchLayout();
    Collection<RefName> cloneRefs = getDetachedRepository().getRefs();
    for (RefName cloneRef : cloneRefs) {
      if (cloneBranchLayout.findSpecByRef(cloneRef) == null)
        continue;
      RefName backgroundRef = cloneRef;
      if (backgroundRef.equals(detachedBranch.getRef())) {
        RefUtils.deleteRef(getDetachedRepository(), cloneRef);
      } else {
        RefObject object = getDetachedRepository().getRef(cloneRef);
        RefUtils.copyRef(repository, backgroundRef, object);
        RefUtils.deleteRef(getDetachedRepository(), cloneRef);
      }
    }
    // Both repositories are flushed so the ref copies and deletions are stored before the
    // repositories are closed.
    repository.flush();
    getDetachedRepository().flush();
  }

  /**
   * For each branch ref of the detached layout, the detached ref file replaces the main one. If
   * there is no detached file, the main file is deleted, so the main side ends up matching the
   * detached side.
   */
  private void moveFiles(RemoteName remote, RemoteName detachedRemote, BranchSpec detachedBranch) {
    RemoteSpec cloneSpec = getDetachedRepository().getRemoteManager().findRemote(detachedRemote);
    BranchLayout cloneBranchLayout = cloneSpec.getBranchLayout();
    Collection<RefName> cloneRefs = getDetachedRepository().getBranchRefs();
    FileLayout fileLayout = repository.getFileLayout();
    FileLayout cloneFileLayout = getDetachedRepository().getFileLayout();
    for (RefName cloneRef : cloneRefs) {
      if (cloneBranchLayout.findSpecByRef(cloneRef) == null)
        continue;
      RefName backgroundRef = cloneRef;
      File cloneFile = cloneFileLayout.getRefFile(getDetachedRepository(), cloneRef);
      File backgroundFile = fileLayout.getRefFile(repository, backgroundRef);
      // Moving needs an existing detached file and a resolvable main path; the parent directories
      // of the main path are created first.
      if (cloneFile != null && cloneFile.exists() && backgroundFile != null) {
        File backgroundFileParent = backgroundFile.getParentFile();
        FileOps.ensureDirectory(backgroundFileParent);
        FileOps.moveFile(cloneFile, backgroundFile);
        // The detached file is deleted after the move in case moveFile left it in place.
        cloneFile.delete();
      } else if (backgroundFile != null && backgroundFile.exists()) {
        backgroundFile.delete();
      }
    }
  }

  /**
   * Opens the repository in the directory the main file layout gives as detached, once, and caches
   * it in the field.
   */
  private SvnMirror getDetachedRepository() {
    if (detachedRepository == null) {
      File detachedDirectory = repository.getFileLayout().getDetachedDirectory();
      detachedRepository = repository.openRepository(detachedDirectory);
    }
    return detachedRepository;
  }

  /**
   * The directory is read before dispose, and the repository is disposed before its files are
   * deleted.
   */
  private void deleteRepository(SvnMirror detachedRepository) {
    File directory = detachedRepository.getFileLayout().getDirectory();
    detachedRepository.dispose();
    FileOps.deleteRecursively(directory);
  }

  private void logTreeWithLabel(String label, Tree tree, SvnMirror repository) {
    Casts.getLogger().log(label);
    logTreeEntries(tree, "", repository);
  }

  /**
   * Recursive, adding two spaces of indent per level; each subtree is loaded before it is listed.
   * A load failure becomes a CloneRuntimeException with no message or cause.
   */
  private void logTreeEntries(Tree tree, String prefix, SvnMirror repository) {
    Casts.getLogger().log(prefix + tree.getName() + "  " + tree.getObjectId());
    for (PropertyBag bag : tree) {
      if (bag.getType() == EntryType.TREE) {
        Tree subtree = (Tree) bag;
        try {
          subtree.load(repository, subtree.getObjectId(), false);
        } catch (ConfigException e) {
          throw new CloneRuntimeException();
        }
        logTreeEntries(subtree, prefix + "  ", repository);
      } else {
        Casts.getLogger().log(prefix + "  " + bag.getName() + " " + bag.getObjectId() + " " + bag.getType() + " ");
      }
    }
  }

  /**
   * Both trees are built the same way. The three git files are added only while the tree check is
   * off, and .gitsvnattributes is always added.
   */
  @NotNull
  private Tree buildTree(@NotNull SvnMirror repository, @NotNull CachedRevision head) throws ConfigException {
    Tree tree = new Tree();
    tree.load(repository, repository.getTreeId(head), false);
    if (!treeCheckEnabled) {
      tree.addPath(".gitignore");
      tree.addPath(".gitattributes");
      tree.addPath(".gitsvnextmodules");
    }
    tree.addPath(".gitsvnattributes");
    return tree;
  }

  /**
   * Returns a message for the first differing entry or for a size difference, or null when all
   * entries match. This relies on both iterators yielding entries in the same order.
   */
  private String compareTrees(@NotNull SvnMirror repository, @NotNull Tree detachedTree, @NotNull Tree backgroundTree) {
    if (detachedTree.size() != backgroundTree.size())
      return "Tree sizes are different.";
    Iterator<PropertyBag> detachedIt = detachedTree.iterator();
    Iterator<PropertyBag> bgIt = backgroundTree.iterator();
    while (true) {
      boolean hasDetached = detachedIt.hasNext();
      boolean hasBackground = bgIt.hasNext();
      if (hasDetached != hasBackground) {
        return "Tree sizes are different.";
      }
      if (!hasDetached || !hasBackground)
        break;
      PropertyBag detachedBag = detachedIt.next();
      PropertyBag backgroundBag = bgIt.next();
      if (!entriesEqual(detachedBag, backgroundBag)) {
        // The contents of both versions are logged only when one of the three git files differs.
        // For example, a .gitignore with ids x and y gives "\.gitignore (x) is not equal to
        // .gitignore (y)".
        if (isIgnoredFile(detachedBag) || isIgnoredFile(backgroundBag)) {
          dumpMismatch(repository, detachedBag, backgroundBag);
        }
        return describeEntry(detachedBag) + " (" + detachedBag.getObjectId() + ") is not equal to " +
                describeEntry(backgroundBag) + " (" + backgroundBag.getObjectId() + ")";
      }
    }
    return null;
  }

  private static String describeEntry(PropertyBag bag) {
    return bag.isMissing() ? "<missing>" : bag.getName();
  }

  /**
   * Logs the full content of both entries, each between header lines, with a missing entry shown
   * as a placeholder.
   */
  private void dumpMismatch(@NotNull SvnMirror repository, @NotNull PropertyBag detachedBag, @NotNull PropertyBag backgroundBag) {
    StringBuilder sb = new StringBuilder();
    sb.append("====").append(describeEntry(detachedBag)).append("(main repository version) ====").append('\n');
    sb.append(readEntryContent(repository, detachedBag)).append('\n');
    sb.append("====").append(describeEntry(backgroundBag)).append("(detached repository version) ====").append('\n');
    sb.append(readEntryContent(repository, backgroundBag)).append('\n');
    sb.append("====").append('\n');
    Casts.getLogger().log(sb.toString());
  }

  /**
   * .gitsvnattributes is not in this set, so a mismatch there is reported without a content dump.
   */
  private boolean isIgnoredFile(@NotNull PropertyBag bag) {
    String s = bag.getName();
    return ".gitignore".equals(s) || ".gitattributes".equals(s) || ".gitsvnextmodules".equals(s);
  }

  @NotNull
  private String readEntryContent(@NotNull SvnMirror repository, @NotNull PropertyBag bag) {
    if (bag.isMissing()) {
      return "<MISSING>";
    }
    // The blob bytes are decoded with the platform default charset.
    return new String(repository.readBlob(bag.getObjectId()));
  }

  /**
   * Entries are equal only when type, name and object id all match; Objects.equals treats two null
   * ids as equal.
   */
  private boolean entriesEqual(@NotNull PropertyBag detachedBag, @NotNull PropertyBag backgroundBag) {
    if (detachedBag.getType() != backgroundBag.getType()) return false;
    if (!detachedBag.getName().equals(backgroundBag.getName())) return false;
    if (!Objects.equals(detachedBag.getObjectId(), backgroundBag.getObjectId())) return false;
    return true;
  }

}
