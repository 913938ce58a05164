package com.talbemex.resolver;

/**
 * Ids of the messages the resolver's worker sends to the {@link ResolverServiceHandler}
 */
final class MessageID {

    /** obj: the Payload that could not be resolved */
    static final int resolverthreadhandler_error_message = 1;
    /** obj: the Float percent of the template downloaded, or -1 if the size is unknown */
    static final int resolverthreadhandler_templateprogress_message = 2;
    /** obj: the PayoffContainer whose template could not be fetched */
    static final int resolverthreadhandler_templatedl_error_message = 3;
    /** obj: the PayoffContainer whose template is ready */
    static final int templatetoolshandler_got_template_message = 4;
    /** obj: the ResolveResult with a standard payoff */
    static final int resolverthreadhandler_payoff_message = 5;
    /** obj: the ResolveResult of a payload with no active payoff */
    static final int resolverthreadhandler_unknown_message = 6;
}
