package tw.zalvalin.ucontract;

/**
 * Stand-in for the maker's design-by-contract library, which no registry serves: only the one
 * check this project calls.
 */
public final class Contract {

    private Contract() {
    }

    /**
     * Throws IllegalArgumentException naming the value when it is null.
     */
    public static void requireNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
