package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNOptions;

/**
 * Adds the auto-properties from the SVN options to a path's existing properties. Names matched by
 * the filter are skipped.
 */
public class AutoPropertyProvider implements PropertyProvider {

    private final ISVNOptions options;

    private final PropertyFilter filter;

    @NotNull
    public static AutoPropertyProvider create(@NotNull PropertyFilter propertyFilter) {
        return new AutoPropertyProvider(new DefaultSVNOptions(), propertyFilter);
    }

    public AutoPropertyProvider(@NotNull ISVNOptions options, PropertyFilter filter) {
        this.options = options;
        this.filter = filter;
    }

    @Override
    @NotNull
    public Map getProperties(@NotNull SvnMirror repo, @NotNull String path, @NotNull PropertyBag propertyBag) {
        return merge(propertyBag.getProperties(), options.applyAutoProperties(new File(path), null));
    }

    @NotNull
    private Map merge(@NotNull Map map, @Nullable Map map1) {
        // With no auto-properties, the bag's own map is returned as is and not copied.
        if(map1 == null || map1.size() == 0) {
            Map map2 = map;
            return map2;
        } else {
            // The bag's map is copied first so that it is never modified. Auto-properties
            // overwrite entries that have the same name.
            HashMap hashmap = new HashMap(map);
            addAutoProperties(hashmap, map1);
            HashMap hashmap1 = hashmap;
            return hashmap1;
        }
    }

    private void addAutoProperties(@NotNull Map map, @NotNull Map map1) {
        java.util.Iterator iterator = map1.entrySet().iterator();
        do {
            if(!iterator.hasNext()) {
                break;
            }
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            String s = (String)entry.getKey();
            String s1 = (String)entry.getValue();
            // A filtered name is skipped, so a base property with that name keeps its value.
            if(!isFiltered(s)) {
                map.put(s, SVNPropertyValue.create(s1));
            }
        } while(true);
    }

    private boolean isFiltered(@NotNull String s) {
        return PropertyFilters.matches(s, filter);
    }
}
