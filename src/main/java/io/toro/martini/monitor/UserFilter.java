package io.toro.martini.monitor;

/**
 * Whose invokes a filter watches: only its watched users, or everyone.
 */
public enum UserFilter {
    /**
     * USERS matches only the filter's watched users; EVERYONE matches any user.
     */
    USERS, EVERYONE
}
