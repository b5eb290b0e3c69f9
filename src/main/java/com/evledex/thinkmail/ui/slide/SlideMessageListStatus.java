/*
 * Holds one flag recording whether the message list is in batch-selection mode; it starts false.
 */
package com.evledex.thinkmail.ui.slide;

public class SlideMessageListStatus {

	private boolean batch_choice = false;

	public boolean isBatch_choice() {
		return batch_choice;
	}

	public void setBatch_choice(boolean batch_choice) {
		this.batch_choice = batch_choice;
	}
}
