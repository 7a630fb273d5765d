/*
 * Choices for an RCA owner's number of children; toString returns the label shown to the user.
 */
package net.zenvevik.android.solleno.model.constants;

/**
 * The RCA owner's number of children.
 */
public enum Children {
    NO_CHILDREN("Fara copii"),
    ONE_CHILD("Un copil"),
    MORE_CHILDREN("Mai multi copii");

    private final String name;

    Children(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
