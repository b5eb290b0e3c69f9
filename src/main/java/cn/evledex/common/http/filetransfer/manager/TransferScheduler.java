/*
 * Priority-aware task pool. Ordinary tasks share MAX_WORKING_COUNT working slots, while tasks
 * whose priority equals the maximum bypass that cap and run at once from a separate FIFO queue
 * bounded to MAX_PRIORITY_COUNT entries. Every task, priority or not, is also kept in tasks, so
 * lookups by id cover both kinds. Adding a task fills a free slot, removing an ordinary task
 * refills slots from ready tasks, and cancelAll cancels everything and empties all three
 * collections.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务调度器
 *
 */
public final class TransferScheduler {
	
	/**
	 * 最多同时处理任务数量
	 */
	private final static int MAX_WORKING_COUNT = 2;
	
	/**
	 * 最高优先级任务数量
	 */
	private final static int MAX_PRIORITY_COUNT = 3;
	
	/**
	 * 初始化任务列表
	 */
	private static List<TransferTask> tasks = new CopyOnWriteArrayList<TransferTask>();
	
	/**
	 * 初始化工作队列
	 */
	private static List<TransferTask> workingTasks = new CopyOnWriteArrayList<TransferTask>();
	
	/**
	 * 最高优先级任务队列
	 */
	private static Queue<TransferTask> priorityQueue = new LinkedList<TransferTask>();
	
	/**
	 * 根据taskId查找相应任务
	 * @param taskId 任务标识
	 * @return 任务实例
	 */
	public static TransferTask findTask(int taskId) {
		TransferTask task = null;
		initLists();
		synchronized (tasks) {
			for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
				task = iterator.next();
				if (task.getId() == taskId)
					return task;
			}
		}
		return null;
	}
	
	
	/**
	 * 取得任务id列表
	 * @return 任务id列表
	 */
	public static List<Integer> getTaskIds() {
		initLists();
		List<Integer> taskIds = new ArrayList<Integer>();
		synchronized (tasks) {
			for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
				TransferTask task = iterator.next();
				taskIds.add(task.getId());
			}
		}
		return taskIds;
	}
	
	
	/**
	 * 添加一个加入任务池中
	 * @param task 传输任务
	 */
	public static void addTask(TransferTask task) {
		initLists();
		synchronized (tasks) {
			if (!tasks.contains(task))
				tasks.add(task);
			
			// Max-priority tasks never enter workingTasks; they start through offerPriority no
			// matter how many ordinary tasks are running.
			if (task.getPriority() == Priority.maxPriority.getValue()) {
				offerPriority(task);
				return;
			}
			
			// Example: with one ordinary task working and this one ready, 1 < 2, so it starts.
			// With two working, it waits as ready in tasks.
			if (workingTasks.size() < MAX_WORKING_COUNT 
					&& task.getStatus() == TransferStatus.ready.getValue()) {
				startWorking(task);
			}
		}
	}
	
	
	
	/**
	 * 取消任务池所有的任务
	 */
	public static int cancelAll() {
		if (tasks == null) 
			return -1;		
		synchronized (tasks) {
			for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
				TransferTask task = iterator.next();
				task.cancel();
			}
			tasks.clear();					// 清空所有Tasks
			workingTasks.clear();			// 清空Working队列
			priorityQueue.clear();
		}
		return 1;
	}
	

	
	/**
	 * 启动队列中的传输任务
	 * @param task 任务
	 */
	private static void startWorking(TransferTask task) {
		if (!workingTasks.contains(task)) {
			workingTasks.add(task);
			startTransfer(task);	
		}
	}
	
	
	/**
	 * 判断任务是否在任务池
	 * @param taskId 任务标识
	 * @return true/false
	 */
	public static boolean containsTask(int taskId) {
		synchronized (tasks) {
			if (tasks != null) {
				for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
					TransferTask task = iterator.next();
					if (task.getId() == taskId) 
						return true;
				}
			} 
		}
		return false;
	}
	
	
	/**
	 * 初始化列表
	 * 
	 */
	private static void initLists() {
		if (tasks == null)
			tasks = new CopyOnWriteArrayList<TransferTask>();
		if (workingTasks == null)
			tasks = new CopyOnWriteArrayList<TransferTask>();
	}
	
	
	/**
	 * 放到优先级队列
	 * @param task
	 */
	private static void offerPriority(TransferTask task) {
		// Eviction is oldest first. Example: the queue holds A, B and C when D arrives. A is
		// polled, cancelled and dropped from tasks, then D is queued behind B and C and started.
		if (priorityQueue.size() >= MAX_PRIORITY_COUNT) {
			TransferTask eTask = null;
			synchronized (priorityQueue) {
				eTask = priorityQueue.poll();
			}
			if (eTask != null) {
				eTask.cancel();
				tasks.remove(eTask);
			}
		}
		
		synchronized (priorityQueue) {
			priorityQueue.offer(task);
		}
		startTransfer(task);
	}
	
	
	/**
	 * 删除一个任务
	 * @return true/false
	 */
	public static boolean removeTask(int taskId) {
		if (tasks == null) 
			return false;
		
		if (taskId == -1)
			return false;
		synchronized (tasks) {
			for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
				TransferTask task = iterator.next();
				if (task.getId() == taskId) {
					tasks.remove(task);
					if (workingTasks.contains(task)) {
						synchronized (workingTasks) {
							workingTasks.remove(task);
						}
					}
					
					// A priority task is cancelled and dequeued, and the method returns without
					// refilling ordinary slots, since the task never held one.
					if (priorityQueue.contains(task)) {
						task.cancel();
						synchronized (priorityQueue) {
							priorityQueue.remove(task);
						}
						return true;
					}

					// Remaining ready tasks are started in list order, and the slot count is
					// checked after each start.
					for (TransferTask rTask : tasks) {
						if (rTask.getStatus() == TransferStatus.ready.getValue())
							startWorking(rTask);
						if (workingTasks.size() >= MAX_WORKING_COUNT) {
							break;
						}
					}
					return true;
				}
			}
			return false;
		}
	}	
	
	
	/**
	 * 开始执行任务
	 * @param task 任务
	 */
	private static void startTransfer(TransferTask task) {
		// The status is set to working before execute, so neither addTask nor the refill loop in
		// removeTask treats the task as ready again.
		task.setStatus(TransferStatus.working.getValue());
		task.execute();
	}
	
}
