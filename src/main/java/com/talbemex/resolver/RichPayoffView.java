package com.talbemex.resolver;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.talbemex.resolver.ResolveResult.PayoffType;
import com.talbemex.resolver.RichPayoff.Field;
import com.talbemex.resolver.RichPayoff.TemplateType;

/**
 * View used to render rich payoffs.  There shouldn't be a need to
 * construct this class by hand.  Typically it is created using an inflater when the
 * app's activity is inflated.
 */
public class RichPayoffView extends WebView {

	private Context mContext;
	
	private WebView mWebView;

	private final String TAG = "RichPayoffView";

	private RichPayoffActionListener mPayoffActionListener;

	private ResolveResult mResult;

	private RichPayoff mPayoff;

	private boolean mDebugMode = false;
	
	private boolean mIsQR = false;
	
	private String mQRBarJSON;
	
	private String mBarFormat;

	/**
	 * Constructor used in inflating XML layout.  Typically you don't construct this view directly,
	 * instead specify it in your activities XML layout. 
	 */
	public RichPayoffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext  = context;

		// The view is its own WebView, and mWebView is simply this.
		mWebView = this;
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setBackgroundColor(0x00000001);
	}

	private void setBodyBackgroundColor(String color) {
		String url = "javascript:document.body.style.backgroundColor=\"" + color + "\";";
		mWebView.loadUrl(url);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String str) {
			Log.i(TAG, str);

			int type = TemplateAction.getActionType(str);
			String controlId = TemplateAction.parseControlID(str);
			String token = null;

			// token stays null when no payoff has been rendered.
			if (mPayoff != null) {
				token = mPayoff.getActionField(controlId, RichPayoff.Field.Token);
			}
			if (type == TemplateAction.ACTION_INIT_FROM_JSON) {
				if (mDebugMode) {
					// In debug mode a null mResult means renderDebugMisc was the last call, so the
					// QR or barcode fields are shown instead.
					if (mResult != null) {
						try {
							TemplateAction.initWithJson(mWebView, constructDebugJSON(mResult));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							TemplateAction.initWithJson(mWebView, constructQRBarDebugJSON(mQRBarJSON, mBarFormat, mIsQR));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Outside debug mode this relies on renderRichPayoff having set mPayoff.
					TemplateAction.initWithJson(mWebView, mPayoff.getControlsActionsJSON());
				}

				// The listener must be set before the page finishes loading. Without one, the JSON
				// is still injected and then a NullPointerException is thrown from this WebView
				// callback.
				if (mPayoffActionListener != null) {
					mPayoffActionListener.onRichPayoffInjected(mResult);
				} else {
					throw new NullPointerException("The RichPayoff action listener is null, you should try setting it with setRichPayoffActionListener");
				}
				mWebView.invalidate();
			} else {
				// Without a listener, every action other than document-ready is dropped silently.
				if (mPayoffActionListener != null) {				
					if (type == TemplateAction.ACTION_INVALID) {
						mPayoffActionListener.onInvalidAction(mResult);
					} else if (type == TemplateAction.ACTION_REDIRECT) {
						String url = mPayoff.getActionField(controlId, Field.Url);
						mPayoffActionListener.onRedirectAction(mResult, url, token);
					} else if (type == TemplateAction.ACTION_CALL) {
						String number = mPayoff.getActionField(controlId, Field.PhoneNumber);
						mPayoffActionListener.onCallAction(mResult, number, token);
					} else if (type == TemplateAction.ACTION_MAP)  {
						String url = mPayoff.getActionField(controlId, Field.MapUrl);				
						mPayoffActionListener.onMapAction(mResult, url, token);
					} else if (type == TemplateAction.ACTION_CALENDAR)  {
						String startUtc = mPayoff.getActionField(controlId, Field.StartUtc);
						String endUtc = mPayoff.getActionField(controlId, Field.EndUtc);
						String title = mPayoff.getActionField(controlId, Field.Title);
						String location = mPayoff.getActionField(controlId, Field.Location);
						String description = mPayoff.getActionField(controlId, Field.Description);
						// The time strings are parsed as device-local wall time and then shifted
						// forward by the local offset at that instant, so the result equals the
						// digits read as UTC. With the default zone at UTC+2, a time of 10:00:00
						// parses to 08:00 UTC, and adding 2 hours gives 10:00 UTC.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						formatter.setTimeZone(TimeZone.getDefault());
						try {
							Date start = formatter.parse(startUtc);
							Date end = formatter.parse(endUtc);
							Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
							Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
							startCal.setTime(start);
							endCal.setTime(end);
							TimeZone tz = TimeZone.getDefault();
							startCal.add(Calendar.MILLISECOND, tz.getOffset(start.getTime()));
							endCal.add(Calendar.MILLISECOND, tz.getOffset(end.getTime()));
							mPayoffActionListener.onCalendarAction(mResult, startCal.getTimeInMillis(), endCal.getTimeInMillis(), title, location, description, token);
						} catch (ParseException e) {
							// If either time fails to parse, the failure is only logged and
							// onCalendarAction is not called.
							Log.e(TAG, "Failed to parse date in calendar action");
						}
					} else if (type == TemplateAction.ACTION_VIDEO) {
						String url = mPayoff.getActionField(controlId, Field.Url);
						mPayoffActionListener.onVideoAction(mResult, url, token);
					} else if (type == TemplateAction.ACTION_EMAIL) {
						
						String to = mPayoff.getActionField(controlId, Field.To);
						String subject = mPayoff.getActionField(controlId, Field.Subject);
						String body = mPayoff.getActionField(controlId, Field.Message);
						
						mPayoffActionListener.onEmailAction(mResult, to, subject, body, token);
					} else if (type == TemplateAction.ACTION_SHARE) {
						String shareItem = mPayoff.getActionField(controlId, Field.ItemToShare);
						mPayoffActionListener.onShareAction(mResult, shareItem, token);
					} else if (type == TemplateAction.ACTION_NEAREST) {
						String locationURI = mPayoff.getActionField(controlId, Field.MapUrl);
						mPayoffActionListener.onNearestAction(mResult, locationURI, token);
					} else if (type == TemplateAction.ACTION_FAQ) {
						mPayoffActionListener.onFAQAction();
					}
				}
			}
			// Returning true stops the WebView from loading any URL itself, including links the
			// template does not map to an action.
			return true;
		}

		// Load errors are ignored and no listener callback is made for them.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	};

	/**
	 * Setup the listener that will be used to propogate action messages.
	 * @param listener RichPayoffActionListener that will handle messages
	 */
	public void setRichPayoffActionListener(RichPayoffActionListener listener) {
		mPayoffActionListener = listener;
	}

	/**
	 * Renders the rich payoff in this view and returns true if the rich payoff was able to be rendered
	 * and false otherwise. false is returned when the payoff is not an overlay template.
	 * @param res ResolveResult of rich payoff you want to render
	 * @return true if the rich payoff was rendered, false otherwise
	 */
	public boolean renderRichPayoff( ResolveResult res) {
		boolean handled = false;
		// Leaving debug mode makes the next document-ready message inject the payoff's own
		// controls JSON.
		mDebugMode = false;
		mResult = res;
		mPayoff = res.getRichPayoff();
		// Only overlay templates are loaded, but mResult and mPayoff are replaced on every call.
		// The getters therefore return this payoff even when false is returned.
		if (mPayoff.getType() == TemplateType.Overlay) {
			WebSettings webSettings = this.getSettings();
			// initializeFromJson runs as JavaScript inside the page, so JavaScript must be enabled
			// before loading.
			webSettings.setJavaScriptEnabled(true);
			this.loadUrl("file:///" + mPayoff.getPath());
			handled = true;
		}

		return handled;
	}

	/**
	 * Clear any payoff that has been set on the view.
	 */
	public void clearPayoff() {
		// Only mResult is cleared, so getRichPayoff still returns the last payoff.
		clearView();
		mResult = null;
	}

	/**
	 * Renders debug information for the given {@link ResolveResult}.  Used for debugging
	 * purposes only.
	 * @param res ResolveResult to show debug information for
	 * @return always true
	 */
	public boolean renderDebugPayoff( ResolveResult res) {
		mDebugMode = true;
		// A non-null mResult selects the resolve-result debug JSON when the debug page reports
		// ready. mPayoff is left as it was.
		mResult = res;
		
		this.stopLoading();
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		setBackgroundResource(android.R.color.white);
		clearView();		
		this.loadUrl("file:///android_asset/debug/index.html");

		return true;
	}
	
	/**
	 * Renders debug information for a QR code or barcode.  Used for debugging
	 * purposes only.
	 * @param QRJSON content of the QR code or barcode
	 * @param QRBarFormat format of the code
	 * @param isQR true for a QR code, false for a barcode
	 * @return always true
	 */
	public boolean renderDebugMisc( String QRJSON, String QRBarFormat, boolean isQR) {
		mDebugMode = true;
		// A null mResult is what selects the QR or barcode debug JSON when the page reports ready.
		mResult = null;
		mIsQR = isQR;
		mQRBarJSON = QRJSON;
		mBarFormat = QRBarFormat;
		
		this.stopLoading();
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		setBackgroundResource(android.R.color.white);
		clearView();		
		this.loadUrl("file:///android_asset/debug/index.html");

		return true;
	}

	/**
	 * Get the {@link RichPayoff} currently being rendered by this rich payoff view
	 * @return the current rich payoff
	 */
	public RichPayoff getRichPayoff() {
		return mPayoff;
	}

	/**
	 * Get the {@link ResolveResult} currently being rendered by this rich payoff view
	 * @return the current resolve result
	 */
	public ResolveResult getRenderedResolveResult() {
		return mResult;
	}

	private String constructDebugJSON(ResolveResult res) throws JSONException  {
		JSONObject json = new JSONObject();
		json.put("resolveTime", res.getResolveTime());
		json.put("payoffType", res.getPayoffType().toString());
		json.put("payload", res.getPayload().toString());
		if (res.getPayoffType() == PayoffType.Rich) {
			json.put("description", res.getRichPayoff().getDescription());
			json.put("id", res.getRichPayoff().getID());
			json.put("location", res.getRichPayoff().getLocation());
			json.put("path", res.getRichPayoff().getPath());
			json.put("type", res.getRichPayoff().getType());
			json.put("version", res.getRichPayoff().getVersion());
			// This is parsed into a nested object rather than stored as text. It throws
			// JSONException if the controls JSON is not a JSON object, and the caller only logs
			// that.
			json.put("fullJSON", new JSONObject(res.getRichPayoff().getControlsActionsJSON()));
		} else if (res.getPayoffType() == PayoffType.Standard) {
			json.put("actionToken", res.getStandardPayoff().getActionToken());
			json.put("actionType", res.getStandardPayoff().getActionType());
			json.put("content", res.getStandardPayoff().getContent());
			json.put("description", res.getStandardPayoff().getDescription());
		}
		return json.toString();
	}
	
	private String constructQRBarDebugJSON(String jsonStr, String format, boolean isQR) throws JSONException  {
		JSONObject json = new JSONObject();
		json.put("payoffType", isQR ? "QR" : "Barcode");
		// The content goes in as a plain string, even when it holds JSON text.
		json.put("content", jsonStr);
		json.put("format", format);

		return json.toString();
	}
}
