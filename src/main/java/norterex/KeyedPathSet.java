package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@code KeyedPathSet} is a specialized structure which contains <i>paths</i> but in which the
 * <i>keys</i> are computed by a {@code KeyMapper} before each lookup or insertion.
 */
public class KeyedPathSet
{
    private final KeyMapper keyMapper;

    private final Map seen;

    public KeyedPathSet ( KeyMapper keyMapper )
    {
        this.keyMapper = keyMapper;
        seen = new HashMap();
    }

    public boolean contains ( FilePath path )
    {
        // Only the key is tested, so any path with the same key counts as present.
        return seen.containsKey(keyMapper.toKey(path));
    }

    public boolean add ( FilePath path )
    {
        // put returns the previously stored path. Paths are never null, so null means the key was
        // new. A repeated key replaces the stored path but returns false.
        return seen.put(keyMapper.toKey(path),path) == null;
    }

}
