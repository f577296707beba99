package com.obvoza.common.util.ddd;

/**
 * A rule that a candidate object either satisfies or not.
 *
 * @param <T> The type of the candidate
 */
public interface Specification<T> {
    /**
     * True when the candidate meets the rule; InvalidPinBlockSpecification tests exceptions this
     * way.
     */
    boolean isSatisfiedBy(T candidate);
}
