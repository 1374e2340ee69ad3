/*
 * Combines path filters so that a path is ignored, or matched, as soon as any child says so.
 * Children are asked in the order they were added, and the first yes ends the loop. With no
 * children, both checks return false.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositePathFilter extends PathFilter{

    private final List children = new ArrayList();

    public CompositePathFilter() {
    }

    /**
     * The loop returns false when the children run out and true at the first child whose isIgnored
     * holds; isMatched below works the same way.
     */
    @Override
	protected boolean isIgnored(BranchSpec branch, String path, boolean isFile) {
        Iterator iterator = children.iterator();
        PathFilter child;
        do {
            if(!iterator.hasNext()) {
                return false;
            }
            child = (PathFilter)iterator.next();
        } while(!child.isIgnored(branch, path, isFile));
        return true;
    }

    @Override
	public boolean isMatched(BranchSpec branch, String path, boolean isFile) {
        Iterator iterator = children.iterator();
        PathFilter child;
        do {
            if(!iterator.hasNext()) {
                return false;
            }
            child = (PathFilter)iterator.next();
        } while(!child.isMatched(branch, path, isFile));
        return true;
    }

    /**
     * Because children is a list, a filter added twice is asked twice.
     */
    public boolean addFilter(PathFilter filter) {
        return children.add(filter);
    }
}
