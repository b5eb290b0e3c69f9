/*
 * Keeps a static pool of TransferTask objects and starts them through execute() while fewer than
 * MAX_WORKING_COUNT are working, filling freed slots from the pool when a task is removed. tasks
 * holds every pooled task in insertion order, and workingTasks holds the started subset. The
 * public methods all lock on tasks. Starting a task marks it working, so only tasks still in the
 * ready status are picked. cancelAll cancels and forgets everything and sets the public cancelled
 * flag.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 普通调度器
 */
public final class PlainTransferScheduler {
    
    /**
     * 最多同时处理任务数量
     */
    private final static int MAX_WORKING_COUNT = 2;
    
    /**
     * 是否执行了取消任务操作,true:是;false:否;
     */
    public static boolean cancelled = false;

    /**
     * 初始化任务列表
     */
    private static List<TransferTask> tasks = new CopyOnWriteArrayList<>();

    /**
     * 初始化工作队列
     */
    private static List<TransferTask> workingTasks = new CopyOnWriteArrayList<>();
    
    /**
     * 根据taskId查找相应任务
     * 
     * @param taskId 任务标识
     * @return 任务实例
     */
    public static TransferTask findTask(int taskId) {
        TransferTask task;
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
     * 添加一个加入任务池中
     * 
     * @param task 传输任务
     */
    public static void addTask(TransferTask task) {
        initLists();
        synchronized (tasks) {
            // A task that is already pooled is not added twice, but it can still be started below
            // if a slot is free and it is ready.
            if (!tasks.contains(task))
                tasks.add(task);

            // Example: with one task working and this one ready, 1 < 2, so it starts at once. With
            // two working, it stays pooled as ready until removeTask frees a slot.
            if (workingTasks.size() < MAX_WORKING_COUNT
                    && task.getStatus() == TransferStatus.ready.getValue()) {
                startTask(task);
            }
        }
    }

    /**
     * 取得任务id列表
     *
     * @return 任务id列表
     */
    private static List<Integer> getTaskIds() {
        initLists();
        List<Integer> taskIds = new ArrayList<>();
        synchronized (tasks) {
            for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
                TransferTask task = iterator.next();
                taskIds.add(task.getId());
            }
        }
        return taskIds;
    }

    /**
     * 启动任务
     * 
     * @param data 任务
     */
    private static void startTask(TransferTask data) {
        // The contains check keeps a task that is already running from being executed a second
        // time.
        if (!workingTasks.contains(data)) {
            workingTasks.add(data);
            data.setStatus(TransferStatus.working.getValue());
            data.execute();
        }
    }

    /**
     * 判断任务是否在任务池
     * 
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
     */
    private static void initLists() {
        if (tasks == null)
            tasks = new CopyOnWriteArrayList<>();
        if (workingTasks == null)
            workingTasks = new CopyOnWriteArrayList<>();
    }

    /**
     * 取消任务池所有的任务
     *
     * @return 成功/失败(1:成功;-1:失败)
     */
    public static int cancelAll() {
        if (tasks == null)
            return -1;
        synchronized (tasks) {
            for (Iterator<TransferTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
                TransferTask task = iterator.next();
                task.cancel();
            }
            // Each task is cancelled before the lists are emptied, so running transfers are told
            // to stop rather than just dropped.
            tasks.clear();                  // 清空所有Tasks
            workingTasks.clear();           // 清空Working队列
            // Set to true here and never reset in this class.
            cancelled = true;
        }
        return 1;
    }

    /**
     * 删除一个任务
     * 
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
                    // Removing during iteration works because a CopyOnWriteArrayList iterator
                    // walks a snapshot, and the method returns before reading that snapshot again.
                    tasks.remove(task);
                    if (workingTasks.contains(task)) {
                        workingTasks.remove(task);
                    }

                    // Refills slots by starting each remaining ready task in list order and
                    // checking the working count after each one. Example: with two working and one
                    // removed, one is left. The first ready task found then starts, the count
                    // reaches 2, and the loop breaks.
                    for (TransferTask rTask : tasks) {
                        if (rTask.getStatus() == TransferStatus.ready.getValue())
                            startTask(rTask);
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
}
