/*
 * Keeps a stack of Tasks and one runner thread that ticks only the top one. push links the new
 * task to the task below as its parent and starts the thread when none runs. The thread clears its
 * own reference and exits once the stack is empty. pop and stopAll remove tasks under the stack
 * lock, interrupt the runner's sleep when called from another thread, and call onStop outside the
 * lock.
 */
package unnamed;

import java.util.Vector;

/**
 * The task stack. The top task is ticked by the runner thread, which runs while the stack holds a task:
 * a task's update() waits and sleeps, so it is not ticked from the canvas loop.
 */
public final class TaskRunner2 implements Runnable {
    private static final Vector stack = new Vector();
    private static Thread thread;
    /**
     * The task inside update() right now, or null; pop reads it to tell a task popping itself from
     * one that would pop a child it just pushed.
     */
    private static Task current;

    private TaskRunner2() {
    }

    public static Task peek() {
        synchronized (stack) {
            return stack.isEmpty() ? null : (Task) stack.lastElement();
        }
    }

    public static void push(Task task) {
        synchronized (stack) {
            task.parent = stack.isEmpty() ? null : (Task) stack.lastElement();
            stack.addElement(task);
            if (thread == null) {
                thread = new Thread(new TaskRunner2());
                thread.start();
            }
        }
        task.markStarted();
    }

    public static void schedule(Task task) {
        stopAll();
        push(task);
    }

    public static void pop() {
        Task task;
        Task top;
        synchronized (stack) {
            // From the runner thread, a pop while current is no longer the top is dropped, so a
            // task that pushed a child during its update cannot remove that child.
            if (stack.isEmpty() || Thread.currentThread() == thread && current != null && current != stack.lastElement()) {
                return;
            }
            task = (Task) stack.lastElement();
            stack.removeElementAt(stack.size() - 1);
            top = stack.isEmpty() ? null : (Task) stack.lastElement();
            if (thread != null && Thread.currentThread() != thread) {
                thread.interrupt();
            }
        }
        task.onStop();
        if (top != null) {
            // The uncovered task gets touch() before its next tick.
            top.touch();
        }
    }

    public static void stopAll() {
        Vector stopped = new Vector();
        synchronized (stack) {
            while (!stack.isEmpty()) {
                // Taken top first, so onStop runs from the top of the stack to the bottom.
                stopped.addElement(stack.lastElement());
                stack.removeElementAt(stack.size() - 1);
            }
            if (thread != null && Thread.currentThread() != thread) {
                thread.interrupt();
            }
        }
        for (int i = 0; i < stopped.size(); i++) {
            ((Task) stopped.elementAt(i)).onStop();
        }
    }

    public static void stop() {
        synchronized (stack) {
            if (thread != null && Thread.currentThread() != thread) {
                thread.interrupt();
            }
        }
    }

    public void run() {
        while (true) {
            Task task;
            synchronized (stack) {
                // The second check lets a runner that is no longer the registered thread exit at
                // its next pass.
                if (stack.isEmpty() || thread != Thread.currentThread()) {
                    if (thread == Thread.currentThread()) {
                        thread = null;
                    }
                    current = null;
                    return;
                }
                task = (Task) stack.lastElement();
                current = task;
            }
            try {
                if (task.isEnabled()) {
                    task.update();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
                if (peek() == task) {
                    pop();
                }
            }
            synchronized (stack) {
                current = null;
            }
            try {
                // Sleeps the ended task's interval even if it was popped; an interrupt from pop or
                // stopAll ends the sleep early.
                Thread.sleep(task.tickInterval);
            } catch (InterruptedException e) {
            }
        }
    }
}
