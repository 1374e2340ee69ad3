/*
 * Gives the property map for a path from its property bag; BASE passes the bag's map through.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface PropertyProvider {

    Map getProperties(@NotNull SvnMirror repo, @NotNull String path, @NotNull PropertyBag propertyBag);

    PropertyProvider BASE = new BasePropertyProvider();

}
