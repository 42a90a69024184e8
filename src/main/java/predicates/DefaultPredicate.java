/*
 * Singleton five-int predicate that passes all five arguments, in order, to
 * IntPredicates.evaluateDefault and returns its result.
 */
package predicates;

final class DefaultPredicate implements IntPredicates.FiveIntPredicate {
    static final IntPredicates.FiveIntPredicate instance = new DefaultPredicate();

    private DefaultPredicate() {

    }

    @Override
    public boolean evaluate(int arg1, int arg2, int arg3, int arg4, int arg5) {
        return IntPredicates.evaluateDefault(arg1, arg2, arg3, arg4, arg5);
    }

}
