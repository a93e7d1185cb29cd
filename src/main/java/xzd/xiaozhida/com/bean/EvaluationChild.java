/*
 * Pairs an evaluation item's name with its score as strings, in a serializable form.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * One scored item of an evaluation.
 */
public class EvaluationChild implements Serializable {

    private static final long serialVersionUID = 1L;

    String name;
    /**
     * The score is text, so sums or comparisons need parsing first.
     */
    String score;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
