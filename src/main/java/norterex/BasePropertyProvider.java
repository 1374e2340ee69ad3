/*
 * Returns the property bag's own map unchanged, ignoring the repository and path.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BasePropertyProvider implements PropertyProvider {

    @Override
    public Map getProperties(@NotNull SvnMirror repo, @NotNull String path, @NotNull PropertyBag propertyBag) {
        return propertyBag.getProperties();
    }

    BasePropertyProvider() {
    }
}
