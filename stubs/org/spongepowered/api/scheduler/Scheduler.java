// Stand-in for SpongeAPI's Scheduler: tasks run on the ticks that the host advances.
package org.spongepowered.api.scheduler;

import java.util.ArrayList;
import java.util.List;

public class Scheduler {
    private final List<TaskBuilder> pending = new ArrayList<>();

    public TaskBuilder createTaskBuilder() {
        return new TaskBuilder();
    }

    // One tick: runs the tasks whose delay has run out, those of delay 0 included.
    public void tick() {
        List<TaskBuilder> due = new ArrayList<>();
        for (TaskBuilder task : this.pending) {
            if (task.delay-- <= 0) {
                due.add(task);
            }
        }
        this.pending.removeAll(due);
        due.forEach(task -> task.task.run());
    }

    public class TaskBuilder {
        private long delay;
        private Runnable task;

        public TaskBuilder delayTicks(long delay) {
            this.delay = delay;
            return this;
        }

        public TaskBuilder execute(Runnable task) {
            this.task = task;
            return this;
        }

        /**
         * SpongeAPI's submit returns the Task; here nothing is returned.
         */
        public void submit(Object plugin) {
            Scheduler.this.pending.add(this);
        }
    }
}
