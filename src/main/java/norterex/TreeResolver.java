package norterex;

public abstract interface TreeResolver
{

  /**
   * No nullability is declared, so a found tree is not promised.
   */
  public abstract Tree findTree(RefName paramRef3);
}
