/*
 * Declares callbacks that a listener implements to learn that a rich payoff was injected for a
 * resolve result, and to receive each kind of action with its details, such as video, calendar,
 * email, call, share, map or redirect.
 */
package com.talbemex.resolver;

public interface RichPayoffActionListener {

    public void onRichPayoffInjected(ResolveResult rr);

    public void onVideoAction(ResolveResult rr, String sURL, String sVia);
    public void onCalendarAction(ResolveResult rr, long nStart, long nEnd, String sTitle, String sLocation, String sMessage, String sRichPayoffID);
    public void onEmailAction(ResolveResult rr, String sEmail, String sSubject, String sMessage, String sRichPayoffID);
    public void onCallAction(ResolveResult rr, String sPhone, String sRichPayoffID);
    /**
     * Unlike every other callback here, this one takes no arguments, so no resolve result reaches
     * the listener.
     */
    public void onFAQAction();
    public void onShareAction(ResolveResult rr, String sItemToShare, String sRichPayoffID);
    public void onNearestAction(ResolveResult rr, String sNearest, String sData);
    public void onMapAction(ResolveResult rr, String sMap, String sData);

    public void onRedirectAction(ResolveResult rr, String sURL, String sVia);
    public void onInvalidAction(ResolveResult rr);


}
