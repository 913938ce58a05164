package com.talbemex.resolver;

/**
 * Carries a resolve result with a rich payoff while its template is fetched
 * @see TemplateTools#getTemplate
 */
class PayoffContainer {

    private ResolveResult mResult;

    /**
     * The result is expected to carry a rich payoff.
     */
    PayoffContainer(ResolveResult result) {
        mResult = result;
    }

    ResolveResult getResolveResult() {
        return mResult;
    }

    /**
     * Null when the result's payoff is not rich; resolve wraps only rich results.
     */
    RichPayoff getRichPayoff() {
        return mResult.getRichPayoff();
    }
}
