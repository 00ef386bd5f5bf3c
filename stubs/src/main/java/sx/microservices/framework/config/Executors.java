// Stand-in for the registry framework (not in this repository): the shared executors.
package sx.microservices.framework.config;

import io.micronaut.scheduling.TaskExecutors;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

@Singleton
public class Executors {

    private final ExecutorService io;

    public Executors(@Named(TaskExecutors.IO) final ExecutorService io) {
        this.io = io;
    }

    /**
     * For blocking work.
     */
    public Executor io() {
        return io;
    }

    /**
     * For short non-blocking work.
     */
    public Executor compute() {
        return ForkJoinPool.commonPool();
    }
}
