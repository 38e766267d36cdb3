// Stand-in for GeckoLib 4: DataTicket.
package software.bernie.geckolib.core.object;

/** A typed key for a value an AnimationState carries. */
public final class DataTicket<D> {
    private final String id;

    public DataTicket(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
