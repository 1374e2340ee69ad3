package norterex;

import java.util.List;

/**
 * Stand-in for the handler that would turn Subversion properties such as svn:eol-style into
 * .gitattributes files: it passes every entry through unchanged.
 */
class AttributeHandler implements EntryRequest {
    AttributeHandler(SvnMirror repository, List filters, BranchSpec branch, PathFilter filter) {
    }
}
