package norterex;

import org.eclipse.jgit.ignore.IgnoreNode;

/**
 * Ignore rules of one file, such as the repository's info/exclude.
 */
public class GitIgnoreRuleSet extends IgnoreNode {
}
