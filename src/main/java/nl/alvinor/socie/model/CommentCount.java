package nl.alvinor.socie.model;

/**
 * Number of comments on one item (news, moment, document or photo).
 */
public class CommentCount {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
