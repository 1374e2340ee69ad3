package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * The {@code PathMap} is a specialized map-like structure which maps paths to arbitrary objects,
 * keeping the paths in sorted order.
 */
public class PathMap
{
    /**
     * The ordering on paths used when keys are not folded.
     */
    private static final Comparator pathOrder =
        (Comparator<FilePath>) (FilePath o1, FilePath o2) -> FilePath.compare(o1,o2, false);

    /**
     * The ordering on paths used when keys are folded.
     */
    private static final Comparator pathOrderFolded =
        (Comparator<FilePath>) (FilePath o1, FilePath o2) -> FilePath.compare(o1,o2, true);

    /**
     * The backing {@code TreeMap} which keeps track of path-to-value associations in sorted order.
     */
    private final TreeMap map;

    /**
     * Creates a {@code PathMap} which will store mappings from path references to object
     * references.
     *
     * @param foldedOnly  Selects which of the two path orderings the map uses.
     */
    public PathMap ( boolean foldedOnly )
    {
        // In a TreeMap the comparator, not equals, decides key identity. Two paths that compare as
        // zero share one entry.
        map = new TreeMap(foldedOnly ? pathOrderFolded : pathOrder);
    }

    @Override
    public String toString()
    {
        // Entries are printed in the map's path order.
        return map.toString();
    }

    /**
     * Gets the collection of all paths stored in this {@code PathMap}.
     *
     * @return  The {@code Set} of all paths represented in the {@code PathMap}.
     */
    public Set paths()
    {
        // This is a live view. Removing a path from the set removes its entry from the map.
        return map.keySet();
    }

    /**
     * Obtains a value previously associated with the given path.
     *
     * @param path  A path (typically for a file or folder).  The path must not be {@code null} but
     *   may otherwise be any {@code FilePath}.
     * @return  An object stored under that path.
     */
    public Object get ( FilePath path )
    {
        // Returns null both for a missing path and for a path mapped to null.
        return map.get(path);
    }

    /**
     * Associates some arbitrary value with a given target path within the {@code PathMap}.  The
     * value may be any object or even {@code null}.
     *
     * @param path  A path to receive the associated object value.  A previous association on the
     *   same path, if any, is replaced.  The path must not be {@code null} but may be any
     *   {@code FilePath}.
     * @param value  An object which is to be associated with the provided path.  This value may be
     *   {@code null}.  Considering this, the caller can't otherwise tell whether the path does not
     *   have an association or if the association is with a null value;  if this is not acceptable
     *   then {@link #containsPath(FilePath)} can be used to obtain this information.
     */
    public void put ( FilePath path, Object value )
    {
        // When the comparator finds an equal existing key, TreeMap keeps that key object and
        // replaces only the value.
        map.put(path,value);
    }

    /**
     * Returns all of the values which have been stored into this {@code PathMap}.
     *
     * @return  A collection view of the object values stored in this map.
     */
    public Collection values()
    {
        // A live view with values in path order.
        return map.values();
    }

    /**
     * Checks to see if the given path has an entry in the {@code PathMap}.
     *
     * @param path  The path to test.  This must not be {@code null}.
     * @return  {@code true} iff an association for the path is present.
     */
    public boolean containsPath ( FilePath path )
    {
        return map.containsKey(path);
    }

    /**
     * Tells whether the map has no entries.
     *
     * @return {@code true} iff there are no entries.
     */
    public boolean isEmpty()
    {
        return map.isEmpty();
    }
}
