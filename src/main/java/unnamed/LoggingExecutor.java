/*
 * Wraps another Executor so that each task runs inside ExceptionLoggingRunnable. That wrapper
 * catches any Exception the task throws and logs it as a warning, so it does not reach the
 * delegate's thread.
 */
package unnamed;

import java.util.concurrent.Executor;

class LoggingExecutor implements Executor {
    private final Executor delegate;

    LoggingExecutor(Executor executor) {
        this.delegate = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        this.delegate.execute(new ExceptionLoggingRunnable(runnable));
    }

    static class ExceptionLoggingRunnable implements Runnable {
        private final Runnable delegate;

        ExceptionLoggingRunnable(Runnable runnable) {
            this.delegate = runnable;
        }

        @Override
        public void run() {
            // Errors and other non-Exception Throwables are not caught and still propagate.
            try {
                this.delegate.run();
            } catch (Exception e) {
                Log2.w("Executor", "Background execution failure.", e);
            }
        }
    }
}
