package app.tasks;

/**
 * Empty class without members.
 */
public final class EmptyHolderB {

    /**
     * This is the only member; instances carry no fields or state.
     */
    public EmptyHolderB() {
        super();
    }
}
