/*
 * Runs a chain of TaskItem objects one at a time, as a doubly linked list that hangs off a fixed,
 * do-nothing header item. start moves pointTaskItem from the header to the next item and runs it.
 * The item reports back through setResult, setError or setCancel, which reach setItemFinish, and
 * that call advances to the next item unless the queue listener asks for a pause or pause() was
 * called. When the pointer runs past the last item, the state becomes Completed and the listener
 * is told. Items may only be added while the state is Initial or Paused.
 */
package com.baijiayun.blive.utils;

import com.baijiayun.blive.context.BLiveError;

public class SDKTaskQueue {

    private BTaskQueueListener listener;
    // 这个绑死的该变量Header, 操作序列的时候不许去改变他，把他当成Head,否则会变
    // 正确的做法是, 用pointTaskItem做指向性指向判断
    private TaskItem<Object> taskQueue;
    /**
     * The current position: the header before start, then the running or paused-on item, and null
     * once the last item has finished.
     */
    private TaskItem pointTaskItem;
    private TaskQueueState state = TaskQueueState.Initial;
    /**
     * Incremented on each add; neither stop nor restart resets it.
     */
    private int mTaskCount = 0;

    public SDKTaskQueue(BTaskQueueListener listener) {
        this.listener = listener;
        this.taskQueue = new TaskItem<Object>(null) {
            @Override
            public String getTaskName() {
                return "Header of taskQueue";
            }

            @Override
            public void run() {
            }
        };
        this.pointTaskItem = taskQueue;
    }

    private void runTaskItem(TaskItem taskItem) {
        if (taskItem == null) {
            state = TaskQueueState.Completed;
            if (listener != null) {
                listener.onTaskQueueFinished(this);
            }
            return;
        }

        if (taskItem.listener != null) {
            taskItem.listener.onTaskShouldRun(taskItem);
        }

        try {
            // If run calls setResult synchronously, the next item runs inside this call, so a
            // chain of synchronous items nests on the stack.
            taskItem.run();
        } catch (Exception e) {
            BLiveLogger.e(e);
            // A thrown exception is turned into an item error, and setError then advances the
            // queue just like a normal finish.
            taskItem.setError(BLiveError.getNewError(e));
        }
    }

    private void setItemFinish(TaskItem taskItem) {

        // Ignores reports from any item other than the current one, so a late or repeated
        // setResult from an item already passed does nothing.
        if (pointTaskItem != taskItem) return;

        if (taskItem.listener != null) {
            taskItem.listener.onTaskCompleted(taskItem);
        }

        // The item's listener hears onTaskCompleted first. If the queue listener returns true or
        // pause() was called, the pointer stays on this item, so resume continues with the item
        // after it and retry reruns this one.
        boolean isYouNeedStop = listener != null ? listener.areYouNeedPauseTheTaskQueue(this, taskItem) : false;
        if (isYouNeedStop == false && state != TaskQueueState.Paused) {
            pointTaskItem = pointTaskItem.next;
            runTaskItem(pointTaskItem);
        } else {
            state = TaskQueueState.Paused;
        }
    }

    public <T> void addTaskItem(TaskItem<T> taskItem) {

        if (state != TaskQueueState.Initial && state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }

        // An item can belong to only one queue; re-adding an item to the queue it already belongs
        // to passes this check.
        if (taskItem.parent != null && taskItem.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }
        // Links the item right after the pointer, clears its next link and moves the pointer onto
        // it, so calls made in Initial state build the list in call order.
        pointTaskItem.next = taskItem;
        taskItem.previous = pointTaskItem;
        taskItem.next = null;
        taskItem.parent = this;
        pointTaskItem = taskItem;
        mTaskCount++;
    }

    public <T> void appendTaskItemAtTailDuringProcessing(TaskItem<T> taskItem) {

        if (state != TaskQueueState.Initial && state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }

        if (taskItem.parent != null && taskItem.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }

        // Walks from the pointer to the tail and links the item there without moving the pointer,
        // so while paused it runs after the items still pending.
        TaskItem lastTask = pointTaskItem;
        while (lastTask.next != null) {
            lastTask = lastTask.next;
        }

        lastTask.next = taskItem;
        taskItem.previous = lastTask;
        taskItem.parent = this;

        mTaskCount++;
    }

    /**
     * Counts previous links back to the header, so the first item added has index 1; e.g. for
     * header→A→B, B gives 2. The item is not checked to belong to this queue.
     */
    public int getIndexOfTask(TaskItem taskItem) {
        int indexOfTask = 0;
        TaskItem task = taskItem;
        while (task.previous != null) {
            indexOfTask++;
            task = task.previous;
        }
        return indexOfTask;
    }


    public TaskItem getPointTaskItem() {
        return pointTaskItem;
    }

    /**
     * Only sets the flag and does not interrupt the running item; the queue stops when that item
     * next finishes.
     */
    public void pause() {
        if (pointTaskItem == null) return;
        state = TaskQueueState.Paused;
    }

    /**
     * Rewinds to the header and runs again from the first item, notifying onTaskQueueShouldStart;
     * item results and errors are not cleared.
     */
    public void restart() {
        pointTaskItem = taskQueue;
        state = TaskQueueState.Initial;
        start();
    }

    public void retry() {
        pointTaskItem.error = null;
        state = TaskQueueState.Started;
        runTaskItem(pointTaskItem);
    }

    public void resume() {
        start();
    }

    /**
     * Started and Completed are no-ops, so a finished queue runs again only via restart. From
     * Paused, the pointer steps past the item it stopped on.
     */
    public void start() {
        if (state == TaskQueueState.Started) return;
        if (state == TaskQueueState.Completed) return;

        if (state == TaskQueueState.Initial) {
            pointTaskItem = taskQueue;
            if (listener != null) {
                listener.onTaskQueueShouldStart(this);
            }
        }
        state = TaskQueueState.Started;
        pointTaskItem = pointTaskItem.next;
        runTaskItem(pointTaskItem);
    }

    public void stop() {

        pointTaskItem = taskQueue.next;

        while (pointTaskItem != null) {
            TaskItem tempTask = pointTaskItem;
            pointTaskItem = pointTaskItem.next;

            tempTask.previous = null;
            tempTask.next = null;
            // parent is cleared before setCancel, so onCancel runs but the queue is not told and
            // does not advance.
            tempTask.parent = null;
            tempTask.result = null;
            tempTask.listener = null;
            tempTask.error = null;
            tempTask.setCancel();
        }
        taskQueue.next = null;
        pointTaskItem = taskQueue;
        state = TaskQueueState.Initial;
    }

    public TaskQueueState getState() {
        return state;
    }

    public int getTaskCount() {
        return mTaskCount;
    }

    public enum TaskQueueState {
        Initial,
        Started,
        Paused,
        Completed;
    }

    private void setItemCancelled(TaskItem tsakItem) {
        setItemFinish(tsakItem);
    }

    public interface BTaskItemListener {

        void onTaskCompleted(TaskItem taskItem);

        void onTaskShouldRun(TaskItem taskItem);
    }

    public interface BTaskQueueListener {
        boolean areYouNeedPauseTheTaskQueue(SDKTaskQueue queue, TaskItem taskItem);

        void onTaskQueueShouldStart(SDKTaskQueue queue);

        void onTaskQueueFinished(SDKTaskQueue queue);
    }

    /**
     * A subclass must end run, now or later, with setResult, setError or setCancel; until one of
     * them is called, the queue waits on this item.
     */
    public static abstract class TaskItem<T> {

        private BTaskItemListener listener;
        private TaskItem next;
        private TaskItem previous;
        private SDKTaskQueue parent;
        private T result;
        private BLiveError error;

        public TaskItem(BTaskItemListener listener) {
            this.listener = listener;
        }

        public abstract String getTaskName();

        public abstract void run();

        public BLiveError getError() {
            return error;
        }

        public TaskItem getNextTaskItem() {
            return next;
        }

        public TaskItem getPreviousTaskItem() {
            return previous;
        }

        public SDKTaskQueue getQueue() {
            return parent;
        }

        public T getResult() {
            return result;
        }

        public void onCancel() {

        }

        public final void setCancel() {
            onCancel();
            if (parent != null) {
                parent.setItemCancelled(this);
            }
        }

        public final void setError(BLiveError error) {
            this.error = error;
            if (parent != null) parent.setItemFinish(this);
        }

        public final void setResult(T result) {
            this.result = result;
            this.error = null;
            if (parent != null) {
                parent.setItemFinish(this);
            }
        }
    }
}
