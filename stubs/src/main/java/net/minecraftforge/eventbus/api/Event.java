// Stand-in for Forge 47: Event.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** True when the event's class (or a superclass) is marked {@link Cancelable}. */
    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            // Forge throws UnsupportedOperationException here instead.
            throw new IllegalStateException(getClass().getName() + " is not cancelable");
        }
        canceled = cancel;
    }
}
