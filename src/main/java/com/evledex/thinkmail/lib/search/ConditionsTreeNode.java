/*
 * Builds a binary expression tree of search conditions in place and carries it between components
 * as a Parcelable. and/or wrap the receiving node and a detached tree under a new operator node,
 * and that node takes the receiver's place under its old parent. Callers must therefore keep the
 * returned node when the receiver was the root. Parent links are maintained by add and restored
 * after unparcelling, since only values and children are written.
 */
package com.evledex.thinkmail.lib.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A tree of search conditions: leaves hold a condition, inner nodes join two subtrees with AND
 * or OR.
 */
public class ConditionsTreeNode implements Parcelable {

    public enum Operator {
        AND, OR, CONDITION
    }

    /**
     * Both children are null for a CONDITION leaf and both are set for an operator node built by
     * add; mParent is null only at the root.
     */
    public ConditionsTreeNode mLeft;
    public ConditionsTreeNode mRight;
    public ConditionsTreeNode mParent;

    public Operator mValue;
    public SearchSpecification.SearchCondition mCondition;

    public ConditionsTreeNode(SearchSpecification.SearchCondition condition) {
        mParent = null;
        mCondition = condition;
        mValue = Operator.CONDITION;
    }

    public ConditionsTreeNode(ConditionsTreeNode parent, Operator op) {
        mParent = parent;
        mValue = op;
        mCondition = null;
    }

    /**
     * Joins this tree and the other with AND; returns the new root.
     */
    public ConditionsTreeNode and(ConditionsTreeNode expr) {
        return add(expr, Operator.AND);
    }

    public ConditionsTreeNode and(SearchSpecification.SearchCondition condition) {
        return and(new ConditionsTreeNode(condition));
    }

    public ConditionsTreeNode or(ConditionsTreeNode expr) {
        return add(expr, Operator.OR);
    }

    public ConditionsTreeNode or(SearchSpecification.SearchCondition condition) {
        return or(new ConditionsTreeNode(condition));
    }

    /**
     * Example: root leaf A joined with leaf B by AND gives node N = AND(A, B) with N.mParent =
     * null and A.mParent = B.mParent = N; had A been P's left child, P.mLeft becomes N. The added
     * tree must be detached, or it would end up with two parents.
     */
    private ConditionsTreeNode add(ConditionsTreeNode node, Operator op) {
        if (node.mParent != null) {
            throw new IllegalArgumentException("Can only add new expressions from root node down.");
        }
        ConditionsTreeNode tmpNode = new ConditionsTreeNode(mParent, op);
        tmpNode.mLeft = this;
        tmpNode.mRight = node;
        if (mParent != null) {
            mParent.updateChild(this, tmpNode);
        }
        this.mParent = tmpNode;
        node.mParent = tmpNode;
        return tmpNode;
    }

    /**
     * Children are matched by identity; if oldChild is neither child, nothing changes.
     */
    private void updateChild(ConditionsTreeNode oldChild, ConditionsTreeNode newChild) {
        if (mLeft == oldChild) {
            mLeft = newChild;
        } else if (mRight == oldChild) {
            mRight = newChild;
        }
    }

    /**
     * The leaves (conditions) of this subtree, left to right.
     */
    public Set<ConditionsTreeNode> getLeafSet() {
        // Insertion order keeps the leaves left to right; nodes compare by identity, so two leaves
        // holding equal conditions both appear.
        Set<ConditionsTreeNode> leafSet = new LinkedHashSet<ConditionsTreeNode>();
        collectLeaves(this, leafSet);
        return leafSet;
    }

    private static void collectLeaves(ConditionsTreeNode node, Set<ConditionsTreeNode> leafSet) {
        if (node == null) {
            return;
        }
        if (node.mLeft == null && node.mRight == null) {
            leafSet.add(node);
            return;
        }
        collectLeaves(node.mLeft, leafSet);
        collectLeaves(node.mRight, leafSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The operator is written as its ordinal, so changing Operator's order breaks parcels
        // written before; the write order must match the Parcel constructor.
        dest.writeInt(mValue.ordinal());
        dest.writeParcelable(mCondition, flags);
        dest.writeParcelable(mLeft, flags);
        dest.writeParcelable(mRight, flags);
    }

    private ConditionsTreeNode(Parcel in) {
        // Children are unparcelled recursively and then pointed back at this node; the rebuilt
        // root has no parent.
        mValue = Operator.values()[in.readInt()];
        mCondition = in.readParcelable(ConditionsTreeNode.class.getClassLoader());
        mLeft = in.readParcelable(ConditionsTreeNode.class.getClassLoader());
        mRight = in.readParcelable(ConditionsTreeNode.class.getClassLoader());
        mParent = null;
        if (mLeft != null) {
            mLeft.mParent = this;
        }
        if (mRight != null) {
            mRight.mParent = this;
        }
    }

    public static final Parcelable.Creator<ConditionsTreeNode> CREATOR = new Parcelable.Creator<ConditionsTreeNode>() {
        @Override
        public ConditionsTreeNode createFromParcel(Parcel in) {
            return new ConditionsTreeNode(in);
        }

        @Override
        public ConditionsTreeNode[] newArray(int size) {
            return new ConditionsTreeNode[size];
        }
    };
}
