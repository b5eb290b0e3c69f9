/*
 * Keeps a list of search-condition items, each keyed by a ConditionType and an integer child, and
 * counts how often each pair is added. After every addCondition call the list is re-sorted by
 * child. showConditions asks showConditionWithType for each type and reports whether any type has
 * more than one item with a positive count. addConditionItem and removeConditionItem change the
 * list directly, with no counting and no sorting.
 */
package com.evledex.thinkmail.lib.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConditionSet{
	
	/**
	 * Orders by childType alone, ignoring the type, so children of different types interleave;
	 * Collections.sort is stable, so ties keep their insertion order.
	 */
	private Comparator<ConditionItem> comparator = new Comparator<ConditionItem>() {
		@Override
		public int compare(ConditionItem object1, ConditionItem object2) {
			return object1.childType - object2.childType;
		}
	};
	
	private ArrayList<ConditionItem> mConditionItems = new ArrayList<ConditionItem>();

	/**
	 * Adding (Time, 2) twice leaves one item with count 2 rather than two items.
	 */
	public void addCondition(ConditionType conditionType, int child){
		ConditionItem conditionItem = getConditionItem(conditionType, child);
		if(conditionItem != null){
			conditionItem.count += 1;
		}else{
			conditionItem = new ConditionItem(conditionType, child);
			conditionItem.count = 1;
			mConditionItems.add(conditionItem);
		}
		// The list is re-sorted after each add so that readers always see it in child order.
		Collections.sort(mConditionItems, comparator);
	}
	
	/**
	 * Adds a condition, or counts up an existing one; the description is only set on a new item.
	 */
	public void addCondition(ConditionType conditionType, int child, String folderName){
		ConditionItem conditionItem = getConditionItem(conditionType, child);
		if(conditionItem != null){
			conditionItem.count += 1;
		}else{
			conditionItem = new ConditionItem(conditionType, child);
			conditionItem.count = 1;
			conditionItem.descripiton = folderName;
			mConditionItems.add(conditionItem);
		}
		Collections.sort(mConditionItems, comparator);
	}
	
	/**
	 * True only when at least two distinct items of this type have a positive count: one item with
	 * count 5 gives false, while two items with count 1 each give true.
	 */
	public boolean showConditionWithType(ConditionType conditionType){
		int numberWithConditonType = 0;
		for (ConditionItem conditionItem : mConditionItems) {
			if(conditionItem.conditionType == conditionType && conditionItem.count > 0){
				numberWithConditonType ++;
			}
		}
		return numberWithConditonType >1;
	}
	
	/**
	 * Stops at the first type that qualifies; false when the list is empty.
	 */
	public boolean showConditions(){
		boolean showConditons = false;
		for (ConditionType conditonType : ConditionType.values()) {
			showConditons = showConditionWithType(conditonType);
			if(showConditons){
				break;
			}
		}
		return showConditons;
	}
	
	/**
	 * Returns the first item matching both type and child, or null if there is none; the
	 * addCondition methods rely on that null.
	 */
	public ConditionItem getConditionItem(ConditionType conditionType, int child){
		ConditionItem conditionItem = null;
		for (ConditionItem conditionItem2 : mConditionItems) {
			if(conditionItem2.conditionType == conditionType && conditionItem2.childType == child){
				conditionItem = conditionItem2;
				break;
			}
		}
		return conditionItem;
	}
	
	/**
	 * Builds a new list each call, but the items in it are the same objects held by the set.
	 */
	public ArrayList<ConditionItem> getConditionItem(ConditionType conditionType){
		ArrayList<ConditionItem> conditionItems = new ArrayList<ConditionItem>();
		for (ConditionItem conditionItem : mConditionItems) {
			if(conditionItem.conditionType == conditionType){
				conditionItems.add(conditionItem);
			}
		}
		
		return conditionItems;
	}
	
	public boolean isEmpty(){
		return mConditionItems.isEmpty();
	}
	
	/**
	 * Hands out the internal list itself, so any change the caller makes to it changes this set.
	 */
	public ArrayList<ConditionItem> getConditionItems(){
		return mConditionItems;
	}
	
	/**
	 * Does not merge duplicates or re-sort, so the list can hold two items with the same key or
	 * fall out of child order.
	 */
	public void addConditionItem(ConditionItem conditionItem){
		mConditionItems.add(conditionItem);
	}
	
	public void removeConditionItem(ConditionItem conditionItem){
		mConditionItems.remove(conditionItem);
	}
	
	public void clear(){
		mConditionItems.clear();
	}
	
	/**
	 * Inner non-static class, so each item needs an enclosing ConditionSet. The constructor leaves
	 * count at 0 and the description null.
	 */
	public class ConditionItem{
		
		public int count;
		
		public ConditionType conditionType;
		
		public int childType;
		
		public String descripiton;
		
		public ConditionItem(ConditionType conditionType, int child){
			this.conditionType = conditionType;
			this.childType = child;
		}
	}
	
	public enum ConditionType {
		Field, Time, Attach, Fold, Status;
	}
}
