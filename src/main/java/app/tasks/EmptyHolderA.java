package app.tasks;

/**
 * Empty class without members.
 */
public final class EmptyHolderA {

    /**
     * This is the only member; instances carry no fields or state.
     */
    public EmptyHolderA() {
        super();
    }
}
