package com.talbemex.resolver;

import com.talbemex.reader.Payload;

/**
 * Result of resolving a watermark payload: the payload, how long resolving took and the payoff
 * found, standard or rich
 */
public class ResolveResult {

    /**
     * Kind of payoff a result holds; Unknown is a payload that has no active payoff
     */
    public enum PayoffType { Standard, Rich, Unknown }

    /**
     * parseResult sets the standard payoff only for Standard and the rich one only for Rich, so an
     * Unknown result has neither.
     */
    private Payload mPayload;
    private long mnResolveTime;
    private PayoffType meType;
    private StandardPayoff mStandardPayoff;
    private RichPayoff mRichPayoff;

    /**
     * Package-private, so results come only from the resolver, which keeps the type and the
     * payoffs in step.
     */
    ResolveResult(Payload payload, long nResolveTime, PayoffType eType, StandardPayoff standardPayoff, RichPayoff richPayoff) {
        mPayload = payload;
        mnResolveTime = nResolveTime;
        meType = eType;
        mStandardPayoff = standardPayoff;
        mRichPayoff = richPayoff;
    }

    /**
     * Returns the resolved payload
     * @return the payload
     */
    public Payload getPayload() {
        return mPayload;
    }

    /**
     * Returns the time resolving took
     * @return the time in milliseconds
     */
    public long getResolveTime() {
        // Covers the request and the parsing of its answer, not any template download.
        return mnResolveTime;
    }

    /**
     * Returns the kind of payoff
     * @return the payoff type
     */
    public PayoffType getPayoffType() {
        return meType;
    }

    /**
     * Returns the standard payoff
     * @return the standard payoff, or {@code null} if the payoff is not standard
     */
    public StandardPayoff getStandardPayoff() {
        return mStandardPayoff;
    }

    /**
     * Returns the rich payoff
     * @return the rich payoff, or {@code null} if the payoff is not rich
     */
    public RichPayoff getRichPayoff() {
        return mRichPayoff;
    }

    @Override
    public String toString() {
        // Reads as e.g. "Rich payoff for " followed by the payload's own text.
        return meType + " payoff for " + mPayload;
    }
}
