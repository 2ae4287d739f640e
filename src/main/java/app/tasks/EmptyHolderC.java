package app.tasks;

/**
 * Empty class without members.
 */
public final class EmptyHolderC {

    /**
     * This is the only member; instances carry no fields or state.
     */
    public EmptyHolderC() {
        super();
    }
}
