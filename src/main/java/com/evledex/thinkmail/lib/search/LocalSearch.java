/*
 * Holds what a search covers: its name, a manual flag, the account UUIDs in insertion order and
 * the root of a condition tree. The and/or methods grow the tree from its root, addAllowedFolder
 * and getFolderNames work on its FOLDER EQUALS leaves, and the instance travels as a Parcelable
 * whose write and read orders must match.
 */
package com.evledex.thinkmail.lib.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A search over the local stores: the accounts to search and a tree of conditions (see
 * SqlQueryBuilder for the SQL it becomes).
 */
public class LocalSearch implements SearchSpecification {
    public static final String ALL_ACCOUNTS = "allAccounts";

    private String mName;
    private boolean mManualSearch = false;
    /**
     * LinkedHashSet keeps the order accounts were added and drops duplicates; an empty set means
     * every account (see searchAllAccounts).
     */
    private Set<String> mAccountUuids = new LinkedHashSet<String>();
    /**
     * Root of the condition tree; null until the first and/or call with a non-null node.
     */
    private ConditionsTreeNode mConditions = null;

    public LocalSearch() {
    }

    public LocalSearch(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setManualSearch(boolean manualSearch) {
        mManualSearch = manualSearch;
    }

    public boolean isManualSearch() {
        return mManualSearch;
    }

    /**
     * Adds an account to search; ALL_ACCOUNTS searches every account.
     */
    public void addAccountUuid(String uuid) {
        // uuid must not be null. ALL_ACCOUNTS first clears the set and is itself kept, so adding
        // "a" then ALL_ACCOUNTS leaves {allAccounts}, and adding "b" after that gives
        // {allAccounts, b}, which still searches every account.
        if (uuid.equals(ALL_ACCOUNTS)) {
            mAccountUuids.clear();
        }
        mAccountUuids.add(uuid);
    }

    public String[] getAccountUuids() {
        return mAccountUuids.toArray(new String[0]);
    }

    public boolean searchAllAccounts() {
        return mAccountUuids.isEmpty() || mAccountUuids.contains(ALL_ACCOUNTS);
    }

    public ConditionsTreeNode and(SearchCondition condition) {
        return and(new ConditionsTreeNode(condition));
    }

    public ConditionsTreeNode and(Searchfield field, String value, Attribute attribute) {
        return and(new SearchCondition(field, attribute, value));
    }

    public ConditionsTreeNode and(ConditionsTreeNode node) {
        if (node == null) {
            // A null node leaves the tree as it is; the result is the current root, which may be
            // null.
            return mConditions;
        }
        // The first node becomes the root; later ones are joined to the whole existing tree and
        // the returned node becomes the new root.
        mConditions = mConditions == null ? node : mConditions.and(node);
        return mConditions;
    }

    public ConditionsTreeNode or(SearchCondition condition) {
        return or(new ConditionsTreeNode(condition));
    }

    public ConditionsTreeNode or(ConditionsTreeNode node) {
        if (node == null) {
            return mConditions;
        }
        mConditions = mConditions == null ? node : mConditions.or(node);
        return mConditions;
    }

    /**
     * Limits the search to a folder (folders added this way are alternatives: a later one is
     * joined with OR to the first folder condition alone, not to the other conditions).
     */
    public void addAllowedFolder(String name) {
        // A folder that is already allowed is not added twice.
        if (getFolderNames().contains(name)) {
            return;
        }
        SearchCondition condition = new SearchCondition(Searchfield.FOLDER, Attribute.EQUALS, name);
        // Only the first FOLDER EQUALS leaf found is ORed with; when there is none, the folder is
        // ANDed onto the whole tree below.
        for (ConditionsTreeNode node : getLeafSet()) {
            if (isFolderCondition(node)) {
                ConditionsTreeNode folders = node.or(condition);
                // The node returned by or replaces the root only when it has no parent; otherwise
                // the root is kept.
                if (folders.mParent == null) {
                    mConditions = folders;
                }
                return;
            }
        }
        and(condition);
    }

    /**
     * The folders the search is limited to.
     */
    public List<String> getFolderNames() {
        List<String> results = new ArrayList<String>();
        for (ConditionsTreeNode node : getLeafSet()) {
            if (isFolderCondition(node)) {
                // Collects values in leaf set order; leaves with other fields or attributes are
                // skipped.
                results.add(node.mCondition.value);
            }
        }
        return results;
    }

    private static boolean isFolderCondition(ConditionsTreeNode node) {
        return node.mCondition != null && node.mCondition.field == Searchfield.FOLDER
                && node.mCondition.attribute == Attribute.EQUALS;
    }

    public Set<ConditionsTreeNode> getLeafSet() {
        if (mConditions == null) {
            // A fresh empty set, so changes made to it never reach the search.
            return new LinkedHashSet<ConditionsTreeNode>();
        }
        return mConditions.getLeafSet();
    }

    /**
     * The root of the condition tree, or null when there are no conditions.
     */
    public ConditionsTreeNode getConditions() {
        return mConditions;
    }

    /**
     * Removes every condition (the accounts stay).
     */
    public void cliearAllCondition() {
        mConditions = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match LocalSearch(Parcel): name, manual flag as byte 1 or 0, UUID
        // list, then the condition tree, which may be null.
        dest.writeString(mName);
        dest.writeByte((byte) (mManualSearch ? 1 : 0));
        dest.writeStringList(new ArrayList<String>(mAccountUuids));
        dest.writeParcelable(mConditions, flags);
    }

    public static final Parcelable.Creator<LocalSearch> CREATOR = new Parcelable.Creator<LocalSearch>() {
        @Override
        public LocalSearch createFromParcel(Parcel in) {
            return new LocalSearch(in);
        }

        @Override
        public LocalSearch[] newArray(int size) {
            return new LocalSearch[size];
        }
    };

    public LocalSearch(Parcel in) {
        mName = in.readString();
        mManualSearch = (in.readByte() == 1);
        List<String> uuids = new ArrayList<String>();
        in.readStringList(uuids);
        mAccountUuids.addAll(uuids);
        // This class's loader lets the Parcel load the condition tree's class; a tree written as
        // null reads back as null.
        mConditions = in.readParcelable(LocalSearch.class.getClassLoader());
    }
}
