/*
 * Looks up a tree for a given ref name.
 */
package norterex;

public interface TreeResolver
{

  Tree findTree(RefName ref);
}
