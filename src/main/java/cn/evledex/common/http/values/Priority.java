/*
 * Only two levels exist; getValue gives their ints, 1 and 10, to callers that need a number.
 */
package cn.evledex.common.http.values;

/**
 * Priority of a transfer task; a max-priority task goes to the head of the queue.
 */
public enum Priority {
	normalPriority(1), maxPriority(10);

	private final int value;

	Priority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
