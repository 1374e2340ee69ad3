package norterex;

/**
 * Whether an end of a RevisionRange belongs to it.
 */
public enum RangeBound {
    INCLUDING,
    EXCLUDING
}
