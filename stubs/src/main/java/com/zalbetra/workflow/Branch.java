/*
 * Stand-in for com.zalbetra.workflow.Branch, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A synchronous task that passes the flow on to one of two targets: the true target when
 * evaluate() holds once the branch is performed, else the false target. Both targets follow the
 * branch; the one not chosen is passed over, and so is what can only follow it.
 */
public class Branch extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    private static final String TRUE_TARGET = "TrueTarget";
    private static final String FALSE_TARGET = "FalseTarget";

    private Boolean outcome;

    public Branch(Key key) {
        super(key);
    }

    public Task getTrueTarget() {
        return getLink(TRUE_TARGET);
    }

    public void setTrueTarget(Task target) {
        setTarget(TRUE_TARGET, target);
    }

    public Task getFalseTarget() {
        return getLink(FALSE_TARGET);
    }

    public void setFalseTarget(Task target) {
        setTarget(FALSE_TARGET, target);
    }

    private void setTarget(String name, Task target) {
        setLink(name, target);
        if (target != null) target.addPredecessor(this);
    }

    /** The condition the branch decides on; by default its "Condition" attribute. */
    protected boolean evaluate() {
        Object condition = retrieveAttribute("Condition");
        return condition != null && Boolean.valueOf(condition.toString().trim()).booleanValue();
    }

    public void perform() {
        outcome = Boolean.valueOf(evaluate());
    }

    /** The decision taken when the branch was performed, or null before. */
    public Boolean getOutcome() {
        return outcome;
    }

    boolean passesTo(Task successor) {
        if (outcome == null) return true;
        Task chosen = outcome.booleanValue() ? getTrueTarget() : getFalseTarget();
        Task other = outcome.booleanValue() ? getFalseTarget() : getTrueTarget();
        if (chosen != null && chosen.getId() == successor.getId()) return true;
        return other == null || other.getId() != successor.getId();
    }
}
