/*
 * Fetches one layer's details from the configured server host and wraps the outcome in a
 * LayerDetailResponse. With no network it returns code -10 without sending a request. Otherwise it
 * GETs /api/layer/detail/<id>/ with BaseLoader's default query parameters. Every answer's branding
 * header updates the global SDK flag before the status is checked. Only a 200 body is parsed, and
 * its JSON then supplies the response code.
 */
package com.pelvalia.request;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.HttpClientHelper;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerDetailLoader extends BaseLoader {
	
	private String layerId;
	
	public LayerDetailLoader(String layerId) {
		this.layerId= layerId;
	}	
	
	@Override
	protected Response createResponse() {
		return loadDetail();
	}
	
	 protected LayerDetailResponse loadDetail() {
	        LayerDetailResponse response;
	        AppEnvironment appEnv = AppEnvironment.requireInstance();

	        if (!appEnv.isNetworkConnected()) {
	            response = new LayerDetailResponse(-10);
	        }
	        else {
	            String url = buildUrl("/api/layer/detail/" + layerId + "/");
	            HttpGet httpGet = new HttpGet(url);

	            try {
	                HttpHost  httpHost= new HttpHost(PlayerConfig.getInstance().getServerHost());

	                HttpResponse httpResponse = HttpClientHelper.execute(httpHost,httpGet);
	        		Header brandingHeaders[] = httpResponse.getHeaders("LayarPlayer-Branding");

	                // The flag turns off only when the first branding header is exactly
	                // "no-watermark"; a missing header or any other value turns it on.
	                if (brandingHeaders.length > 0 && "no-watermark".equals(brandingHeaders[0].getValue())) {
	                    PlayerConfig.getInstance().setSdkEnabled(false);
	                }
	                else {
	                    PlayerConfig.getInstance().setSdkEnabled(true);
	                }

	                if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                    String body= HttpClientHelper.readBody(url.toString(), httpResponse);
	                    JSONObject json = new JSONObject(body);
	                    response = new LayerDetailResponse(json);
	                }
	                else {
	                    // Consuming the entity releases the unread body of a non-200 answer before
	                    // -1 is returned; network failures give -2 and unparsable JSON gives -3.
	                    httpResponse.getEntity().consumeContent();
	                    response = new LayerDetailResponse(-1);
	                }
	            }
	            catch (IOException e) {
	                response = new LayerDetailResponse(-2);
	            } catch (JSONException e) {
	            	response= new LayerDetailResponse(-3);
				}
	            
	        }

	        return response;
	    }

}
