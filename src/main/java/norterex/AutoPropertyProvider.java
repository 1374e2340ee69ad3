/*
 * Builds the property map for a path from the properties already in a property bag, plus the
 * auto-properties that SVNKit options assign to that path. Any auto-property whose name the
 * property filter matches is left out. getProperties asks the options for the path's
 * auto-properties, and merge copies the bag's map only when there is at least one auto-property to
 * add.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNOptions;

public class AutoPropertyProvider implements PropertyProvider {

    private final ISVNOptions options;

    private final PropertyFilter filter;

    @NotNull
    public static AutoPropertyProvider create(@NotNull PropertyFilter propertyFilter) {
        // The options here are a default-constructed DefaultSVNOptions rather than options
        // supplied by the caller.
        return new AutoPropertyProvider(new DefaultSVNOptions(), propertyFilter);
    }

    public AutoPropertyProvider(@NotNull ISVNOptions options, PropertyFilter filter) {
        this.options = options;
        this.filter = filter;
    }

    @Override
    @NotNull
    public Map getProperties(@NotNull SvnMirror repo, @NotNull String path, @NotNull PropertyBag propertyBag) {
        // The path is wrapped in a File only so that applyAutoProperties can match it.
        return merge(propertyBag.getProperties(), options.applyAutoProperties(new File(path), null));
    }

    @NotNull
    private Map merge(@NotNull Map properties, @Nullable Map autoProperties) {
        // With no auto-properties, the bag's own map instance is returned, not a copy.
        if(autoProperties == null || autoProperties.size() == 0) {
            return properties;
        } else {
            // Copying leaves the bag's map untouched. Because put replaces entries, an
            // auto-property overrides a bag entry of the same name unless the filter matches that
            // name.
            HashMap merged = new HashMap(properties);
            addAutoProperties(merged, autoProperties);
            return merged;
        }
    }

    private void addAutoProperties(@NotNull Map properties, @NotNull Map autoProperties) {
        Iterator iterator = autoProperties.entrySet().iterator();
        do {
            if(!iterator.hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry)iterator.next();
            String name = (String)entry.getKey();
            // Keys and values are cast to String, and each value is wrapped in an SVNPropertyValue
            // before it is stored.
            String value = (String)entry.getValue();
            if(!isFiltered(name)) {
                properties.put(name, SVNPropertyValue.create(value));
            }
        } while(true);
    }

    private boolean isFiltered(@NotNull String s) {
        // A name counts as filtered when PropertyFilters.matches returns true for it and the
        // filter.
        return PropertyFilters.matches(s, filter);
    }
}
