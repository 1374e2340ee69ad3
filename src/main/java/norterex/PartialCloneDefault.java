package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Whether work that needs whole trees treats the repository as a partial clone when the caller
 * does not say; read by GitRepository.runWithPartialCheck.
 */
@QPropDescB(key = "repository.partialClone", def = true, desc = "This option configures whether missing objects of a partial clone are fetched when needed.")
class PartialCloneDefault extends BooleanProperty {
}
