/*
 * Boolean option, default true, read once by StatusBarProgress to decide whether progress also
 * appears in the taskbar.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

@QPropDescB(key = "progress.showInTaskbar", def = true, desc = "This option configures whether the status bar's progress also is replicated in the task bar.")
class TaskbarProgressOption extends BooleanProperty {
}
