package norterex;

/**
 * The parser's state within one line: whether a comment has started.
 */
class ParseState {
    private boolean comment;

    ParseState(boolean comment) {
        this.comment = comment;
    }

    boolean isComment() {
        return comment;
    }

    void setComment(boolean comment) {
        this.comment = comment;
    }
}
