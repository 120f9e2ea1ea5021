package com.zalviren.cover.buildsystem.gradle.plugin;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.gradle.api.UnknownDomainObjectException;
import org.gradle.api.logging.Logger;

class Safely {
    private static class RunnableSupplier implements Supplier<Boolean> {
        private final Runnable action;

        RunnableSupplier(Runnable action) {
            this.action = action;
        }

        @Override
        public Boolean get() {
            action.run();
            return true;
        }
    }

    private final Logger logger;

    Safely(Logger logger) {this.logger = logger;}

    /**
     * Convenience method to chain some Runnables of which at least one should work.
     * @param actions a couple of Runnables to run, this method will invoke them in order until one completes and then exit
     * @return true if one completed normally, false if none could be invoked
     */
    boolean runFirst(Runnable... actions) {
        RunnableSupplier[] suppliers = Stream.of(actions)
            .map(RunnableSupplier::new)
            .toArray(RunnableSupplier[]::new);
        return getFirst(suppliers).orElse(false);
    }

    /**
     * Suppliers of Objects will be invoked in order to attempt to get a non-null value in a safe manner:
     * A missing domain object or a missing method is logged and the next Supplier will be invoked.
     * @param actions some Suppliers to be invoked until one yields successfully something
     * @param <Result> the type of output
     * @return the first non-null value from a Supplier that does not fail, or empty if there is none
     */
    @SafeVarargs
    final <Result> Optional<Result> getFirst(Supplier<Result>... actions) {
        StackTraceElement caller = new Exception().getStackTrace()[1];
        for (int index = 0; index < actions.length; index++) {
            Supplier<Result> supplier = actions[index];
            try {
                Result result = supplier.get();
                if (result == null) {
                    continue; // Try again for a non-null value
                }
                return Optional.of(result); // Success, return current value
            } catch (UnknownDomainObjectException missingObject) {
                logger.debug("{} action #{}: {}", caller, index, missingObject.getMessage());
            } catch (NoSuchMethodError missingMethod) {
                logger.debug("{} action #{} no such method: {}", caller, index, missingMethod.getMessage());
            }
        }
        logger.debug("{} all {} actions failed", caller, actions.length);
        return Optional.empty(); // Nothing worked, give up with no value
    }
}
