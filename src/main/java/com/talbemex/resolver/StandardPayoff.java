package com.talbemex.resolver;

/**
 * Standard Payoff class: a content URL to open, its description and the action token to report
 * once it is opened
 * Subclass of {@link Payoff}
 */
public class StandardPayoff extends Payoff {

    /**
     * Set only by the constructor; there are no setters.
     */
    private String msContent;
    private String msDescription;
    private String msActionToken;
    private String msActionType;

    /**
     * Any field may be null when the answer leaves it out.
     */
    StandardPayoff(String sContent, String sDescription, String sActionToken, String sActionType) {
        msContent = sContent;
        msDescription = sDescription;
        msActionToken = sActionToken;
        msActionType = sActionType;
    }

    /**
     * Returns the content, the URL the payoff opens
     * @return the content
     */
    public String getContent() {
        return msContent;
    }

    /**
     * Returns the description of the content
     * @return the description
     */
    public String getDescription() {
        return msDescription;
    }

    /**
     * Returns the token that reports the action, see {@link ResolverService#reportAction(String)}
     * @return the action token
     */
    public String getActionToken() {
        // Null when the answer had no ActionToken.
        return msActionToken;
    }

    /**
     * Returns the type of action
     * @return the action type
     */
    public String getActionType() {
        return msActionType;
    }
}
